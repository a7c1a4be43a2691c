/*
 * Lists the stages of a profile validation run, each with a localized label for display. Every
 * constant overrides the abstract getDisplayString to look up its own key in the shared profile
 * resource bundle, so a new stage needs both a constant with that override and a matching key in
 * the bundle.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import java.util.ResourceBundle;

/**
 * Enumeration of the possible validation stages.
 */
public enum ValidationStage {

    PARCLUSTER {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStage.ParCluster");
        }
    },
    INDEPENDENT_JOB {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStage.IndependentJob");
        }
    },
    COMMUNICATING_SPMD_JOB {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStage.CommunicatingSpmdJob");
        }
    },
    COMMUNICATING_POOL_JOB {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStage.CommunicatingPoolJob");
        }
    },
    MATLABPOOL {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStage.ParallelPool");
        }
    };

    public abstract String getDisplayString();

    /**
     * Declared after the constants, which works because it is read only inside getDisplayString,
     * never while the constants are built; a missing key makes that lookup throw
     * MissingResourceException.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle(
            "com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
}
