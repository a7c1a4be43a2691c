package com.mathworks.hg.peer;

/**
 * Interface used by Matlab HG Java code to
 * 1) Set desired printing behavior for HG canvases
 *
 */
public interface HGPrintingInterface
{
    /**
     * Get whether or not to clear the backing canvas before printing
     * @return Boolean
     */
    boolean getClearBackgroundOnPrint();

    /**
     * Set whether or not to clear the backing canvas before printing
     * @param clear Boolean
     */
    void setClearBackgroundOnPrint( boolean clear );
}
