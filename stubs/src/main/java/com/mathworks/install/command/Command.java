/*
 * Stand-in for the installer's commands, run after the files are installed.
 */
package com.mathworks.install.command;

public interface Command {
    void execute() throws Exception;
}
