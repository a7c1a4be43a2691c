package com.mathworks.addons;

/**
 * Enum to represent the types of messages sent to the view client from MATLAB (server).
 */
public enum MatlabToAddonsViewClientMessageType {
    /**
     * Each constant overrides toString, and that string is what MatlabToAddonsViewClientMessage
     * sends as its type, so renaming one changes what view clients receive.
     */
    INSTALLED_ADD_ONS() {
        @Override
        public String toString() {
            return "installedAddOns";
        }
    },
    RENDER_DETAIL() {
        @Override
        public String toString() {
            return "renderDetail";
        }
    },
    LOGGED_IN() {
        @Override
        public String toString() {
            return "loggedIn";
        }
    },
    LOGGED_OUT() {
        @Override
        public String toString() {
            return "loggedOut";
        }
    },
    AVAILABLE_FEATURES() {
        @Override
        public String toString() {
            return "availableFeatures";
        }
    }
}
