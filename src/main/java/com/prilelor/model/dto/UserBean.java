/*
 * Plain user record with identity, profile, contact, school and account fields, mostly strings. It
 * extends Dto; sex is an int, registTime is a long, and schoolId starts at 0 unless assigned.
 */
package com.prilelor.model.dto;

/**
 * 用户实体类
 */
public class UserBean extends Dto {



    public String id;

    public String score;

    public String nickName;

    public String qrCode;

    public String background;

    public String portrait;

    public String appkey;

    public String accountName;

    public String mobile;

    public String address;

    public String wallet;

    public int sex;

    public String birthday;

    public String email;

    public String grade;

    public String school;

    public String status; //账号状态

    public String type;

    public String uuid;

    public String udid;

    public long registTime;


    public int schoolId = 0;



}
