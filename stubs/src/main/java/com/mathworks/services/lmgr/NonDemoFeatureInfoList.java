/*
 * Stand-in for the host's licence manager: the licensed (non-demo) features. There is no licence
 * server here, so the licence grants none.
 */
package com.mathworks.services.lmgr;

import java.util.Collection;
import java.util.Collections;

public final class NonDemoFeatureInfoList {
    public Collection<FeatureInfo> getData() {
        return Collections.emptyList();
    }
}
