/*
 * Plain per-school record of logo, name, and project, comment, view and good counts.
 */
package com.prilelor.model.dto;

public class Ranking {

    public int schoolId;
    public String schoolLogo;
    public String schoolName;
    public int projectCount;
    public int commentCount;
    public int viewsCount;
    public int goodCount;
}
