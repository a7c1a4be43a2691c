/*
 * Declares a getter and setter pair for a mnemonic held as a string.
 */
package com.mathworks.toolstrip.components;

/**
 * A component whose mnemonic is given to it rather than taken from its text.
 */
public interface AcceptsMnemonic {
    String getMnemonic();

    void setMnemonic(String mnemonic);
}
