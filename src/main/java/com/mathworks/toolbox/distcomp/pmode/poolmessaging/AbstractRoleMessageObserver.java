/*
 * Supplies empty default handlers for the abort and expected-returns callbacks, so a
 * RoleMessageObserver implementation overrides only the callbacks it needs.
 */
package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import java.util.List;

public abstract class AbstractRoleMessageObserver implements RoleMessageObserver {
    @Override
    public void aborted(long timestamp, ProcessInstance abortedInstance) {
    }

    @Override
    public void expectReturnsFrom(long timestamp, List<ProcessInstance> instances) {
    }
}
