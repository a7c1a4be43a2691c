/*
 * Lets a lab ask the client to evaluate a command string at its console. evalConsoleOutput wraps
 * the string in an MInteractiveEvalCommand and sends it through the lab's output group to the
 * client instance.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;

public class ClientImpl implements Client {
	
	private final RoleOutputGroup fOutGroup;
	
	public static ClientImpl create(ProcessInstance instance, RoleOutputGroup outGroup) {
		return new ClientImpl(instance, outGroup);
	}
	
	protected ClientImpl(ProcessInstance instance, RoleOutputGroup outGroup) {
		// The lab-only rule is checked only when assertions are enabled.
		assert(instance.getProcessType() == ProcessInstance.ProcessType.LAB);
		fOutGroup = outGroup;
	}
	
	public void evalConsoleOutput(String implCmdStr) {
		assert(implCmdStr != null) : "M command string must not be null.";
		
		final MInteractiveEvalCommand cmd = new MInteractiveEvalCommand(implCmdStr);
		
		fOutGroup.sendTo(ProcessInstance.getClientInstance(), cmd);
	}
}
