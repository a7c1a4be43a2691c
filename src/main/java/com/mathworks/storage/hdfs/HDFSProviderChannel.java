/*
 * Wraps one open Hadoop stream, plus the file status and URI captured when it was opened, as a
 * ProviderChannel. Each static factory fills one stream and leaves the other null, and the methods
 * tell read mode from write mode by checking which stream is non-null. size() reports the length
 * captured at open, not the live length. Any failure is rethrown as a ResourceNotFound
 * ProviderException carrying the stored URI.
 */
package com.mathworks.storage.hdfs;

import com.mathworks.storage.provider.ProviderChannel;
import com.mathworks.storage.provider.ProviderErrorCode;
import com.mathworks.storage.provider.ProviderException;
import com.mathworks.storage.provider.StorageURI;

import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;

public final class HDFSProviderChannel implements ProviderChannel{

    private FSDataInputStream inputstream_;
    private FSDataOutputStream outputstream_;
    /**
     * Captured when the channel is opened and never refreshed, so bytes written through this
     * channel do not change size().
     */
    private FileStatus metadata_;
    private StorageURI location_;

    public static HDFSProviderChannel openReadOnly(FSDataInputStream fis, FileStatus fileMetadata, StorageURI uri) throws ProviderException{
        return new HDFSProviderChannel(fis, fileMetadata, uri);
    }

    public static ProviderChannel openForWrite(FSDataOutputStream fos, FileStatus fileMetadata, StorageURI uri) throws ProviderException{
        return new HDFSProviderChannel(fos, fileMetadata, uri);
    }

    private HDFSProviderChannel(FSDataInputStream fis, FileStatus fileMetadata, StorageURI uri) {
        inputstream_ = fis;
        outputstream_ = null;
        metadata_ = fileMetadata;
        location_ = uri;
    }

    private HDFSProviderChannel(FSDataOutputStream fos, FileStatus fileMetadata, StorageURI uri) {
        inputstream_ = null;
        outputstream_ = fos;
        metadata_ = fileMetadata;
        location_ = uri;
    }

    /**
     * Sets both streams; position() would then report the input stream's offset, because the input
     * stream is checked first.
     */
    private HDFSProviderChannel(FSDataInputStream fis, FSDataOutputStream fos, FileStatus fileMetadata, StorageURI uri) {
        inputstream_ = fis;
        outputstream_ = fos;
        metadata_ = fileMetadata;
        location_ = uri;
    }

    /**
     * The stream fills the buffer's backing array directly when there is one. Otherwise it reads
     * into a temporary array of dst's remaining size, whose bytes read are copied in with put. The
     * stream's count is returned, so -1 means end of stream. Any failure surfaces as
     * ResourceNotFound.
     */
    public int read(ByteBuffer dst) throws ProviderException {
        try {
            final boolean hasArray = dst.hasArray();
            final int capacity = dst.remaining();
            final byte[] buffer = hasArray ? dst.array() : new byte[capacity];
            // arrayOffset must be added because dst may be a view into a larger array; for
            // example, an arrayOffset of 4 and a position of 10 make the stream write starting at
            // index 14.
            final int offset = hasArray ? dst.arrayOffset() + dst.position() : 0;
            final int retval = inputstream_.read(buffer, offset, capacity);
            // A count of 0 or -1 leaves dst's position unchanged.
            if (retval > 0) {
                if (hasArray) {
                    // The stream wrote into the backing array directly, so the buffer's position
                    // has to be advanced by hand to cover the new bytes.
                    dst.position(dst.position() + retval);
                } else {
                    dst.put(buffer, 0, retval);
                }
            }
            return retval;
        } catch(Exception e) {
            throw new ProviderException(ProviderErrorCode.ResourceNotFound, this.location_);
        }
    }

    public int write(ByteBuffer src) throws ProviderException {
        try {
            // A fresh channel wraps the stream on every call; its write consumes bytes from src's
            // position onward and returns how many it took.
            WritableByteChannel channel = Channels.newChannel(outputstream_);
            return channel.write(src);
        } catch(Exception e) {
            e.printStackTrace();
            throw new ProviderException(ProviderErrorCode.ResourceNotFound, this.location_);
        }
    }

    /**
     * Returns the read stream's offset when one is open, else the write stream's offset, and -1
     * when neither stream is set.
     */
    public long position() throws ProviderException{
        try {
            if (inputstream_ != null) {
                return inputstream_.getPos();
            } else if (outputstream_ == null){
                return -1;
            } else {
                return outputstream_.getPos();
            }
        } catch (Exception e){
            e.printStackTrace();
            throw new ProviderException(ProviderErrorCode.ResourceNotFound, this.location_);
        }
    }

    // Seeking is only done on the read stream; write channels ignore it.
    public void position(long newPosition) throws ProviderException{
        try {
            if (inputstream_ != null) {
                inputstream_.seek(newPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ProviderException(ProviderErrorCode.ResourceNotFound, this.location_);
        }
    }

    public long size() throws ProviderException{
        return metadata_.getLen();
    }

    /**
     * The output stream is closed first; if that close throws, the input stream is not closed.
     */
    public void close() throws ProviderException {
        try {
            if (outputstream_ != null) {
                outputstream_.close();
            }
            if (inputstream_ != null) {
                inputstream_.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
            throw new ProviderException(ProviderErrorCode.ResourceNotFound, this.location_);
        }
    }

}
