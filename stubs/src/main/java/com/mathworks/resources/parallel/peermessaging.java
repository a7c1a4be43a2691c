/*
 * Stand-in for the host's generated message catalog "parallel:peermessaging": one nested class per message id
 * that the code uses, each taking the message's arguments.
 */
package com.mathworks.resources.parallel;

import com.mathworks.resource_core.BaseMsgID;

public final class peermessaging {

    private static final String CATALOG = "parallel:peermessaging";

    private peermessaging() {
    }

    public static final class BroadcastRequestNotSent extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public BroadcastRequestNotSent() {
            super(CATALOG, "BroadcastRequestNotSent");
        }
    }

    public static final class ClientTransferInterrupted extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public ClientTransferInterrupted() {
            super(CATALOG, "ClientTransferInterrupted");
        }
    }

    public static final class CommunicationFailed extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CommunicationFailed(final String arg0) {
            super(CATALOG, "CommunicationFailed", arg0);
        }
    }

    public static final class ExecutorFailed extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public ExecutorFailed(final String arg0) {
            super(CATALOG, "ExecutorFailed", arg0);
        }
    }

    public static final class LabTransferInterrupted extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public LabTransferInterrupted() {
            super(CATALOG, "LabTransferInterrupted");
        }
    }

    public static final class LostCommunication extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public LostCommunication(final String arg0, final String arg1) {
            super(CATALOG, "LostCommunication", arg0, arg1);
        }
    }

    public static final class NoEntryInAddressBook extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public NoEntryInAddressBook(final String arg0) {
            super(CATALOG, "NoEntryInAddressBook", arg0);
        }
    }

    public static final class NotContactable extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public NotContactable(final String arg0) {
            super(CATALOG, "NotContactable", arg0);
        }
    }

    public static final class ReadFailed extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public ReadFailed(final String arg0, final String arg1) {
            super(CATALOG, "ReadFailed", arg0, arg1);
        }
    }

    public static final class RemoteEndAlreadyHalted extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public RemoteEndAlreadyHalted() {
            super(CATALOG, "RemoteEndAlreadyHalted");
        }
    }

    public static final class SessionDestroyed extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public SessionDestroyed() {
            super(CATALOG, "SessionDestroyed");
        }
    }

    public static final class TransferCancelled extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public TransferCancelled() {
            super(CATALOG, "TransferCancelled");
        }
    }

    public static final class UnableToFindRoute extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UnableToFindRoute(final String arg0) {
            super(CATALOG, "UnableToFindRoute", arg0);
        }
    }

    public static final class UnexpectedRoutingFailure extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UnexpectedRoutingFailure() {
            super(CATALOG, "UnexpectedRoutingFailure");
        }
    }

    public static final class UnexpectedTransferError extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UnexpectedTransferError(final String arg0, final String arg1) {
            super(CATALOG, "UnexpectedTransferError", arg0, arg1);
        }
    }

    public static final class WriteFailed extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public WriteFailed(final String arg0, final String arg1) {
            super(CATALOG, "WriteFailed", arg0, arg1);
        }
    }
}
