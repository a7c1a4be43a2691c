/*
 * Stand-in for the host's generated message catalog "parallel:cluster:webservices": one nested class per message id
 * that the code uses, each taking the message's arguments.
 */
package com.mathworks.resources.parallel.cluster;

import com.mathworks.resource_core.BaseMsgID;

public final class webservices {

    private static final String CATALOG = "parallel:cluster:webservices";

    private webservices() {
    }

    public static final class AuthFailure extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public AuthFailure() {
            super(CATALOG, "AuthFailure");
        }
    }

    public static final class ClientError extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public ClientError() {
            super(CATALOG, "ClientError");
        }
    }

    public static final class ClusterNotFound extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public ClusterNotFound() {
            super(CATALOG, "ClusterNotFound");
        }
    }

    public static final class LoginNotSupported extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public LoginNotSupported() {
            super(CATALOG, "LoginNotSupported");
        }
    }

    public static final class ProxyFailure extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public ProxyFailure() {
            super(CATALOG, "ProxyFailure");
        }
    }

    public static final class ServiceError extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public ServiceError(final String arg0) {
            super(CATALOG, "ServiceError", arg0);
        }
    }

    public static final class ServiceNotFound extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public ServiceNotFound() {
            super(CATALOG, "ServiceNotFound");
        }
    }

    public static final class ServiceUnavailable extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public ServiceUnavailable() {
            super(CATALOG, "ServiceUnavailable");
        }
    }

    public static final class UnexpectedException extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UnexpectedException(final String arg0) {
            super(CATALOG, "UnexpectedException", arg0);
        }
    }

    public static final class UnknownFailureType extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UnknownFailureType(final String arg0, final String arg1) {
            super(CATALOG, "UnknownFailureType", arg0, arg1);
        }
    }

    public static final class UnknownHost extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UnknownHost(final String arg0) {
            super(CATALOG, "UnknownHost", arg0);
        }
    }

    public static final class ValidationDidNotComplete extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public ValidationDidNotComplete() {
            super(CATALOG, "ValidationDidNotComplete");
        }
    }
}
