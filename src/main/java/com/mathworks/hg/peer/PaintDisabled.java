/*
 * A holder that cannot be instantiated, for an interface that components implement to report and
 * switch their own painting.
 */
package com.mathworks.hg.peer;

import com.mathworks.hg.util.OutputHelperProcessingException;

/**
 * Turning painting off and on while a figure is printed or exported.
 */
public final class PaintDisabled
{
    private PaintDisabled()
    {
    }

    /**
     * A component that keeps its own paint-disabled state.
     */
    public interface PaintDisabledHandler
    {
        boolean isPaintDisabled();

        /**
         * Switching can fail with the checked OutputHelperProcessingException, which every caller
         * must catch or declare.
         */
        void setPaintDisabled(boolean disabled) throws OutputHelperProcessingException;
    }
}
