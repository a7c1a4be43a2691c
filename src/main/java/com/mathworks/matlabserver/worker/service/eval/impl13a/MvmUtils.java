/*
 * Maps each MVM prompt kind to the integer code placed on responses: base gives 0, debug 1,
 * keyboard 2, input 3, and both incomplete-block and no-prompt give 4.
 */
package com.mathworks.matlabserver.worker.service.eval.impl13a;

import com.mathworks.mvm.eventmgr.prompt.InputRequester;

public class MvmUtils {

    public static int getPromptTypeAsInt(InputRequester prompt) {
        int type;
        // A null prompt makes this enum switch throw NullPointerException; any unlisted kind falls
        // to 0.
        switch(prompt) {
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
