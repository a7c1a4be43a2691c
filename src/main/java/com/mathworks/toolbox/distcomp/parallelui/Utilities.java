/*
 * Static helpers shared by the window's classes: the set of all labs, the text for a set of labs,
 * the key that evaluates a selection, and the arrow icon.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.toolbox.distcomp.pmode.Labs;

import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Helpers of the Parallel Command Window: the labs as text, all the labs, the key that evaluates
 * a selection, and the arrow that opens a choice of labs.
 */
final class Utilities
{
    /**
     * Loaded from a resource beside this class when the class is initialised.
     */
    static final Icon DOWN_ARROW_ICON = new ImageIcon(Utilities.class.getResource("resources/downarrow.gif"));

    private Utilities()
    {
    }

    /** @return the labs 1 to the number of labs */
    static IntSet allLabs(Labs labs)
    {
        return new IntSet(1, labs.getNumLabs());
    }

    /**
     * @return "all labs" when the labs are all of them, else the labs as "lab 2" or "labs 1,3:4"
     */
    static String labsToString(IntSet labs, IntSet allLabs)
    {
        // Equality with all labs is tested first, so a pool of one lab shows the all-labs text,
        // not the one-lab pattern.
        if (labs.equals(allLabs))
        {
            return ParallelUI.sRes.getString("label.AllLabs");
        }
        // Exactly one lab picks the one-lab pattern; the set's own text is the only format
        // argument.
        final String pattern = ParallelUI.sRes.getString(labs.size() == 1 ? "label.OneLab" : "label.SomeLabs");
        return MessageFormat.format(pattern, labs.toString());
    }

    /** @return the key that evaluates the commands selected in the history */
    static KeyStroke getEvalStroke()
    {
        // F9 with no modifiers.
        return KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0);
    }
}
