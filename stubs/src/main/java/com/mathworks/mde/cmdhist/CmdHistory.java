/*
 * Stand-in for the host's command history: the commands added, in order, in memory.
 */
package com.mathworks.mde.cmdhist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CmdHistory {
    private static final CmdHistory INSTANCE = new CmdHistory();

    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());

    private CmdHistory() {
    }

    public static CmdHistory getInstance() {
        return INSTANCE;
    }

    public void add(String command) {
        commands.add(command);
    }

    public List<String> getCommands() {
        return new ArrayList<>(commands);
    }
}
