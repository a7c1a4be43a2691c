/*
 * Stand-in for the worker program that joins a parallel pool as a lab: what the worker's start-up
 * code does with the client's connect info. It connects to the client, runs the lab session
 * until the client ends it, and keeps the lab's attached files in a folder of its own.
 */
package host;

import com.mathworks.toolbox.distcomp.pmode.SessionEndedEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionFactory;
import com.mathworks.toolbox.distcomp.pmode.SessionListener;
import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.pmode.SessionServicesFactoryImpl;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ConnectionManager;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

public final class PoolWorker {
    private PoolWorker() {
    }

    /**
     * args: the file holding the client's connect info, this lab's index, the number of labs,
     * and the folder under which each lab keeps its attached files (lab1, lab2, ...).
     */
    public static void main(final String[] args) throws Exception {
        final ConnectInfo connectInfo;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(args[0]))) {
            connectInfo = (ConnectInfo) in.readObject();
        }
        final int labIndex = Integer.parseInt(args[1]);
        MatlabRefStore.initMatlabRef();
        final ProcessInstance client = ProcessInstance.getClientInstance();
        final ConnectionManager.Connector connector = ConnectionManager.buildLabConnManager(
            labIndex, Integer.parseInt(args[2]), 3, "localhost", connectInfo, client);
        final Connection connection = connector.activelyConnectTo(client);
        final SessionService session = SessionFactory.createLabSession(new SessionServicesFactoryImpl(null),
            Collections.singletonList(connection), labIndex, connection.getRemoteInstance());
        final File attachedFiles = new File(args[3], "lab" + labIndex).getAbsoluteFile();
        session.getFileDependenciesAssistant().setDependencyDir(attachedFiles);
        // The folder shows the client that this lab is ready for attached files.
        attachedFiles.mkdirs();
        final CountDownLatch ended = new CountDownLatch(1);
        session.addSessionListener(endListener("lab", ended));
        ended.await();
        System.exit(0);
    }

    /**
     * Tells how the session ended and counts the latch down.
     */
    static SessionListener endListener(final String name, final CountDownLatch ended) {
        return new SessionListener() {
            @Override
            public void sessionClosed(final SessionEndedEvent event) {
                System.out.println(name + ": session closed");
                ended.countDown();
            }

            @Override
            public void sessionErrored(final SessionEndedEvent event) {
                System.out.println(name + ": session ended with an error: " + event.getSessionInfo().getError());
                ended.countDown();
            }

            @Override
            public void sessionChangedSize(final SessionEvent event) {
            }

            @Override
            public void sessionChangedIdleTimeout(final SessionEvent event) {
            }

            @Override
            public void sessionChangedRestartOnClusterChange(final SessionEvent event) {
            }

            @Override
            public void sessionBusy(final SessionEvent event) {
            }

            @Override
            public void sessionIdle(final SessionEvent event) {
            }
        };
    }
}
