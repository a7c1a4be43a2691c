package com.mathworks.toolbox.parallel.mapreduce;

public class InputFileSplit {
    
    private final String fPath;
    private final long fStart;
    private final long fLength;

    /**
     * @param path Any valid file path. In particular, it may be on a network file system
     * @param start The position (in bytes) from which this split starts.
     * @param length The length (in bytes) of this split.
     */
    public InputFileSplit(String path, long start, long length) {
        fPath = path;
        fStart = start;
        fLength = length;
    }
    
    /**
     * Parses the form produced by toString, "path:start-length". It splits on the last colon and
     * the last minus, so a path containing colons still parses. For example,
     * "/data/a.csv:1024-512" gives start 1024 and length 512. The asserts run only with -ea.
     * Without them, malformed input fails in substring or Long.valueOf.
     */
    public static InputFileSplit forName(String expr) {
        int idxMinus = expr.lastIndexOf("-");
        int idxColon = expr.lastIndexOf(":");
        assert idxMinus != -1;
        assert idxColon != -1;
        assert idxColon < idxMinus;
        return new InputFileSplit(expr.substring(0, idxColon), 
                Long.valueOf(expr.substring(idxColon + 1, idxMinus)),
                Long.valueOf(expr.substring(idxMinus + 1, expr.length())));
    }

    public String getPath() {
        return fPath;
    }
    
    public long getStart() {
        return fStart;
    }
    
    public long getLength() {
        return fLength;
    }
    
    @Override
    public String toString() {
        // forName reads this format back, so the two must stay in step.
        return fPath + ":" + fStart + "-" + fLength;
    }
}
