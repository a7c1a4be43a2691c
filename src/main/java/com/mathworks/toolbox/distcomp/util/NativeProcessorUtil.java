/*
 * Standalone program that writes the processor count to standard output as binary data for a
 * parent process to read, then exits with status 0 on success or 1 if writing fails.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.services.SystemServices;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Gets the number of processors from native methods. This class is intended
 * to be called as a standalone {@code public static void main}. The results
 * can be extracted from System.out.
 */
public class NativeProcessorUtil {

    /**
     * Outputs the number of processors over System.out in a form the caller
     * can parse.
     * <p/>
     * This method writes to System.out as follows.<br/> 
     * 1) The int value of the number of processors<br/>
     * 2) "Trying to send back " and the number of processors as chars
     */
    public static void main(final String... args) {

        // Uses DataOutputStream to write binary data to System.out
        final DataOutputStream outPutStream = new DataOutputStream(System.out);

        final int numberOfProcessors = SystemServices.getNumberOfProcessors();
        try {
            // For 8 processors this writes the four big-endian bytes 00 00 00 08, then the 21
            // characters of 'Trying to send back 8' as 42 bytes, two per char.
            outPutStream.writeInt(numberOfProcessors);
            outPutStream.writeChars("Trying to send back " 
                                    + numberOfProcessors);

            outPutStream.flush();
        } catch (IOException x) {
            System.exit(1);
        }

        System.exit(0);
    }
}
