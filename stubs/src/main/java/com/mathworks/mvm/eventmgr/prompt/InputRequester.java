/*
 * Stand-in for the host engine's kinds of prompt at which it waits for input.
 */
package com.mathworks.mvm.eventmgr.prompt;

public enum InputRequester {
    BASE_PROMPT, DEBUG_PROMPT, INPUT_PROMPT, KEYBOARD_PROMPT, INCOMPLETE_BLOCK_PROMPT, NO_PROMPT
}
