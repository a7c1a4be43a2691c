/*
 * Lists the outcomes a validation stage or run can report, from not run through running to passed,
 * failed, skipped or stopped. Each constant overrides the abstract getDisplayString to fetch its
 * own key from the shared profile resource bundle, so a new status needs a constant with that
 * override plus a matching bundle entry.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import java.util.ResourceBundle;

/**
 * Enumeration of the possible validation statuses.
 */
public enum ValidationStatus {

    NOT_RUN {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStatus.NotRun");
        }
    },
    RUNNING {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStatus.Running");
        }
    },
    PASSED {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStatus.Passed");
        }
    },
    FAILED {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStatus.Failed");
        }
    },
    SKIPPED {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStatus.Skipped");
        }
    },
    STOPPED {
        @Override
        public String getDisplayString() {
            return sRes.getString("ValidationPanel.ValidationStatus.Stopped");
        }

    };

    public abstract String getDisplayString();

    /**
     * Loaded once when the enum class initializes, after the constants, which is fine since only
     * getDisplayString reads it.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle(
            "com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
}
