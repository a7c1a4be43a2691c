/*
 * Sends and receives text datagrams on a multicast group so hosts can check that multicast traffic
 * reaches between them. The constructor joins the group on one shared socket and creates two
 * single-thread daemon schedulers. startSendingThread sends "hostname : counter" every 5 s;
 * startListeningThread polls for a datagram every 100 ms and prints it. The listener uses the
 * shared static hostname to drop messages sent from its own host. The stop methods shut a
 * scheduler down, and the start methods replace a scheduler that was shut down.
 */
package com.mathworks.toolbox.distcomp.test;

import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 *
 * A utility to aid debugging by testing multicast messaging on an existing cluster.
 */
public class MulticastTester {

    private MulticastSocket fSocket;
    private InetAddress fGroup;
    private int fPort;
    /**
     * Starts true, so the first received message is printed whatever its source; the listener
     * clears it after that first print.
     */
    private boolean fKeepFromSelf = true;
    private Thread fListeningThread;
    private ScheduledExecutorService fSendingService;
    private ScheduledExecutorService fListeningService;
    private static String sHostname;

    private static final Charset CHARACTER_ENCODING = Charset.forName("UTF-16");

    /**
     * safe hostname, or unknown
     */
    static {
        try {
            sHostname = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            sHostname = "Unknown host";
        }
    }

    private static final String LISTENING_SERVICE_NAME = "Listening";
    private static final String SENDING_SERVICE_NAME = "Sending";

    /**
     * Each counter is reset to 0 by its start method and incremented only from that service's one
     * thread.
     */
    private int fSendCounter;
    private int fListenCounter;

    public MulticastTester(String group, int port) {

        try {
            fSendingService = createService(SENDING_SERVICE_NAME);
            fListeningService = createService(LISTENING_SERVICE_NAME);

            fGroup = InetAddress.getByName(group);
            fPort = port;
            fSocket = new MulticastSocket(fPort);
            fSocket.joinGroup(fGroup);
            fSocket.setTimeToLive(15);
            // receive blocks for at most 1 s and then throws SocketTimeoutException, which the
            // listening task ignores, so each listening run ends within about a second.
            fSocket.setSoTimeout(1000);

        } catch (Exception e) {
            // Any setup failure, such as an unknown group name or a port that cannot be bound, is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }


    }


    public String getHostName() {
        return sHostname;
    }

    public MulticastSocket getSocket() {
        return fSocket;
    }

    public InetAddress getGroup() {
        return fGroup;
    }

    public int getPort() {
        return fPort;
    }


    public void startListeningThread() {
        Runnable fListeningRunnable =
        new Runnable() {

            public void run()  {
                String message;
                try {
                    message = receiveString();
                    if(fKeepFromSelf || !isMessageFromThisHost(message)) {
                        System.out.println(fListenCounter++ + " : " + message);
                        fKeepFromSelf = false;
                    }
                } catch (SocketTimeoutException e) {
                    // NO OP
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        };

        fListenCounter = 0;

        // A shut-down executor rejects new tasks, so restarting after stopListeningThread needs a
        // fresh service.
        if(fListeningService.isShutdown()) {
            fListeningService = createService(LISTENING_SERVICE_NAME);
        }
        // With one thread, runs never overlap; a run waiting up to 1 s on the socket timeout
        // delays the next start.
        fListeningService.scheduleAtFixedRate(fListeningRunnable, 0, 100, TimeUnit.MILLISECONDS);
    }

    public void stopListeningThread() {
        stopServiceThread(fListeningService, LISTENING_SERVICE_NAME);
    }

    private static void stopServiceThread(final ScheduledExecutorService service,
                                          final String serviceName) {

        // A second stop on the same service does nothing, so stopping twice prints only once.
        if(!service.isShutdown()) {
            System.out.println(serviceName + " thread exiting");
            service.shutdown();
            try {
                service.awaitTermination(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Must've been interrupted somehow; just return
                return;
            } finally {
                if (!service.isShutdown()) {
                    service.shutdownNow();
                }
            }
        }
    }


    public void startSendingThread() {
        Runnable fSendingRunnable =
            new Runnable() {

                public void run()  {
                    try
                    {
                        // This "hostname : n" format is what isMessageFromThisHost splits; the
                        // first message sent ends in 0.
                        sendString(sHostname + " : " + fSendCounter++);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
        fSendCounter = 0;

        if(fSendingService.isShutdown()) {
            fSendingService = createService(SENDING_SERVICE_NAME);
        }
        fSendingService.scheduleAtFixedRate(fSendingRunnable, 0, 5000, TimeUnit.MILLISECONDS);
    }

    private static ScheduledExecutorService createService(final String directionName) {
        ThreadFactory threadFactory =
            NamedThreadFactory.createDaemonThreadFactory(
                MulticastTester.class.getSimpleName() + " " + directionName + "Service-",
                Logger.getLogger(MulticastTester.class.getName()));
        // Daemon threads from the factory do not keep the JVM alive, so main can return once the
        // stop methods have run.
        return Executors.newScheduledThreadPool(1, threadFactory);
    }

    public void stopSendingThread() {
        stopServiceThread(fSendingService, SENDING_SERVICE_NAME);
    }


    public void sendString(String string) throws IOException {
        // UTF-16 encoding writes a 2-byte byte-order mark and then 2 bytes per char, so "ab"
        // becomes 6 bytes.
        byte[] buffer = string.getBytes(CHARACTER_ENCODING);
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length, fGroup, fPort);
        fSocket.send(packet);
    }

    public String receiveString() throws IOException {
        // A datagram longer than 1000 bytes is cut to fit, and only the received length is
        // decoded.
        byte[] buffer = new byte[1000];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        fSocket.receive(packet);
        return new String(buffer, 0, packet.getLength(), CHARACTER_ENCODING);
    }

    /**
     * Inspect the passed message string to determine if it originates from
     * this same host (hint: useful for filtering echoing multicast messages)
     * @param message the received message
     * @return true if the message came from the current host
     */
    public boolean isMessageFromThisHost(String message) {
        // lastIndexOf splits at the final separator, the one before the counter. For example,
        // "node1 : 12" gives index 5 and the sender prefix "node1".
        int endofHostnameDelimiterPosition = message.lastIndexOf(" : ");
        // An index of -1 (no separator) or 0 (empty prefix) counts as not from this host.
        if(endofHostnameDelimiterPosition <= 0) {
            return false;
        } else {
            String possibleSenderHostname = message.substring(0, endofHostnameDelimiterPosition);
            return sHostname.equals(possibleSenderHostname);
        }
    }

    public static void main(String[] args) {

        String group = "239.1.1.1";
        if (args.length > 0) {
            group = args[0];
        }

        int port = 9999;
        if (args.length > 1) {
            // A port argument that is not a number throws NumberFormatException before any socket
            // is opened.
            port = Integer.parseInt(args[1]);
        }

        MulticastTester mt = new MulticastTester(group, port);
        mt.startListeningThread();
        mt.startSendingThread();
        // The sending and listening threads are daemons: run until the input ends or a line is
        // entered.
        try {
            System.in.read();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mt.stopSendingThread();
        mt.stopListeningThread();
    }

}
