/*
 * Connects a message service to native methods: the subscribers decode each incoming byte payload
 * as UTF-8 and pass it to the ServerProxy singleton. Some make that call directly on the thread
 * that delivers the message; others hand it to a MatlabWorker, which runs it on the MATLAB thread.
 * initialize sets the shared static service handle and charset, and both initializeSubscribers and
 * subscribe call it before registering anything. Boolean flags keep initialization and the fixed
 * topic set from repeating. publish sends UTF-8 bytes and can also append each message to a text
 * file.
 */
package com.mathworks.toolbox.slobserver.bridge;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.MessageServiceOpaque;
import com.mathworks.messageservice.Subscriber;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;

public final class ServerPubSub {

	/**
	 * Static initialize method
	 */
	public static void initialize() {
		// Once the flag is set, later calls keep the first service handle and return at once.
		if (!initialized) {
			UTF_8 = Charset.forName("UTF-8");
			msgServiceOpaque = MessageServiceFactory
				.getMessageServiceOpaque();
			initialized = true;
		}
	}

	/**
	 * Initialize the SDI subscribers
	 */
	public static void initializeSubscribers() {
		// The flag stops a second call from registering the same eight handlers again;
		// uninitializeSubscribers clears it so they can be registered again later.
		if (!sdiSubscribersInitialized) {
			initialize();
			msgServiceOpaque.subscribe("/sdi2/registerClient",
				registerClientSubscriber);
			msgServiceOpaque.subscribe("/sdi2/getObserversForSignal",
				getObserversForSignalSubscriber);
			msgServiceOpaque.subscribe("/sdi2/updateClientInfo",
				updateClientInfoSubscriber);
			msgServiceOpaque.subscribe("/sdi2/updateNumberAxes",
				updateNumberAxesSubscriber);
			msgServiceOpaque.subscribe("/sdi2/updateTimeScopeInfo",
				updateTimeScopeInfoSubscriber);
			msgServiceOpaque.subscribe("/sdi2/updateCursorInfo",
				updateCursorInfoSubscriber);
			msgServiceOpaque.subscribe("/sdi2/unregisterClient",
				unregisterClientSubscriber);
			msgServiceOpaque.subscribe("/sdi2/getStandardColors",
				getStandardColorsSubscriber);
			sdiSubscribersInitialized = true;
		}
	}


	/**
	 * Uninitialize the SDI subscribers
	 */
	public static void uninitializeSubscribers() {
		// Each unsubscribe names the same handler instance that was subscribed, so the topic and
		// handler pairs here must match those in initializeSubscribers.
		if (sdiSubscribersInitialized) {
			msgServiceOpaque.unsubscribe("/sdi2/registerClient",
				registerClientSubscriber);
			msgServiceOpaque.unsubscribe(
				"/sdi2/getObserversForSignal",
				getObserversForSignalSubscriber);
			msgServiceOpaque.unsubscribe("/sdi2/updateClientInfo",
				updateClientInfoSubscriber);
			msgServiceOpaque.unsubscribe("/sdi2/updateNumberAxes",
				updateNumberAxesSubscriber);
			msgServiceOpaque.unsubscribe(
				"/sdi2/updateTimeScopeInfo",
				updateTimeScopeInfoSubscriber);
			msgServiceOpaque.unsubscribe("/sdi2/updateCursorInfo",
				updateCursorInfoSubscriber);
			msgServiceOpaque.unsubscribe("/sdi2/unregisterClient",
				unregisterClientSubscriber);
			msgServiceOpaque.unsubscribe("/sdi2/getStandardColors",
				getStandardColorsSubscriber);
			sdiSubscribersInitialized = false;
		}
	}
	
	/**
	 * Does nothing until initialize has run, because the service handle is still null. fileName
	 * must not be null; an empty string skips file logging.
	 */
	public static void publish(String topic, String msg, String fileName) {
		if (msgServiceOpaque != null) {
			msgServiceOpaque.publish(topic, msg.getBytes(UTF_8));
			// For example, fileName "log" appends msg followed by a newline to log.txt in the
			// working directory.
			if (!fileName.isEmpty()) {
				writeDataToFile(msg, fileName);
			}
		}	
	}

    /**
     * Both shared handlers pass the channel name and payload to handleMultipleChannels; the flag
     * only decides whether that native call runs on the MATLAB thread or on the delivering thread.
     */
    public static void subscribe(String channel, boolean senderOnMLThread){
        initialize();
        if(senderOnMLThread){
            msgServiceOpaque.subscribe(channel, handleAllChannelMLThread);
        }
        else{
            msgServiceOpaque.subscribe(channel, handleAllChannelNonMLThread);
        }
    }

    /**
     * The caller must pass the same flag used in subscribe, since the flag picks which handler
     * instance is removed; a different flag targets the other handler.
     */
    public static void unsubscribe(String channel, boolean senderOnMLThread){
        if (initialized){
            if(senderOnMLThread)
                msgServiceOpaque.unsubscribe(channel, handleAllChannelMLThread);
            else
                msgServiceOpaque.unsubscribe(channel, handleAllChannelNonMLThread);
        }
    }

    /**
     * The file is reopened in append mode on each call, so it grows with every logged message; an
     * IOException is printed to stderr and not rethrown.
     */
    private static void writeDataToFile(String data, String fileName) {
		try {

			String filePathName = fileName + ".txt";
			BufferedWriter bw = new BufferedWriter(new FileWriter(filePathName,
				true));
			bw.write(data + "\n");

			bw.close();

		} catch (IOException e) {

			System.err.println("Caught IOException: " + e.getMessage());
		}

	}

	/**
	 * Calls the native method directly on the thread that delivered the message, with no
	 * MatlabWorker.
	 */
	private static Subscriber registerClientSubscriber = new Subscriber() {
		@Override
		public void handle(Message msg) {
			// call registerClient
			ServerProxy.getInstance().registerClient(
				new String((byte[]) msg.getData(), UTF_8));

		}

	};

	private static Subscriber getObserversForSignalSubscriber = new Subscriber() {
		@Override
		public void handle(Message msg) {
			// call getObserversForSignal on the MATLAB thread
			final String msgStr = new String((byte[]) msg.getData(),
				UTF_8);

			// Defers the native call to the MATLAB thread; the payload is decoded first into a
			// final local so the anonymous worker can capture it.
			new MatlabWorker() {
				@Override
				public Object runOnMatlabThread() throws Exception {
					ServerProxy.getInstance().getObserversForSignal(msgStr);
					return null;
				}

				// The worker returns null and has nothing to do on the AWT event thread
				// afterwards.
				@Override
				public void runOnAWTEventDispatchThread(Object o) {
				}
			}.start();
		}
	};

	private static Subscriber updateClientInfoSubscriber = new Subscriber() {
		@Override
		public void handle(Message msg) {
			// call updateClientInfo
			final String clientInfoStr = new String(
				(byte[]) msg.getData(), UTF_8);
			new MatlabWorker() {
				@Override
				public Object runOnMatlabThread() throws Exception {
					ServerProxy.getInstance()
						.updateClientInfo(clientInfoStr);
					return null;
				}

				@Override
				public void runOnAWTEventDispatchThread(Object o) {
				}
			}.start();

		}
	};

	private static Subscriber updateNumberAxesSubscriber = new Subscriber() {
		@Override
		public void handle(Message msg) {
			// call updateNumberAxes
			ServerProxy.getInstance().updateNumberAxes(
				new String((byte[]) msg.getData(), UTF_8));

		}
	};

	private static Subscriber updateTimeScopeInfoSubscriber = new Subscriber() {
		@Override
		public void handle(Message msg) {
			// call updateTimeScopeInfo
			final String clientInfoStr = new String(
				(byte[]) msg.getData(), UTF_8);
			new MatlabWorker() {
				@Override
				public Object runOnMatlabThread() throws Exception {
					ServerProxy.getInstance().updateTimeScopeInfo(
						clientInfoStr);
					return null;
				}

				@Override
				public void runOnAWTEventDispatchThread(Object o) {
				}
			}.start();

		}

	};

	private static Subscriber updateCursorInfoSubscriber = new Subscriber() {
		@Override
		public void handle(Message msg) {
			// call updateCursorInfo
			ServerProxy.getInstance().updateCursorInfo(
				new String((byte[]) msg.getData(), UTF_8));

		}
	};

	private static Subscriber unregisterClientSubscriber = new Subscriber() {
		@Override
		public void handle(Message msg) {
			// call unregisterClient
			ServerProxy.getInstance().unregisterClient(
				new String((byte[]) msg.getData(), UTF_8));

		}
	};

	private static Subscriber getStandardColorsSubscriber = new Subscriber() {
		@Override
		public void handle(Message msg) {
			// Only the channel name is passed on; the message payload is not read.
			String channel = msg.getChannel();

			ServerProxy.getInstance().getStandardColors(channel);
		}
	};

    /**
     * A single instance is shared by every channel subscribed with senderOnMLThread false; the
     * channel name tells the native side which source sent the message.
     */
    private static Subscriber handleAllChannelNonMLThread = new Subscriber() {
        @Override
        public void handle(Message msg) {
            final String messageStr = new String((byte[]) msg.getData(), UTF_8);
            String channel = msg.getChannel();

            ServerProxy.getInstance().handleMultipleChannels(channel, messageStr);
        }
    };

    private static Subscriber handleAllChannelMLThread = new Subscriber() {
        @Override
        public void handle(Message msg) {
            final String messageStr = new String((byte[]) msg.getData(), UTF_8);
            final String channelStr = msg.getChannel();
            // Both the channel and the payload are captured as finals before the worker starts, so
            // the MATLAB-thread call sees the values from this message.
            new MatlabWorker() {
                @Override
                public Object runOnMatlabThread() throws Exception {

                    ServerProxy.getInstance().handleMultipleChannels(channelStr, messageStr);
                    return null;
                }

                @Override
                public void runOnAWTEventDispatchThread(Object o) {
                }
            }.start();

        }
    };

	/**
	 * These statics are shared by all subscribers. UTF_8 stays null until initialize runs, and the
	 * handlers decode with it, so any handler registered through this class runs only after that
	 * call.
	 */
	private static boolean initialized = false;
	private static MessageServiceOpaque msgServiceOpaque = null;
	private static boolean sdiSubscribersInitialized = false;
	private static Charset UTF_8;
}
