/*
 * Holds a user's profile as public fields, mostly strings, including numeric-looking values such
 * as id, score and wallet. Only registTime, sex and schoolId are primitives, and schoolId starts
 * at 0.
 */
package com.prilelor.dto;

public class UserBean extends Dto {

    public String id;
    public String type;
    public String status;
    public String nickName;
    public String accountName;
    public String wallet;
    public String address;
    public String email;
    public String mobile;
    public String birthday;
    public String score;
    public String qrCode;
    public long registTime;
    public String portrait;
    public int sex;
    public String grade;
    public String udid;
    public String appkey;
    public String school;
    public int schoolId = 0;
    public String uuid;
    public String background;
}
