/*
 * Plain recharge package record. Price and nebulaCoin start as preset strings until overwritten.
 */
package com.prilelor.model.dto;

/**
 * 充值套餐数据
 */
public class RechargePackage {

    public String id;
    public String price = "56";
    public String nebulaCoin = "100";
    public String createTime;
    public String status;
    public int sort;
}
