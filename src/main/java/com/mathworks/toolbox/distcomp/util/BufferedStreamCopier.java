package com.mathworks.toolbox.distcomp.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BufferedStreamCopier {
    
    
    /** 
     * Default buffer size for copying streams. */
    private static final int DEFAULT_BUFFER_SIZE = 16*1024;
    
    /**
     * Can't create these fellas.
     */
    private BufferedStreamCopier() {
    }
    
    /**
     * Copy the contents of an input stream to an output stream.
     * 
     * @param in is the input stream to get data from
     * @param out is the output stream to place data on
     * @param maxBytes is the maximum number of bytes to copy
     * @return the number of bytes copied
     * @throws IOException if there are problems reading from the
     * input stream or writing to the output stream
     */
    public static long copyStreams(final InputStream in,
            final OutputStream out, final long maxBytes)
        throws IOException {
        long bytesCopied = 0;
        
        int bytesRead;
        byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
        // Copying stops after maxBytes bytes or at end of stream. A maxBytes of zero or less
        // copies nothing and returns 0.
        while (bytesCopied < maxBytes) {
            // Shrinking the buffer keeps a read from going past the limit. For example, with a
            // maxBytes of 20000 the first read takes up to 16384 bytes and the last buffer holds
            // 3616. The int cast cannot overflow because the value is below 16384.
            if (maxBytes - bytesCopied < DEFAULT_BUFFER_SIZE) {
                // We're nearly done, make the buffer just big enough to finish
                // the job.
                buf = new byte[(int)(maxBytes - bytesCopied)];
            }
         
            // A read may return fewer bytes than the buffer holds. Only the bytes actually read
            // are written and counted.
            bytesRead = in.read(buf);
            if (bytesRead < 0) {
                // No more bytes to read
                break;
            }
            
            out.write(buf, 0, bytesRead);
            bytesCopied += bytesRead;
        }
        
        return bytesCopied;
    }
}
