/*
 * Builds immutable topology-change commands in two forms: a source instance has established
 * communication with a set of targets, or communication was lost with instances drawn from a set
 * of targets, with no source. The two static builders are the only way to create one, and each
 * fixes the type, the source and a private copy of the targets.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

class TopologyMessage extends MCommand {
    
    private static final long serialVersionUID = -8864232789236415203L;

    private final TopologyChangeType fType;

    private final Instance fSource;

    /*
     * For the LOST_COMMUNICATION type, this is the universe from which the
     * affected instances may be found, and the source instance is null.
     */
    private final Collection<Instance> fTargets;

    private TopologyMessage(Collection<Instance> targets, Instance source,
            TopologyChangeType connectionType) {
        this.fType = connectionType;
        // Copying before wrapping keeps later changes to the caller's collection out of this
        // message.
        this.fTargets = Collections
                .unmodifiableList(new ArrayList<>(targets));
        this.fSource = source;
    }

    static TopologyMessage buildConnectionEstablished(
            Collection<Instance> targets, Instance source) {
        return new TopologyMessage(targets, source,
                TopologyChangeType.ESTABLISHED_COMMUNICATION);
    }

    static TopologyMessage buildConnectionLost(Collection<Instance> targets) {
        return new TopologyMessage(targets, null,
                TopologyChangeType.LOST_COMMUNICATION);
    }

    TopologyChangeType getType() {
        return this.fType;
    }

    @Override
    public String toString() {
        return "[TopologyMessage: " + fSource + " " + fType + " " + fTargets
                + "]";
    }

    Instance getSource() {
        // Only established messages have a source; lost-communication messages store null here.
        assert this.fType == TopologyChangeType.ESTABLISHED_COMMUNICATION;
        return this.fSource;
    }

    Collection<Instance> getTargets() {
        // Hands out a fresh mutable copy, leaving the stored list untouched.
        return new ArrayList<>(this.fTargets);
    }
}
