package com.mathworks.toolbox.distcomp.util;

import java.io.Serializable;
import java.util.Vector;

/**
 * The fields are package-private Vectors. Each single call is synchronized, but a sequence of
 * calls is not.
 */
public class WarningAndNoteInfo implements Serializable {
    private static final long serialVersionUID = -5420272870185808683L;

    // List of warning messages
    Vector<String> fWarnings;

    // List of note messages
    Vector<String> fNotes;

    public WarningAndNoteInfo ()
    {
        fWarnings = new Vector<String>();
        fNotes = new Vector<String>();
    }
    
    public void addAll(WarningAndNoteInfo wnItem)
    {
        // Messages are appended after the existing ones, so the order is kept. A null argument
        // throws NullPointerException.
        fWarnings.addAll(wnItem.fWarnings);
        fNotes.addAll(wnItem.fNotes);
    }
    
    /**
     * Add a warning message to the vector of warnings that exist.
     *
     * @param warningMsg the warning message to be added.
     */
    public void addWarning(final String warningMsg) {
        
        // Null and empty messages are dropped. Duplicates are kept.
        if (warningMsg != null && warningMsg.length() > 0) {
    
            fWarnings.add(warningMsg);
        }
    }

    /**
     * Add a note message to the vector of notes that exist.
     *
     * @param noteMsg the note message to be added.
     */
    public void addNote(final String noteMsg) {
        
        if (noteMsg != null && noteMsg.length() > 0) {
    
            fNotes.add(noteMsg);
        }
    }

    public String[] getAllWarnings() 
    {
        if (fWarnings.size() == 0) {
            // An empty list gives null, not an empty array, so callers must check for null.
            return null;
        }
        
        String[] warnings = new String[fWarnings.size()];
        
        fWarnings.copyInto(warnings);
        
        return warnings;
    }

    /**
     * Print out all warnings that exist so far to System.out.
     */
    public void printAllWarningsToSystemOut() 
    {
        for (final String s : fWarnings)
        {
            // Each message is preceded by a blank line. One trailing blank line follows only if
            // something was printed.
            System.out.println("\nWarning: " + s);    
        }

        if (fWarnings.size() > 0)
        {
            System.out.println("");
        }
    }

    /**
     * Print out all notes that exist so far to System.out.
     */
    public void printAllNotesToSystemOut() 
    {
        for (final String s : fNotes)
        {
            System.out.println("\nNote: " + s);    
        }

        if (fNotes.size() > 0)
        {
            System.out.println("");
        }
    }
    
    public void printAllWarningsAndNotesToSystemOut()
    {
        // Warnings are always printed before notes.
        printAllWarningsToSystemOut();
        printAllNotesToSystemOut();
    }
}
