package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

/**
 * This class is a generic implementation of the DisplayableResults interface that
 * provides a simple holder to return output to the user through the GUI.
 */
public class DisplayableResultsImpl implements DisplayableResults
{
    private static final long serialVersionUID = -3840396687930365030L;

    /**
     * Null output or description is replaced by an empty string, so getters never return null for
     * these two.
     */
    private String fOutput = "";
    private WarningAndNoteInfo fWarnings = null;
    private String fPostRunDescription = "";
    
    public DisplayableResultsImpl( final String output, 
                                   final WarningAndNoteInfo warnings,
                                   final String postRunDescription )
    {
        if ( output != null )
        {
            fOutput = output;
        }
        // Warnings are stored as given and may be null. MDCSCommandArray passes them straight to
        // addAll.
        fWarnings = warnings;
        if ( postRunDescription != null )
        {
            fPostRunDescription = postRunDescription;
        }
    }
    
    public String getOutputForDisplay()
    {
        return fOutput;
    }
    
    public WarningAndNoteInfo getWarnings()
    {
        return fWarnings;
    }
    
    public String getPostRunDescription()
    {
        return fPostRunDescription;
    }
}
