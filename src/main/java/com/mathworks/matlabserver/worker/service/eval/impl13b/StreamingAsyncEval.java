/*
 * Runs MATLAB commands received on the /eval/request channel asynchronously in the MVM and streams
 * their output back over the message service. The constructor builds two writers, stdout through a
 * coalescing publisher and stderr through MvmEventCoalescerNullImpl, then registers MVM event
 * listeners that attach once MATLAB is ready, then subscribes the eval handler. Each request is
 * submitted to the MVM executor with those shared writers; a daemon pool waits for it to finish,
 * then flushes both writers and publishes a success or failure completion message.
 * clearCommandWindow empties both writers and tells clients to clear.
 */
package com.mathworks.matlabserver.worker.service.eval.impl13b;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.JdkFutureAdapters;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.jmi.typocorrection.TypoSuggestionEvent;
import com.mathworks.matlabserver.internalservices.file.OpenFileResponseMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.AsyncEval;
import com.mathworks.matlabserver.worker_config_management.MatlabServerConfigBean;
import com.mathworks.matlabserver.worker_config_management.MatlabServerConfigFactory;
import com.mathworks.matlabserver.workercommon.client.ClientContext;
import com.mathworks.matlabserver.workercommon.client.ClientContextInfo;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.eventmgr.EventMgr;
import com.mathworks.mvm.eventmgr.SinkTextEvent;
import com.mathworks.mvm.eventmgr.prompt.IqmInputRequestEvent;
import com.mathworks.mvm.exec.MatlabEvalRequest;
import com.mathworks.services.SystemServices;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Logger;

/**
 * Async MVM eval which streams output to clients via the {@link MessageService}
 * 
 */
public class StreamingAsyncEval implements AsyncEval {

    private final static Logger logger = Logger
            .getLogger(StreamingAsyncEval.class.getName());

    /**
     * The fixed payload published with every clear notification.
     */
    private static final String CLEAR_COMMAND_WINDOW_MESSAGE = "clear";

    /**
     * Shared by the writers' coalescers, the MVM listeners and the subscription; all output and
     * notifications go out through it.
     */
    private final MessageService messageService;

    /**
     * Shared across every eval, so output of different evals lands on the same channels, and clear
     * or publishNow act on whatever any eval has buffered.
     */
    private final MvmAsyncWriter evalWriter;
    private final MvmAsyncWriter errWriter;

    public StreamingAsyncEval(MessageService messageService) {
        this.messageService = messageService;

        // Only stdout goes through the coalescing implementation. stderr uses a different
        // implementation on its own channel.
        MvmEventCoalescer stdOutCoalescer = new MvmEventCoalescerImpl(
                messageService, "/eval/response/output", 10, 1000, 10000);
        MvmEventCoalescer stdErrCoalescer = new MvmEventCoalescerNullImpl(
                messageService, "/eval/response/error");

        // Each writer wraps its coalescer; output the MVM writes reaches a channel only through
        // these.
        this.evalWriter = new MvmAsyncWriter(stdOutCoalescer);
        this.errWriter = new MvmAsyncWriter(stdErrCoalescer);

        // Register event listeners
        registerHooksWithMvm(messageService);
        // Subscribing last means a request arriving at once already finds both writers assigned.
        registerSubscriptionsWithMessageService(messageService);
    }

    @Override
    public void clearCommandWindow() {
        logger.info("Notifying command window to clear");

        // clear buffered stdout/stderr
        evalWriter.clear();
        errWriter.clear();

        // Buffered output is dropped before the clear is published, so text from before the clear
        // does not arrive after it.
        messageService.publish("/eval/response/commandwindow/clear",
                CLEAR_COMMAND_WINDOW_MESSAGE);
    }

    @Override
    public void openFileInEditor(OpenFileResponseMessageDO openFileResponse) {
        logger.info("Notifying editor to open file:\n" + openFileResponse);
        // Publishes the whole response object on the editor channel; nothing in it is read here.
        messageService.publish("/eval/response/editor/openfile",
                openFileResponse);
    }

    private void registerHooksWithMvm(final MessageService messageService) {
        // The callback is registered now but runs only once MATLAB reports ready, which may be
        // after the constructor has returned.
        MatlabMCR mcr = MatlabMCRFactory.getForCurrentMCR();
        // Listeners are added only once MATLAB is ready. Each construction adds a new set of
        // listeners.
        mcr.whenMatlabReady(new Runnable() {
            public void run() {
                // Turns on the sink text events that the last listener below receives.
                SystemServices.enableSinkTextEventPublishing();

                // Each listener publishes through the same message service: input requests, typo
                // suggestions and sink text each get their own listener class.
                EventMgr eventMgr = MvmFactory.getCurrentMVM().getEventMgr();
                eventMgr.addMvmListener(new MvmIqmInputAsyncListener(
                        messageService), IqmInputRequestEvent.class);
                eventMgr.addMvmListener(new MvmSuggestAsyncListener(
                        messageService), TypoSuggestionEvent.class);
                eventMgr.addMvmListener(
                        new MvmSinkTextAsyncListener(messageService),
                        SinkTextEvent.class);
            }
        });
    }

    private void registerSubscriptionsWithMessageService(MessageService messageService) {
        // Only one channel is served; the subscription object owns the thread pool, so each
        // StreamingAsyncEval creates one pool.
        subscribeToMessageService(messageService, "/eval/request", new AuthoringEvalSubscription());
    }

    /**
     * Convenience method for registering {@link Subscriber} with a {@link MessageService}
     * 
     * @param messageService to use
     * @param channel to receive messages for
     * @param subscriber that receives the messages
     */
    private void subscribeToMessageService(MessageService messageService,
            String channel, Subscriber subscriber) {
        messageService.subscribe(channel, subscriber);
        // Logged after subscribing, so the line means the subscribe call has returned.
        logger.info(subscriber.getClass().getName() + " subscribed to "
                + channel);
    }

    /**
     * {@link Subscriber} which consumes authoring eval requests and notifies the client about completion
     *
     */
    private class AuthoringEvalSubscription implements Subscriber {

        /**
         * One of these two texts is published on the completion channel for every eval, after its
         * buffered output.
         */
        private static final String EVAL_COMPLETION_MESSAGE_SUCCESS = "Done: success";
        private static final String EVAL_COMPLETION_MESSAGE_FAILURE = "Done: failure";

        /* Thread pool size used when no server configuration is available */
        private static final int DEFAULT_THREAD_POOL_COUNT = 10;
        /**
         * Daemon threads, so the pool never keeps the JVM alive on its own.
         */
        private final ExecutorService executorService;

        /**
         * Creates the daemon thread pool used to wait for evals and publish
         * completion messages
         */
        public AuthoringEvalSubscription() {
            // Read once when the subscription is built, so a later configuration change does not
            // resize the pool.
            MatlabServerConfigBean config = MatlabServerConfigFactory.getConfig();
            // Falls back to 10 threads without a configuration. listenInPoolThread ties up one
            // pool thread per eval while it waits, so at most that many evals are watched at once.
            // The rest, and their callbacks, queue until a thread is free.
            executorService = Executors.newFixedThreadPool(config != null ? config.getCompletionMessageThreadPoolSize() : DEFAULT_THREAD_POOL_COUNT,
                    new ThreadFactoryBuilder().setDaemon(true).setNameFormat("AuthoringEvalSubscription-%d").build());
        }

        /**
         * Returns as soon as the eval is submitted; its completion is reported later from the
         * pool.
         */
        @Override
        public void handle(Message evalRequest) {
            // The payload must be a String; any other type fails here with a ClassCastException.
            String command = (String) evalRequest.getData();

            // A new context for each request, with the streaming flag as the only field set.
            ClientContextInfo clientContext = new ClientContextInfo();
            clientContext.setClientUsingStreamingEval(true);
            logger.info("Updating current client context: " + clientContext);
            // Stored before the request is submitted, so the context is in place while the eval is
            // queued and run.
            ClientContext.setCurrentClientContext(clientContext);

            // The same two writers serve every request, so all evals publish to the same output
            // channels.
            MatlabEvalRequest request = new MatlabEvalRequest(command, evalWriter, errWriter);
            request.setExternal(true);
            request.setSuppressDebugControlOutput(true);
            logger.info("Submitting request to MVM  on thread " + Thread.currentThread().getId() + ": " + command);

            MVM mvm = MvmFactory.getCurrentMVM();
            // submit returns at once; the command runs on the MVM's executor, so this method does
            // not wait for it.
            Future evalFuture = mvm.getExecutor().submit(request);

            // Adapts the plain Future by blocking a pool thread on it until the eval ends, which
            // is what lets the callback below fire.
            ListenableFuture listenableEvalFuture = JdkFutureAdapters.listenInPoolThread(evalFuture, executorService);

            // Whether the eval succeeds or fails, the callback flushes the writers and sends
            // exactly one completion message, so the client always learns that the eval has ended.
            Futures.addCallback(listenableEvalFuture, new FutureCallback() {
                public void onSuccess(Object result) {
                    logger.info("Eval completed successfully with result: " + result);
                    cleanupAndNotifyClientOfCompletion(EVAL_COMPLETION_MESSAGE_SUCCESS);
                }

                public void onFailure(Throwable t) {
                    logger.warning("Error while waiting for eval to finish: " + t);
                    cleanupAndNotifyClientOfCompletion(EVAL_COMPLETION_MESSAGE_FAILURE);
                }
            }, executorService);
        }

        /**
         * The context is cleared on the pool thread that runs the callback, not on the thread that
         * set it in handle().
         */
        private void cleanupAndNotifyClientOfCompletion(String message) {
            ClientContext.clearCurrentClientContext();
            logger.info("Publishing any buffered data since eval completed");
            // Buffered output is published before the completion message, so the client does not
            // get output after "Done".
            evalWriter.publishNow();
            errWriter.publishNow();
            // Example: a command that prints text and then fails ends with that text flushed first
            // and then "Done: failure" on this channel.
            messageService.publish("/eval/response/completion", message);
        }
    }
}
