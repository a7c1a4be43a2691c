package com.mathworks.toolbox.distcomp.remote;

import java.util.Arrays;
import java.util.List;

public class SimpleShellCommand implements ShellCommand {
    private static final long serialVersionUID = -3425308436148304352L;
    private final List<String> fCommand;
    
    /**
     * Creates a new ShellCommand from a given shell command.
     * @param command The shell command list for the ShellCommand.
     */
    public SimpleShellCommand(List<String> command) {
        // The list is kept as given, not copied. Null is accepted, and equals and hashCode handle
        // it.
        fCommand = command;
    }
    
    /**
     * Creates a new ShellCommand from a given shell command.
     * @param command The shell command list for the ShellCommand.
     */
    public SimpleShellCommand(String... command) {
        // Arrays.asList gives a fixed-size view backed by the varargs array. Adding to or removing
        // from getCommand() throws UnsupportedOperationException, and changes to a passed array
        // show through.
        fCommand = Arrays.asList(command);
    }
    
    @Override
    public List<String> getCommand() {
        return fCommand;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " " + fCommand;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        // Exact class match, so a subclass instance with the same tokens is not equal.
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        
        SimpleShellCommand other = (SimpleShellCommand) obj;
        
        // List equality is order-sensitive, so the same tokens in a different order are a
        // different command.
        if (fCommand != null ? !fCommand.equals(other.fCommand) : other.fCommand != null) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public int hashCode() {
        return fCommand != null ? fCommand.hashCode() : 0;
    }
}
