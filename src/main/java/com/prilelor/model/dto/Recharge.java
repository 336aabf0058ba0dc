/*
 * Plain record of one recharge: its number, account, price, nebulaCoin text, channel, status and
 * creation time as a long.
 */
package com.prilelor.model.dto;

/**
 * 充值记录数据
 */
public class Recharge {

    public int id;
    /**
     * 交易单号
     */
    public String rechargeNo;
    public int accountId;
    /**
     * 充值金额
     */
    public int price;
    /**
     * 星云币数量
     */
    public String nebulaCoin;
    /**
     * 充值渠道
     */
    public int payType;
    /**
     * 充值状态
     */
    public int status;
    /**
     * 充值时间
     */
    public long createTime;

}
