/*
 * Supplies the key names for the fields of a URL query string. Each constant overrides toString so
 * that callers building a query get the camelCase key, for example CHANNEL_ID.toString() yields
 * "channelId", while name() and valueOf still use the upper-case constant names.
 */
package com.mathworks.addons;

/**
 * Enum to represent the various fields that can be a part of a query string in a URL.
 */
public enum QueryStringFieldName {
    CHANNEL_ID() {
        @Override
        public String toString() {
            return "channelId";
        }
    },

    PLATFORM() {
        @Override
        public String toString() {
            return "platform";
        }
    },

    LANGUAGE() {
        @Override
        public String toString() {
            return "language";
        }
    },

    RELEASE() {
        @Override
        public String toString() {
            return "release";
        }
    },
    USER() {
        @Override
        public String toString() {
            return "user";
        }
    },
    EMAIL_ADDRESS() {
        @Override
        public String toString() {
            return "emailAddress";
        }
    },
    TOKEN() {
        @Override
        public String toString() {
            return "token";
        }
    },
    VIEWER() {
        @Override
        public String toString() {
            return "viewer";
        }
    },
    ENTITLEMENT_ID() {
        @Override
        public String toString() {
            return "entitlementId";
        }
    },
    CONNECTION_URL() {
        @Override
        public String toString() {
            return "connectionUrl";
        }
    },
 LICENSE_MODE() {
        @Override
        public String toString() {
            return "licenseMode";
        }
    },
    REDIRECT_TARGET() {
        @Override
        public String toString() {
            return "redirectTarget";
        }
    },
    /**
     * This key is shortened to "docLanguage", so it cannot be derived from the constant name; the
     * method still overrides Enum.toString even without the annotation.
     */
    DOCUMENTATION_LANGUAGE {
        public String toString() {
            return "docLanguage";
        }
    }
}
