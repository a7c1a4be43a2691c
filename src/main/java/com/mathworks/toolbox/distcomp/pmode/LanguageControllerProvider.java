package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.mapreduce.MapReduceAssistant;
import com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskQueue;

import java.util.concurrent.Future;

/**
 * This class is responsible for providing language controllers (ParforController and
 * SpmdController) and other services, in response to requests from the
 * session itself.
 */
public interface LanguageControllerProvider {

    /**
     * The controller may not be ready when this returns; Future.get() blocks until it is.
     */
    public Future<ParforController> createParforController();

    public boolean isSpmdSupported();

    /**
     * Gets the remote composite assistant object through which all communication with the remote
     * {@link Composite} happens. This method should throw {@link SessionDestroyedException} if the
     * underlying session is no longer valid.
     * 
     * @return the remote composite assistant
     * @throws SessionDestroyedException if the underlying session has been destroyed.
     */
    public RemoteCompositeAssistant getCompositeAssistant() throws SessionDestroyedException;

    /**
     * Asynchronous like createParforController; the Future completes once the spmd controller is
     * available.
     */
    public Future<SpmdController> createSpmdController();

    /**
     * Gets the task queue. This method should throw {@link SessionDestroyedException} if the
     * underlying session is no longer valid.
     * 
     * @return the {@link TaskQueue} that is available for this session.
     * @throws SessionDestroyedException if the underlying session has been destroyed.
     */
    public TaskQueue getTaskQueue() throws SessionDestroyedException;

    /**
     * Gets a MapReduceAssistant for this session.
     *
     * @throws SessionDestroyedException if the underlying session has been destroyed.
     */
    public MapReduceAssistant getMapReduceAssistant() throws SessionDestroyedException;

}
