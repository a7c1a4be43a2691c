/*
 * Serializable holder of one boolean flag telling whether a folder counts as on the MATLAB search
 * path. The flag defaults to false, and equals, hashCode and toString all derive from that flag
 * alone.
 */
package com.mathworks.matlabserver.internalservices.path;

import java.io.Serializable;

/**
 * A DO that provides information about whether a given folder
 * should be considered a folder on the MATLAB search path.
 *
 */
public class PathStatusDO implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean onPath = false;

    public PathStatusDO() {
    }

    public PathStatusDO( boolean onPath ) {
        this.onPath = onPath;
    }

    public boolean isOnPath() {
        return onPath;
    }

    public void setOnPath( boolean onPath ) {
        this.onPath = onPath;
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( !(o instanceof PathStatusDO) ) return false;

        PathStatusDO that = (PathStatusDO) o;

        if ( onPath != that.onPath ) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Only two hash values are possible: 1 when on the path and 0 otherwise, mirroring equals.
        return (onPath ? 1 : 0);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PathStatusDO");
        // For a true flag the result reads PathStatusDO{onPath=true}.
        sb.append("{onPath=").append(onPath);
        sb.append('}');
        return sb.toString();
    }
}
