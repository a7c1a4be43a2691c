/*
 * Stand-in for the installer's input and output (its dialogs and log).
 */
package com.mathworks.instutil;

public class IO {
}
