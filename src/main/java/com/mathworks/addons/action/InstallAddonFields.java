/*
 * Keys of the install event map. Each constant's toString gives the exact key, so
 * ADD_ON_TYPE.toString() looks up "addOnType" rather than the constant name.
 */
package com.mathworks.addons.action;

enum InstallAddonFields {
    ADD_ON_TYPE {
        public String toString() {
            return "addOnType";
        }
    },
    BASECODE {
        public String toString() {
            return "basecode";
        }
    },
    URL {
        public String toString() {
            return "url";
        }
    },
    LOGIN_REQUIRED {
        public String toString() {
            return "loginRequired";
        }
    },
    TRIAL {
        public String toString() {
            return "trial";
        }
    },
    ENTITLEMENT_ID {
        public String toString() {
            return "entitlementId";
        }
    };

    private InstallAddonFields() {
    }
}
