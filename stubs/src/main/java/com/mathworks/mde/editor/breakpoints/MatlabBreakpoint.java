/*
 * Stand-in for the host editor's breakpoint: a line of a file, always enabled, with no
 * condition and not in an anonymous function.
 */
package com.mathworks.mde.editor.breakpoints;

import java.io.File;
import java.util.Objects;

public final class MatlabBreakpoint {
    private final int fZeroBasedLineNumber;
    private final File fFile;

    private MatlabBreakpoint(int zeroBasedLineNumber, File file) {
        fZeroBasedLineNumber = zeroBasedLineNumber;
        fFile = file;
    }

    public static MatlabBreakpoint create(int zeroBasedLineNumber, File file) {
        return new MatlabBreakpoint(zeroBasedLineNumber, file);
    }

    public int getZeroBasedLineNumber() {
        return fZeroBasedLineNumber;
    }

    public File getFile() {
        return fFile;
    }

    public String getExpression() {
        return "";
    }

    public boolean isEnabled() {
        return true;
    }

    public int getAnonymousIndex() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MatlabBreakpoint && ((MatlabBreakpoint) o).fZeroBasedLineNumber == fZeroBasedLineNumber
                && ((MatlabBreakpoint) o).fFile.getAbsoluteFile().equals(fFile.getAbsoluteFile());
    }

    @Override
    public int hashCode() {
        return Objects.hash(fZeroBasedLineNumber, fFile.getAbsoluteFile());
    }
}
