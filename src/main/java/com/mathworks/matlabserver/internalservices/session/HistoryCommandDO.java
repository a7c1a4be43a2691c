/*
 * Serializable pair of a command's text and the Date it ran. Equality, hash and toString all use
 * both fields.
 */
package com.mathworks.matlabserver.internalservices.session;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

import java.io.Serializable;
import java.util.Date;

/**
 * One command of the command history with the time it was run.
 */
@ExposeClass
public class HistoryCommandDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;
    /**
     * The Date is stored and returned as the same object, so changing it through the getter alters
     * this object's hash.
     */
    private Date time;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HistoryCommandDO that = (HistoryCommandDO) o;

        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        // Date.equals compares the millisecond value, so two separate Date objects for the same
        // instant match.
        if (time != null ? !time.equals(that.time) : that.time != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (text != null ? text.hashCode() : 0);
        result = 31 * result + (time != null ? time.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Null fields print as the word null, for example HistoryCommandDO{text=x, time=null}.
        return "HistoryCommandDO{" +
                "text=" + text +
                ", time=" + time +
                '}';
    }
}
