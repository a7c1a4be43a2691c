/*
 * Keeps the currently selected value and, on each set, tells every registered listener the old and
 * new values.
 */
package com.mathworks.toolbox.distcomp.ui.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class Selection<T> {
    private AtomicReference<T> fSelectedObject;
    private List<SelectionListener> fSelectionListeners;

    public Selection(T val) {
        fSelectedObject = new AtomicReference<T>(val);
        fSelectionListeners = new ArrayList<SelectionListener>();
    }
    
    /**
     * Adding the same listener twice makes it notified twice; remove drops one registration.
     */
    public void addSelectionListener(SelectionListener listener) {
        fSelectionListeners.add(listener);
    }
    
    public void removeSelectionListener(SelectionListener listener) {
        fSelectionListeners.remove(listener);
    }
    
    public T getSelection() {
        return fSelectedObject.get();
    }
    
    @SuppressWarnings("unchecked")
    public void setSelection(T selection) {
        // getAndSet swaps in one atomic step, so the event's old value is exactly the one this
        // call replaced.
        T oldObject = fSelectedObject.getAndSet(selection);
        
        SelectionEvent event = new SelectionEvent(oldObject, selection);
        // Listeners run synchronously on the setting thread, in registration order, and are called
        // even when the value did not change.
        for (SelectionListener listener : fSelectionListeners) {
            listener.selectionChanged(event);
        }
    }
}
