/*
 * Plain holder of one image url tied to a projectId.
 */
package com.prilelor.model.dto;

public class OpenImages {

    public int id;
    public int projectId;
    public String url;
    public long createTime;
    public int status;


}
