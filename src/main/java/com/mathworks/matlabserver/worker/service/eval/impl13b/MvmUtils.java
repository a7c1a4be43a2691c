/*
 * Turns a prompt kind into the integer code used elsewhere, for instance by
 * MvmIqmInputListener.getPromptType.
 */
package com.mathworks.matlabserver.worker.service.eval.impl13b;

import com.mathworks.mvm.eventmgr.prompt.InputRequester;

public class MvmUtils {

    public static int getPromptTypeAsInt(InputRequester prompt) {
        int type;
        // INCOMPLETE_BLOCK_PROMPT and NO_PROMPT share code 4. INPUT_PROMPT is 3 and
        // KEYBOARD_PROMPT is 2. Any value not listed falls back to 0, the same code as
        // BASE_PROMPT.
        switch (prompt) {
            case BASE_PROMPT:
                type = 0;
                break;
            case DEBUG_PROMPT:
                type = 1;
                break;
            case INPUT_PROMPT:
                type = 3;
                break;
            case KEYBOARD_PROMPT:
                type = 2;
                break;
            case INCOMPLETE_BLOCK_PROMPT:
                type = 4;
                break;
            case NO_PROMPT:
                type = 4;
                break;
            default:
                type = 0;
                break;
        }
        return type;
    }

}
