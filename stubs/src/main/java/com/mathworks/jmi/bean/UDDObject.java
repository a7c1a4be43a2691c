/*
 * Stand-in for the host's handle on a graphics object as the desktop's Java side sees it: the
 * base of the bean adapters that the host makes for each graphics class. A handle stays valid
 * until its object is deleted.
 */
package com.mathworks.jmi.bean;

public class UDDObject {
    private volatile boolean fDeleted;

    public boolean isValid() {
        return !fDeleted;
    }

    /** The object is deleted: its handle is no longer valid. */
    public void delete() {
        fDeleted = true;
    }
}
