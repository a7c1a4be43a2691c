/*
 * Feeds integer values one at a time into a state machine that starts in LeftStartState; each
 * state reads a value, returns a boolean and may switch the reader's state or store left and right
 * data lists. Every value read is also kept, and when the current state is not valid both getters
 * return that raw input instead of the split data.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader;

import com.mathworks.toolbox.shared.computils.file.diffreader.states.DiffReaderState;
import com.mathworks.toolbox.shared.computils.file.diffreader.states.LeftStartState;

import java.util.ArrayList;
import java.util.List;

public class DiffReader
{
    private final List<Integer> fDataRead = new ArrayList<>();
    private final List<Integer> fLData   = new ArrayList<>();
    private final List<Integer> fRData   = new ArrayList<>();
    private       DiffReaderState fDiffReaderState;

    public DiffReader()
    {
        fDiffReaderState = new LeftStartState(this);
    }

    /**
     * -1 marks end of input: it returns true without being buffered or passed to the state.
     */
    public boolean add(final int data)
    {
        if (data == -1) //EOF
        {
            return true;
        }
        addReadValueToBuffer(data);
        return fDiffReaderState.read(data);
    }

    protected void addReadValueToBuffer(final int i)
    {
        fDataRead.add(i);
    }

    public void setLData(final List<Integer> data)
    {
        fLData.clear();
        fLData.addAll(data);
    }

    public void setRData(final List<Integer> data)
    {
        fRData.clear();
        fRData.addAll(data);
    }

    public void setState(final DiffReaderState state)
    {
        fDiffReaderState = state;
    }

    public List<Integer> getLData()
    {
        return isDataValid() ? new ArrayList<>(fLData) : new ArrayList<>(fDataRead);
    }

    public List<Integer> getRData()
    {
        return isDataValid() ? new ArrayList<>(fRData) : new ArrayList<>(fDataRead);
    }

    protected boolean isDataValid()
    {
        return fDiffReaderState.isValid();
    }
}
