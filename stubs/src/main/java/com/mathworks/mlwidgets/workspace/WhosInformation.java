/*
 * Stand-in for the host's workspace browser: the variables of the workspace, with the function
 * and nesting level that each belongs to.
 */
package com.mathworks.mlwidgets.workspace;

public class WhosInformation {
    private final String[] fNames;
    private final NestingInformation[] fNesting;

    public WhosInformation(String[] names, NestingInformation[] nesting) {
        fNames = names.clone();
        fNesting = nesting.clone();
    }

    public int size() {
        return fNames.length;
    }

    public String getName(int index) {
        return fNames[index];
    }

    public NestingInformation getNestingInformation(int index) {
        return fNesting[index];
    }

    public static class NestingInformation {
        private final String fFunction;
        private final int fLevel;

        public NestingInformation(String function, int level) {
            fFunction = function;
            fLevel = level;
        }

        public String getFunction() {
            return fFunction;
        }

        public int getLevel() {
            return fLevel;
        }
    }
}
