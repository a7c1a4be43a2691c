/*
 * Stores each lab's output as one growing text, trimmed from the front to a size limit, and splits
 * it at newlines when drained; every public method is synchronized, so labs adding and a reader
 * draining never interleave.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each lab's output apart, in the order of the labs given, and drains it line by line,
 * each line labelled with its lab if asked. Past the limit, a lab's oldest output is dropped.
 */
final class DrainableOutputImpl implements DrainableOutput {
    /**
     * Insertion order: the constructor's labs come first in their given order, and a lab first
     * seen in addOutput is drained after them.
     */
    private final Map<ProcessInstance, StringBuilder> fOutput = new LinkedHashMap<>();
    private final boolean fLabelLines;
    private final int fMaxStoredPerLab;

    DrainableOutputImpl(final List<ProcessInstance> labs, final boolean labelLines) {
        this(labs, labelLines, SessionConstants.sMAX_STORED_STR_LENGTH_PER_LAB);
    }

    DrainableOutputImpl(final List<ProcessInstance> labs, final boolean labelLines, final int maxStoredPerLab) {
        for (ProcessInstance lab : labs) {
            fOutput.put(lab, new StringBuilder());
        }
        fLabelLines = labelLines;
        fMaxStoredPerLab = maxStoredPerLab;
    }

    @Override
    public synchronized void addOutput(final ProcessInstance lab, final String[] output) {
        StringBuilder stored = fOutput.get(lab);
        if (stored == null) {
            stored = new StringBuilder();
            fOutput.put(lab, stored);
        }
        for (String text : output) {
            stored.append(text);
        }
        if (stored.length() > fMaxStoredPerLab) {
            // Keeps only the newest characters: with a limit of 10 and 14 stored, the first 4 go,
            // which may cut a line in the middle.
            stored.delete(0, stored.length() - fMaxStoredPerLab);
        }
    }

    @Override
    public synchronized String[] drainOutput() {
        return drain(false);
    }

    @Override
    public synchronized String[] drainAllOutput() {
        return drain(true);
    }

    private String[] drain(final boolean all) {
        final List<String> lines = new ArrayList<>();
        for (Map.Entry<ProcessInstance, StringBuilder> entry : fOutput.entrySet()) {
            final StringBuilder stored = entry.getValue();
            // For stored text 'a\nb\nc' the last newline is at index 3, so end is 4: 'a\nb\n' is
            // taken and 'c' waits; with no newline end is 0 and the lab is skipped, unless all is
            // asked for.
            final int end = all ? stored.length() : stored.lastIndexOf("\n") + 1;
            if (end == 0) {
                continue;
            }
            final String text = stored.substring(0, end);
            stored.delete(0, end);
            // The limit of -1 keeps empty pieces, so blank lines survive: 'a\n\nb\n' yields the
            // lines a, an empty line and b.
            final String[] split = text.split("\n", -1);
            // Text that ends a line leaves an empty piece after the last newline.
            final int count = text.endsWith("\n") ? split.length - 1 : split.length;
            for (int i = 0; i < count; i++) {
                // A labelled line reads like 'Lab 2: text', using the lab's index.
                lines.add(fLabelLines ? "Lab " + entry.getKey().getLabIndex() + ": " + split[i] : split[i]);
            }
        }
        return lines.toArray(new String[lines.size()]);
    }
}
