/*
 * Stand-in for the host's generated message catalog "parallel:lang:pool": one nested class per message id
 * that the code uses, each taking the message's arguments.
 */
package com.mathworks.resources.parallel.lang;

import com.mathworks.resource_core.BaseMsgID;

public final class pool {

    private static final String CATALOG = "parallel:lang:pool";

    private pool() {
    }

    public static final class PoolShutDownNoProfile extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public PoolShutDownNoProfile() {
            super(CATALOG, "PoolShutDownNoProfile");
        }
    }

    public static final class PoolShutDownWithProfile extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public PoolShutDownWithProfile(final String arg0) {
            super(CATALOG, "PoolShutDownWithProfile", arg0);
        }
    }

    public static final class PoolTimeout extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public PoolTimeout() {
            super(CATALOG, "PoolTimeout");
        }
    }
}
