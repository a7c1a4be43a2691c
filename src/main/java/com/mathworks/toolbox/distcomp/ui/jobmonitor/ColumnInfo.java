/*
 * Defines the seven job-table columns, each pairing a column index, a title read from a resource
 * bundle, and a default width. The table model turns a column index into a constant through
 * getColumnInfo and uses that constant's title as the column header.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import java.util.ResourceBundle;

public enum ColumnInfo {

    ID(0,"jobmonitor.jobtablecolumn.jobid",25),
    USERNAME(1,"jobmonitor.jobtablecolumn.username",100),
    SUBMIT_TIME(2,"jobmonitor.jobtablecolumn.submittime",175),
    FINISH_TIME(3,"jobmonitor.jobtablecolumn.finishtime",175),
    NUM_TASKS(4,"jobmonitor.jobtablecolumn.numtasks",40),
    STATE(5,"jobmonitor.jobtablecolumn.state",100),
    DESCRIPTION(6,"jobmonitor.jobtablecolumn.Description",400);
    
    
    private int fColumnIndex;
    private String fColumnTitle;
    private int fWidth;
    
    /**
     * Each constant loads the bundle while the enum class initializes, so a missing key makes
     * getString throw and the class fails to initialize.
     */
    private ColumnInfo(int columnIndex, String resourceKey, int width) {
        ResourceBundle res = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui"); 
        fColumnIndex = columnIndex;
        fColumnTitle = res.getString(resourceKey);
        fWidth = width;
    }
    
    int getColumnIndex() {
        return fColumnIndex;
    }
    
    String getColumnTitle() {
        return fColumnTitle;
    }

    public int getWidth() {
        return fWidth;
    }
    
    /**
     * Matches on the stored index rather than the ordinal, and returns null for an index no
     * constant has, such as 7 or -1.
     */
    static ColumnInfo getColumnInfo(int anIndex) {
        ColumnInfo ci = null;
        if (anIndex == ID.getColumnIndex()) {
            ci = ID; 
        } else if (anIndex == USERNAME.getColumnIndex()) {
            ci = USERNAME;
        } else if (anIndex == SUBMIT_TIME.getColumnIndex()) {
            ci = SUBMIT_TIME;
        } else if (anIndex == FINISH_TIME.getColumnIndex()) {
            ci = FINISH_TIME;
        } else if (anIndex == NUM_TASKS.getColumnIndex()) {
            ci = NUM_TASKS;
        } else if (anIndex == STATE.getColumnIndex()) {
            ci = STATE;
        } else if (anIndex == DESCRIPTION.getColumnIndex()) {
            ci = DESCRIPTION;
        }
        
        return ci;
    }
}
