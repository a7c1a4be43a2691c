/*
 * Swing table model over a list of job rows, with one column per ColumnInfo constant.
 * updateTableData replaces the rows and notifies listeners. getValueAt picks a row field by
 * column. The corruption and error queries read each row's health and its JobStateModel counts.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class JobMonitorTableModel extends AbstractTableModel {
    /**
     * Only updateTableData changes this list, and it copies in the caller's rows, so later changes
     * to the caller's list do not reach the table.
     */
    private List<JobTableRowModel> fTableData;

    JobMonitorTableModel() {
        fTableData = new ArrayList<JobTableRowModel>();
    }

    public int getRowCount() {
        return fTableData != null ? fTableData.size() : 0;
    }

    public String getColumnName(int columnIndex) {
        return ColumnInfo.getColumnInfo(columnIndex).getColumnTitle();
    }

    public int getColumnCount() {
        return ColumnInfo.values().length;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        JobTableRowModel tableRowModel = fTableData.get(rowIndex);
        
        Object value = null;
        switch (ColumnInfo.getColumnInfo(columnIndex)) {
            case ID: {
                value = tableRowModel.getJobID();
                break;
            }
            case USERNAME: {
                value = tableRowModel.getUsername();
                break;
            }
            case SUBMIT_TIME: {
                value = tableRowModel.getSubmitTime();
                break;
            }             
            case FINISH_TIME: {
                value = tableRowModel.getFinishTime();
                break;
            }
            case NUM_TASKS: {
                value = tableRowModel.getNumTasks();
                break;
            }
            // Returns the JobStateModel itself rather than text; its toString gives, for example,
            // "running with error", and its compareTo ranks states.
            case STATE: {
                value = tableRowModel.getJobStateModel();
                break;
            }
            case DESCRIPTION: {
                value = tableRowModel.getDescription();
                break;
            }
            default: {
                break;
            }
        }
        
        return value;
    } 

    /**
     * Returns true as soon as one of the row's corruption entries has a level among those given;
     * with no levels given, or a row with no entries, the result is false.
     */
    public boolean isCorruptedWith(int rowIndex, JobCorruptionLevel... levels) {
        List<JobCorruptionLevel> corruptionLevels = Arrays.asList(levels);
        for (Iterator<JobCorruptionInfo> i = getCorruptionInfo(rowIndex); i.hasNext(); ) {
            JobCorruptionInfo jobCorruptionInfo = i.next();
            if (corruptionLevels.contains(jobCorruptionInfo.getLevel())) {
                return true;
            }
        }
        return false;
    }

    public boolean isHealthy(int rowIndex) {
        return fTableData.get(rowIndex).isHealthy();
    }

    public Iterator<JobCorruptionInfo> getCorruptionInfo(int rowIndex) {
        return fTableData.get(rowIndex).getCorruptionInfoIterator();
    }

    /**
     * Clearing before adding leaves exactly the new rows, and the full data-change event then
     * tells views to redraw every row.
     */
    void updateTableData(List<JobTableRowModel> jobTableRowModels) {
        fTableData.clear();
        fTableData.addAll(jobTableRowModels);
        fireTableDataChanged();
    }

    /**
     * A row counts as erroneous if any of its tasks finished with an error or the row is not
     * healthy; an empty table gives false.
     */
    public boolean hasAnyErrors() {
        for (JobTableRowModel row : fTableData) {
            if (row.getJobStateModel().hasErrors()) {
                return true;
            }
            if (!row.isHealthy()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasAnyWarnings() {
        for (JobTableRowModel row : fTableData) {
            if (row.getJobStateModel().hasWarnings()) {
                return true;
            }
        }
        return false;
    }
}
