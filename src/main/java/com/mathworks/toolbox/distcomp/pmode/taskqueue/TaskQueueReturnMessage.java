/*
 * Combines ReturnMessage with TaskQueueMessage into one type, adding no members.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

interface TaskQueueReturnMessage extends ReturnMessage, TaskQueueMessage {
}
