/*
 * Buffers values until the terminator, then passes a copy of the whole line to lineRead and starts
 * the next line empty. isMarker lets subclasses recognise marker lines, and isValid is false for
 * every line state.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader.states;

import com.mathworks.toolbox.shared.computils.file.diffreader.DiffReader;
import com.mathworks.toolbox.shared.computils.file.diffreader.DiffSymbols;

import java.util.ArrayList;
import java.util.List;

/**
 * A state that gathers one line at a time and judges it when its terminator arrives.
 */
abstract class LineState implements DiffReaderState {
    protected final DiffReader fReader;
    private final List<Integer> fLine = new ArrayList<>();

    LineState(DiffReader reader) {
        fReader = reader;
    }

    @Override
    public boolean read(int data) {
        fLine.add(data);
        if (data != DiffSymbols.TERMINATOR) {
            return false;
        }
        // A copy, because fLine is cleared next and lineRead may keep the list it gets.
        final List<Integer> line = new ArrayList<>(fLine);
        fLine.clear();
        return lineRead(line);
    }

    @Override
    public boolean isValid() {
        return false;
    }

    /**
     * Takes a whole line with its terminator; returns what read returns.
     */
    protected abstract boolean lineRead(List<Integer> line);

    /**
     * Whether the line is a marker: NUM_MARKERS of the mark, then the terminator (an optional
     * carriage return before it) or, where a label may follow, the separator.
     */
    static boolean isMarker(List<Integer> line, int mark, boolean labelled) {
        // The line must be longer than NUM_MARKERS: the marks plus at least the terminator.
        if (line.size() <= DiffSymbols.NUM_MARKERS) {
            return false;
        }
        for (int i = 0; i < DiffSymbols.NUM_MARKERS; i++) {
            if (line.get(i) != mark) {
                return false;
            }
        }
        final int next = line.get(DiffSymbols.NUM_MARKERS);
        if (labelled && next == DiffSymbols.MARKER_TYPE_SEPARATOR) {
            return true;
        }
        final List<Integer> rest = line.subList(DiffSymbols.NUM_MARKERS, line.size());
        // Example with n = NUM_MARKERS: n marks, then \r and the terminator, leave a rest of two
        // that starts with \r, so true. n+1 marks and the terminator leave a rest of two that
        // starts with a mark, so false.
        return rest.size() == 1 || (rest.size() == 2 && rest.get(0) == '\r');
    }
}
