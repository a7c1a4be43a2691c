/*
 * Provides channels over already opened Hadoop streams for one scheme. The two overrides turn a
 * stream, its FileStatus and its URI into a read-only or writable HDFSProviderChannel, and the
 * constructor passes the scheme to HadoopProviderImpl.
 */
package com.mathworks.storage.hdfs;

import com.mathworks.storage.provider.ProviderChannel;
import com.mathworks.storage.provider.StorageURI;

import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;

/**
 * The provider of IRIs of one Hadoop file system scheme: hdfs, or file for Hadoop's local file
 * system. Its channels are HDFSProviderChannels.
 */
public final class HDFSProvider extends HadoopProviderImpl {

    /**
     * Takes a scheme such as "hdfs" or "file" and hands it straight to the superclass, whose
     * exceptions pass through.
     */
    public HDFSProvider(String scheme) throws Exception {
        super(scheme);
    }

    @Override
    public ProviderChannel getReadOnlyChannel(FSDataInputStream inputstream, FileStatus metadata, StorageURI uri)
            throws Exception {
        return HDFSProviderChannel.openReadOnly(inputstream, metadata, uri);
    }

    @Override
    public ProviderChannel getWritableChannel(FSDataOutputStream outputstream, FileStatus metadata, StorageURI uri)
            throws Exception {
        return HDFSProviderChannel.openForWrite(outputstream, metadata, uri);
    }
}
