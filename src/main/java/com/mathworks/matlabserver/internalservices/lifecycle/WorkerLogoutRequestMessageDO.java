/*
 * Logout request for a worker that carries only exitCWD, a string; equality and hashing depend on
 * that one field.
 */
package com.mathworks.matlabserver.internalservices.lifecycle;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

import java.io.Serializable;

@ExposeClass
public class WorkerLogoutRequestMessageDO extends AbstractMessageDO implements Serializable { //TODO: should we use proxy?
    private static final long serialVersionUID = 1L;
    
    /**
     * The field has package access, so classes in this package can read or set it without the
     * accessors.
     */
    String exitCWD;

    public String getExitCWD() {
        return exitCWD;
    }
    public void setExitCWD(String exitCWD) {
        this.exitCWD = exitCWD;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals an instance of this
        // class, even with the same exitCWD.
        if (o == null || getClass() != o.getClass()) return false;

        WorkerLogoutRequestMessageDO that = (WorkerLogoutRequestMessageDO) o;

        if (exitCWD != null ? !exitCWD.equals(that.exitCWD) : that.exitCWD != null) return false;

        return true;
    }
    
    @Override
    public int hashCode() {
        // A null exitCWD hashes to 0, matching equals, which treats two nulls as equal.
        int result = exitCWD != null ? exitCWD.hashCode() : 0;
        return result;
    }
}
