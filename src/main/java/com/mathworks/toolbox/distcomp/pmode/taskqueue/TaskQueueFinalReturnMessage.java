/*
 * Combines FinalReturnMessage with TaskQueueReturnMessage into one type, adding no members.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;

interface TaskQueueFinalReturnMessage extends FinalReturnMessage, TaskQueueReturnMessage {
}
