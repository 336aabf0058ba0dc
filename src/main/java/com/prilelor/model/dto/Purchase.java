/*
 * Plain record of one consumption entry: order, account, nebulaCoin amount, type, status and time.
 */
package com.prilelor.model.dto;

/**
 * 消费记录数据
 */
public class Purchase {

    public int id;
    public String orderSn;
    public int accountId;
    public int nebulaCoin;
    /**
     * 类型
     */
    public int type;
    public int status;
    public long createTime;
    public String showName;
}
