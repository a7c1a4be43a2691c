package com.mathworks.matlabserver.fileservices.impl;

import com.mathworks.matlabserver.fileservices.decorator.FileServiceAbstractDecorator;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.FileService;
import com.mathworks.matlabserver.internalservices.file.IncrementalFileService;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

/**
 * FileService wrapper providing an {@link IncrementalFileService}. This adapter provides incremental read&update APIs,
 * by invoking the full-read&update APIs of the decorated file service. The performance penalty for doing this adaption
 * is significant for large files.
 */
public class IncrementalFileServiceAdapter extends FileServiceAbstractDecorator implements IncrementalFileService {

    private static final Logger logger = Logger.getLogger(IncrementalFileServiceAdapter.class.getName());

    /**
     * Wraps the given service. Every incremental call costs a full read, and updates cost a full
     * write as well.
     */
    public IncrementalFileServiceAdapter(FileService decoratedFileService) {
        this.decoratedFileService = decoratedFileService;
        logger.info("Using the IncrementalFileServiceAdapter. This is an inefficient implementation for incremental operations!");
    }

    @Override
    public void readIncremental(UserTokenDO userToken, FileInfoDO fileInfo, ByteBuffer data, int size, int offset) {
        // get the full stream
        InputStream contentsStream = decoratedFileService.readContent(userToken, fileInfo);
        // Every call fetches the whole file before skipping to offset.
        if (contentsStream != null) {
            try {
                contentsStream.skip(offset);
                byte[] bytes = new byte[size];
                int pos = contentsStream.read(bytes);
                int start = data.position();
                // The whole size-byte array is copied even when read returned fewer bytes or -1,
                // so data needs at least size bytes remaining.
                data.put(bytes); // copy the data over
                // The position is moved past only the bytes actually read. At end of stream it
                // returns to where it was before the put.
                data.position(start + Math.max(pos, 0));  // update the position to the number of bytes read
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Error reading byte stream.", e);
                throw new MLSException("FileService.IOError", "Error reading byte stream: " + fileInfo.toString(), e);
            } finally {
                IOUtils.closeQuietly(contentsStream);
            }
        } 
        else {
            // A null stream is only logged. The caller gets no exception and data is left
            // unchanged.
            logger.log(Level.SEVERE, "Underlying fileService.readContent() returned null InputStream for: ", fileInfo.toString());
        }
    }

    @Override
    public void updateIncremental(UserTokenDO userToken, FileInfoDO fileInfo, ByteBuffer data, int size, int offset) {
        // read in the file
        InputStream fileStream = decoratedFileService.readContent(userToken, fileInfo);
        InputStream newFileStream = null;
        if (fileStream != null) {
            try {
                byte[] originalBytes = IOUtils.toByteArray(fileStream);
                final byte[] newBytes;
                // Growing case, for example: 10 existing bytes, offset 15 and size 5 give a
                // 20-byte array. Bytes 0-9 are copied, 10-14 stay zero and 15-19 come from data.
                if (originalBytes.length < offset+size ) {
                    // increase the size of the file
                    logger.finest("new number of bytes is greater than existing: " + originalBytes.length + "<" + (offset+size));
                    newBytes = new byte[offset+size];
                    // Only the bytes before offset are copied, because every byte from offset to
                    // offset+size is overwritten below.
                    System.arraycopy(originalBytes, 0, newBytes, 0, Math.min(offset, originalBytes.length));
                } else {
                    logger.finest("old number of bytes is greater than existing: " + originalBytes.length + ">" + (offset+size));
                    newBytes = originalBytes;
                }
                // update with the new data
                int start = data.position();
                for (int i = 0; i < size; i++) {
                    // Reads size bytes from the buffer's current position. A buffer with fewer
                    // bytes remaining throws before anything is written back.
                    newBytes[i+offset] = data.get();
                }
                // update the file with the new data
                newFileStream = new ByteArrayInputStream(newBytes);
                decoratedFileService.updateContent(userToken, fileInfo, newFileStream);
                // The position is set to the starting position plus size.
                data.position(start + size); // indicate the amount of data read
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Error updating the file: ", e);
                throw new MLSException("FileService.IOError", "Error updating the file: " + fileInfo.toString(), e);
            } finally {
                IOUtils.closeQuietly(newFileStream);
                IOUtils.closeQuietly(fileStream);
            }
        }
        else {
            logger.log(Level.SEVERE, "Underlying fileService.readContent() returned null InputStream for: ", fileInfo.toString());
        }
    }
}
