/*
 * Plain holder of name, portrait, title, content and desp strings.
 */
package com.prilelor.model.dto;

public class ExpertsBean {

    public String name;
    public String portrait;
    public String title;
    public String content;

    public String desp;



}
