/*
 * Keys a remote host together with its parameter map, so that requests with the same host and
 * settings match. The constructor derives fModifiedParameterMap once. equals and hashCode use only
 * the host and that derived map, while getParameterMap returns the map as it was given.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.spi.HostParameterKey;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.io.File;

/**
 * Host parameter key implementation for the Peer SC shell protocol
 *
 * Equality and hashing are based on the host name and a copy of the parameter map in which the
 * MATLAB root string parameter is replaced by a {@link File} valued MatlabRootFileParameter.
 */
public final class PeerSCHostParameterKey implements HostParameterKey {
    private final String fHostname;
    private final ParameterMap fParameterMap;
    /**
     * Derived in the constructor by replaceMATLABRootParameter and used only for equality and
     * hashing.
     */
    private final ParameterMap fModifiedParameterMap;

    /**
     * Parameter type for the File-valued root. Its private constructor means MATLAB_ROOT_FILE is
     * the only instance, and that instance is marked local-only.
     */
    public static class MatlabRootFileParameter<V> extends ParameterImpl<V> {
        private static final long serialVersionUID = 6560658188443962712L;

        private enum Key implements Parameter.PersistentKey {
            MATLAB_ROOT;
        }

        private static final Parameter<File> MATLAB_ROOT_FILE = new MatlabRootFileParameter<File>(
                Key.MATLAB_ROOT, true, File.class);

        private MatlabRootFileParameter(final PersistentKey key, final boolean localOnly, final Class<V> type) {
            super(key, localOnly, type);
        }

        @Override
        protected String getSimpleName() {
            return MatlabRootFileParameter.class.getSimpleName();
        }
    }

    public PeerSCHostParameterKey(String hostname, ParameterMap parameterMap) {

        fHostname = hostname;
        fParameterMap = parameterMap;
        fModifiedParameterMap = replaceMATLABRootParameter(fParameterMap);
    }

    /**
     * Works on a copy from createCopy and swaps the MATLAB_ROOT string for a File stored under
     * MATLAB_ROOT_FILE. Maps without MATLAB_ROOT are left as they are. Because java.io.File drops
     * trailing separators, the roots "/opt/matlab/" and "/opt/matlab" become equal File values, so
     * keys that differ only in this way compare equal.
     */
    private static ParameterMap replaceMATLABRootParameter(final ParameterMap parameterMap) {
        final ParameterMap newParameterMap = parameterMap.createCopy();
        if (newParameterMap.containsKey(PathUtils.MatlabRootParameter.MATLAB_ROOT)) {
            final String datumRoot = newParameterMap.remove(PathUtils.MatlabRootParameter.MATLAB_ROOT);
            final File matlabRootFile = new File(datumRoot);
            newParameterMap.put(MatlabRootFileParameter.MATLAB_ROOT_FILE, matlabRootFile);
        }

        return newParameterMap;
    }


    @Override
    public String getHostname() {
        return fHostname;
    }

    @Override
    public ParameterMap getParameterMap() {
        return fParameterMap;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final PeerSCHostParameterKey that = (PeerSCHostParameterKey) o;

        // fHostname must be non-null, because both equals and hashCode call methods on it.
        if (!fHostname.equals(that.fHostname)) return false;
        if (!fModifiedParameterMap.equals(that.fModifiedParameterMap)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal keys always have equal
        // hashes.
        int result = fHostname.hashCode();
        result = 31 * result + fModifiedParameterMap.hashCode();
        return result;
    }
}
