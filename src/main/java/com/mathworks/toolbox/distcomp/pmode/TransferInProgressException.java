/*
 * A checked exception with a fixed English message and no cause.
 */
package com.mathworks.toolbox.distcomp.pmode;

/**
 * The results of a file transfer were asked for before every lab had answered.
 */
public class TransferInProgressException extends Exception {
    private static final long serialVersionUID = 1L;

    public TransferInProgressException() {
        super("The file transfer is still in progress");
    }
}
