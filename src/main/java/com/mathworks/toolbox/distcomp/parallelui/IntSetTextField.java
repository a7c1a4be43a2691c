/*
 * Holds an IntSet apart from the text. Typing changes only the text; tryCommitEdit, run on Enter
 * and on focus loss, then parses the text into fValue or turns it red. getValue and setValue copy
 * the set, so a caller never shares it with the field.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mwswing.MJTextField;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;

import javax.swing.UIManager;

/**
 * A text field whose value is a set of integers, typed as in "1,3:5" (see {@link IntSet}). The
 * text is parsed when Enter is pressed or the field loses focus; text that is not a set is shown
 * in the error color and leaves the value as it was.
 */
class IntSetTextField extends MJTextField
{
    /**
     * Empty until a commit succeeds or setValue is called.
     */
    private IntSet fValue = new IntSet();

    IntSetTextField()
    {
        addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                tryCommitEdit();
            }
        });
        addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                tryCommitEdit();
            }
        });
    }

    /**
     * Parses the text into the value.
     *
     * @throws ParseException if the text is not a set of integers
     */
    public void commitEdit() throws ParseException
    {
        // The constructor runs before the assignment, so a ParseException leaves fValue as it was.
        // The normal color comes back only on success.
        fValue = new IntSet(getText().trim());
        setForeground(UIManager.getColor("TextField.foreground"));
    }

    private void tryCommitEdit()
    {
        try
        {
            commitEdit();
        }
        catch (ParseException e)
        {
            // The red stays until a later commit succeeds or setValue is called.
            setForeground(Color.RED);
        }
    }

    /** @return the set; the text typed counts once it is committed */
    public Object getValue()
    {
        return new IntSet(fValue);
    }

    public void setValue(Object value)
    {
        // Throws ClassCastException for a value that is not an IntSet. The text is rewritten in
        // the set's own form, which may differ from what was typed.
        fValue = new IntSet((IntSet) value);
        setText(fValue.toString());
        setForeground(UIManager.getColor("TextField.foreground"));
    }
}
