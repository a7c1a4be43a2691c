/*
 * Stand-in for the host's generated message catalog "parallel:job": one nested class per message id
 * that the code uses, each taking the message's arguments.
 */
package com.mathworks.resources.parallel;

import com.mathworks.resource_core.BaseMsgID;

public final class job {

    private static final String CATALOG = "parallel:job";

    private job() {
    }

    public static final class SmpdLaunchAndReadFailed extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public SmpdLaunchAndReadFailed() {
            super(CATALOG, "SmpdLaunchAndReadFailed");
        }
    }

    public static final class SmpdLaunchFailed extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public SmpdLaunchFailed() {
            super(CATALOG, "SmpdLaunchFailed");
        }
    }

    public static final class SmpdLaunchTimeout extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public SmpdLaunchTimeout() {
            super(CATALOG, "SmpdLaunchTimeout");
        }
    }
}
