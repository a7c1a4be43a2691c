/*
 * Carries a selection's value before and after one change; either may be null, as Selection passes
 * whatever it held and received.
 */
package com.mathworks.toolbox.distcomp.ui.model;

public class SelectionEvent<T> {
    private final T fOldSelection;
    private final T fNewSelection;
    
    public SelectionEvent(T oldSelection, T newSelection) {
        fOldSelection = oldSelection;
        fNewSelection = newSelection;
    }
    
    public T getOldSelection() {
        return fOldSelection;
    }

    public T getNewSelection() {
        return fNewSelection;
    }
}
