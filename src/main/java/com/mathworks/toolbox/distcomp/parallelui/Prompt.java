/*
 * Holds the set of target labs and renders the prompt text from it. setTargetLabs stores a new
 * IntSet built from its argument and notifies every listener, even when the set is unchanged.
 * getTargetLabs returns a new IntSet built from the stored one.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The prompt of the Parallel Command Window and the labs its commands go to. It reads "P>>" when
 * the commands go to all the labs, and names the labs when they go to some of them, as in
 * "P{1,3}>>". The change listeners hear when the labs change.
 */
final class Prompt
{
    private static final String PROMPT = "P>>";

    private final int fNumLabs;
    private IntSet fTargetLabs;
    private final List<ChangeListener> fListeners = new CopyOnWriteArrayList<ChangeListener>();

    Prompt(int numLabs)
    {
        fNumLabs = numLabs;
        // Starts with all labs, so the prompt first reads "P>>".
        fTargetLabs = new IntSet(1, numLabs);
    }

    IntSet getTargetLabs()
    {
        return new IntSet(fTargetLabs);
    }

    void setTargetLabs(IntSet labs)
    {
        fTargetLabs = new IntSet(labs);
        final ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : fListeners)
        {
            listener.stateChanged(event);
        }
    }

    void addChangeListener(ChangeListener listener)
    {
        fListeners.add(listener);
    }

    @Override
    public String toString()
    {
        // Compared with a freshly built set of 1 to fNumLabs; any other set is rendered with its
        // own toString between "P{" and "}>>".
        return fTargetLabs.equals(new IntSet(1, fNumLabs)) ? PROMPT : "P{" + fTargetLabs + "}>>";
    }

    /**
     * @return the prompt with the most characters for this number of labs, for sizing what shows
     *         prompts: the prompt of the lab with the longest number
     */
    static String getLongestString(int numLabs)
    {
        // For example, 16 labs gives "P{16}>>", 7 characters, which is longer than the 3 of "P>>",
        // so it is returned.
        final String labs = "P{" + numLabs + "}>>";
        return labs.length() > PROMPT.length() ? labs : PROMPT;
    }
}
