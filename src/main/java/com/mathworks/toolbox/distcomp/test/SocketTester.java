package com.mathworks.toolbox.distcomp.test;

import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * This utility tests socket communication between two computers by either
 * running a socket listener or opening a socket to a socket listener on
 * another computer.
 */
public class SocketTester {
    /**
     * This charset is used for both console input and output, so typed host names pass through
     * unchanged.
     */
    private static final Charset ENCODING = Charset.forName("UTF-8");

    private static final String ANSWER_YES = "yes";
    private static final String ANSWER_NO = "no";
    private static final String START_SOCKET_LISTENER_QUESTION = "Do you want to start a socket listener on this computer? (yes/no)";
    private static final String OPEN_SOCKET_QUESTION = "Do you want to connect to a socket listener on another computer? (yes/no)";
    private static final String SOCKET_LISTENER_HOST_PROMPT = "Enter the hostname or IP address by which this computer is known on your network.";
    private static final String SOCKET_LISTENER_PORT_PROMPT = "Enter the port on which you want to start a socket listener on this computer.";
    private static final String SOCKET_DESTINATION_HOST_PROMPT = "Enter the hostname or IP address of the computer to which you want to connect.";
    private static final String SOCKET_DESTINATION_PORT_PROMPT = "Enter the port on the computer to which you want to connect.";

    private SocketTester() {
        // Prevent instantiation as this class is only intended to be run from the command line
    }

    /**
     * Run a socket listener on this computer in the current thread.
     * @param listenerHost the hostname at which other machines can find this
     *   machine on the network
     * @param listenerPort the port on which to open the socket
     */
    public static void startSocketListener(String listenerHost, int listenerPort) {
        try {
            ServerSocket serverSocket = new ServerSocket();
            // Binding to the entered host limits the listener to that address. A name that cannot
            // be resolved makes bind throw, which is reported below.
            serverSocket.bind(new InetSocketAddress(listenerHost, listenerPort));
            // Blocks until one connection arrives. Only that first connection is accepted, and
            // then the method returns.
            Socket socket = serverSocket.accept();
            System.out.println();
            System.out.println("Successfully received a TCP connection from the computer with IP address " + socket.getInetAddress().getHostAddress() + ".");
            System.out.println();
        } catch (IOException e) {
            new ErrorPrinterImpl().printError(e);
        }
    }

    /**
     * Attempt to open a socket to a listener on another computer. Verify the
     * success and print an appropriate success or error message.
     * @param destinationHost the hostname or IP address of the socket listener
     * @param destinationPort the port on which the socket listener is running
     */
    public static void openSocket(String destinationHost, int destinationPort) {
        try {
            // The constructor connects immediately, so returning normally means the TCP connection
            // was made. The socket is not used further.
            new Socket(destinationHost, destinationPort);
            System.out.println();
            System.out.println("Successfully opened a TCP socket to host " +
                destinationHost + " at port " + destinationPort + ".");
            System.out.println();
        } catch (IOException e) {
            new ErrorPrinterImpl().printError(e);
        }
    }

    /**
     * Prompt the user to start a socket listener on this computer the current
     * machine or open a socket to another computer. Specify the
     * hostname/IP address/port. Wait for an established connection or try to
     * open a connection to the other computer/port.
     * @param args command line arguments (ignored)
     */
    public static void main(String[] args) {
        // Set the output stream to support the distributed computing toolbox character encoding
        try {
            // Wraps standard output so prompts are encoded as UTF-8 regardless of the platform
            // default.
            System.setOut(new PrintStream(System.out, false, ENCODING.name()));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is required on every Java platform, so this is not expected.
            throw new IllegalStateException(e);
        }

        System.out.println("\nThis program allows you to test communication between two computers.\n"
            + "You can either start a socket listener on this computer or connect to\n"
            + "a socket listener running on another computer.\n");
        try {
            // Closing this reader also closes System.in, so no console input can be read after
            // this block.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, ENCODING))) {
                boolean doStartSocketListener = isAnswerYes(reader, START_SOCKET_LISTENER_QUESTION);
                System.out.println();
                if (doStartSocketListener) {
                    final String localHostname = InetAddress.getLocalHost().getHostName();
                    System.out.print(SOCKET_LISTENER_HOST_PROMPT + "\n[" + localHostname + "]  ");
                    final String userEnteredHostName = readHost(reader);
                    // A blank entry means the local hostname shown in brackets is used.
                    final String defaultToUseHostName = userEnteredHostName.equals("") ? localHostname
                                                                                       : userEnteredHostName;
                    System.out.println();

                    System.out.println(SOCKET_LISTENER_PORT_PROMPT);
                    // The port has no default. Blank input fails parsing in readIntFromUser.
                    final int defaultToUsePort = readPort(reader);

                    System.out.println();
                    System.out.println("Waiting for a TCP connection on host "
                        + defaultToUseHostName + " at port "
                        + defaultToUsePort + ".");
                    System.out.println();

                    startSocketListener(defaultToUseHostName, defaultToUsePort);
                } else {
                    // Answering no to both questions ends the program without opening anything.
                    final boolean doOpenSocket = isAnswerYes(reader, OPEN_SOCKET_QUESTION);
                    if (doOpenSocket) {
                        System.out.println();
                        System.out.println(SOCKET_DESTINATION_HOST_PROMPT);
                        // A blank destination host is passed through unchanged, and an empty host
                        // name resolves to the loopback address.
                        final String destinationHost = readHost(reader);
                        System.out.println();
                        System.out.println(SOCKET_DESTINATION_PORT_PROMPT);
                        final int destinationPort = readPort(reader);
                        System.out.println();

                        openSocket(destinationHost, destinationPort);
                    }
                }
            }
        } catch (IOException e) {
            new ErrorPrinterImpl().printError(e);
        }
    }

    /**
     * Prompt the user with a question to which the answer must be yes or no.
     * @param reader reader to use to read from the user
     * @param question prompt to question to ask to the user
     * @return true if the user answers yes; false if the user answers no
     * @throws IOException if a fatal error communicating with the user occurs
     */
    private static boolean isAnswerYes(BufferedReader reader,
                                       String question) throws IOException {
        // Get explicit yes or no answer from user
        while (true) {
            System.out.println(question);
            final String line = reader.readLine();
            if (line == null) {
                throw new IOException("End of input reached before an answer was given.");
            }
            final String answer = line.trim();
            // Case is ignored, so "YES" and "No" are accepted. Any other answer, including blank,
            // prompts again.
            if (answer.equalsIgnoreCase("yes")) {
                return true;
            } else if (answer.equalsIgnoreCase("no")) {
                return false;
            } else {
                System.out.println("Please answer yes or no.");
            }
        }
    }

    /**
     * Read a host name or IP address from the user.
     * @param reader a reader to use to read from the user
     * @return the host name specified by reading from the user.
     * @throws IOException if a fatal error communicating with the user occurs
     */
    private static String readHost(BufferedReader reader) throws IOException {
        final String userEnteredHostName = readWordFromUser(reader);
        // Blank input is returned unchanged so the caller can apply a default.
        if (userEnteredHostName.equals("")) {
            return userEnteredHostName;
        }
        try {
            // No true way to verify the hostname is valid, but check if it is
            // at least a syntactically valid URL
            new URL("http://" + userEnteredHostName);
        } catch (MalformedURLException e) {
            throw new IOException("Invalid host provided: " + userEnteredHostName);
        }

        return userEnteredHostName;
    }

    /**
     * Ask for and obtain a valid port to use from the user.
     * @param reader reader to use to read from the user
     * @return a port number read from the user
     * @throws IOException if a fatal error communicating with the user occurs
     */
    private static int readPort(BufferedReader reader) throws IOException {
        final int port = readIntFromUser(reader);
        // Port 0 is excluded along with out-of-range values. Either way the IOException ends main.
        if (port < 1 || port > 65535) {
            throw new IOException("Port was not between 1 and 65535.");
        }
        return port;
    }

    /**
     * Read a single word from the user.
     * @param reader reader to use to read from the user
     * @return the word that the user entered, never null
     * @throws IOException if a fatal error communicating with the user occurs
     */
    private static String readWordFromUser(BufferedReader reader) throws IOException {
        String answer = reader.readLine();
        // End of input is treated as a blank answer, so callers never see null.
        if (answer == null) {
            answer = "";
        }
        return answer.trim();
    }

    /**
     * Read a single integer from the user.
     * @param reader reader to use to read from the user
     * @return the integer that the user entered
     * @throws IOException if a fatal error communicating with the user occurs
     */
    private static int readIntFromUser(BufferedReader reader) throws IOException {
        final String word = readWordFromUser(reader);
        // Blank or non-numeric input throws NumberFormatException. It is unchecked and is not
        // caught by the IOException handler in main.
        return Integer.parseInt(word);
    }
}
