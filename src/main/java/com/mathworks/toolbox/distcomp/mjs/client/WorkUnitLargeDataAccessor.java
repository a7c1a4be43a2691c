package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Utility methods for obtaining large data from jobs and tasks through a
 * LargeDataAccessor, using a streaming mechanism.
 */
public class WorkUnitLargeDataAccessor {

    /** Prevents instantiation. */
    private WorkUnitLargeDataAccessor() {
    }

    /**
     * Obtain byte array data representing data from a job.  The size of the data byte array is
     * determined by the first call in the passed data accessor.  The actual data is then
     * obtained with a second call on the passed data accessor.
     *
     * @param job The JobImpl from which the data is retrieved.
     * @param dataAccessor The specialization of LargeDataAccessor which performs these calls.
     */
    public static LargeData getJobLargeData( JobImpl job, LargeDataAccessor<JobImpl> dataAccessor ) throws MJSException {
        // The size is read first and the buffer is allocated from it. The same value is then
        // passed to the stream call, so the accessor's size and data methods must describe the
        // same item. This call is outside the try, so an MJSException from it propagates
        // unwrapped.
        int dataSize = dataAccessor.getDataSize( job );

        // The outer try also covers the IOException that try-with-resources can raise when closing
        // the buffer stream.
        try {
            try ( ByteBufferOutputStream byteBufferOutputStream = new ByteBufferOutputStream( dataSize ) ) {
                dataAccessor.getDataViaStream( job, byteBufferOutputStream, dataSize );
                // The item is taken before the implicit close runs, so close happens after the
                // return value is computed.
                return byteBufferOutputStream.getByteBufferItem();
            }
        } catch ( MJSException | IOException e ) {
            // A read failure or a close failure reaches the caller only as ReadDataException, with
            // the original as its cause.
            throw new ReadDataException( e );
        }
    }

    /**
     * Create a LargeDataAccessor which is used to obtain Job JOB_SCOPE_ITEM data
     * from the job datastore.
     *
     * @return The LargeDataAccessor which obtains this data.
     */
    public static LargeDataAccessor<JobImpl> createJobScopeDataAccessor() {
        // Each call returns a new, stateless accessor. The paired size and data calls on the job
        // must refer to the same datastore item.
        return new LargeDataAccessor<JobImpl>() {
            @Override
            public int getDataSize( JobImpl job ) {
                return job.getJobScopeDataSize();
            }

            @Override
            public void getDataViaStream( JobImpl job, OutputStream outputStream, int size ) throws MJSException {
                job.getJobScopeData( outputStream, size );
            }
        };
    }

    /**
     * Create a LargeDataAccessor which is used to obtain Job ATTACHED_FILE_PATHS data
     * from the job datastore.
     *
     * @return The LargeDataAccessor which obtains this data.
     */
    public static LargeDataAccessor<JobImpl> createAttachedFilePathDataAccessor() {
        return new LargeDataAccessor<JobImpl>() {
            @Override
            public int getDataSize( JobImpl job ) {
                return job.getAttachedFilePathsSize();
            }

            @Override
            public void getDataViaStream( JobImpl job, OutputStream outputStream, int size ) throws MJSException {
                job.getAttachedFilePaths( outputStream, size );
            }
        };
    }

    /**
     * Create a LargeDataAccessor which is used to obtain Job FILE_DEPENDENCIES data
     * from the job datastore.
     *
     * @return The LargeDataAccessor which obtains this data.
     */
    public static LargeDataAccessor<JobImpl> createFileDepDataAccessor() {
        return new LargeDataAccessor<JobImpl>() {
            @Override
            public int getDataSize( JobImpl job ) {
                return job.getFileDepDataSize();
            }

            @Override
            public void getDataViaStream( JobImpl job, OutputStream outputStream, int size ) throws MJSException {
                job.getFileDepData( outputStream, size );
            }
        };
    }


    /**
     * Obtain byte array data representing data from a task.  The size of the data byte array is
     * determined by the first call in the passed data accessor.  The actual data is then
     * obtained with a second call on the passed data accessor.
     *
     * @param task The TaskImpl from which the data is retrieved.
     * @param dataAccessor The specialization of LargeDataAccessor which performs these calls.
     */

    public static LargeData getTaskLargeData( TaskImpl task, LargeDataAccessor<TaskImpl> dataAccessor ) throws MJSException {
        // Same size-then-stream sequence as getJobLargeData. Only a failure in getDataSize escapes
        // without being wrapped in ReadDataException.
        int dataSize = dataAccessor.getDataSize( task );

        try {
            try ( ByteBufferOutputStream byteBufferOutputStream = new ByteBufferOutputStream( dataSize ) ) {
                dataAccessor.getDataViaStream( task, byteBufferOutputStream, dataSize );
                return byteBufferOutputStream.getByteBufferItem();
            }
        } catch ( MJSException | IOException e ) {
            throw new ReadDataException( e );
        }
    }


    /**
     * Create a LargeDataAccessor which is used to obtain Task COMMAND_WINDOW_OUTPUT data
     * from the task datastore.
     *
     * @return The LargeDataAccessor which obtains this data.
     */
    public static LargeDataAccessor<TaskImpl> createCommandWindowOutputDataAccessor() {
        // A new stateless accessor per call. The size and data methods read the same task item, so
        // the buffer is sized from that item's own size.
        return new LargeDataAccessor<TaskImpl>() {
            @Override
            public int getDataSize( TaskImpl task ) {
                return task.getCommandWindowOutputSize();
            }

            @Override
            public void getDataViaStream( TaskImpl task, OutputStream outputStream, int size ) throws MJSException {
                task.getCommandWindowOutput( outputStream, size );
            }
        };
    }

    /**
     * Create a LargeDataAccessor which is used to obtain Task INPUT_DATA data
     * from the task datastore.
     *
     * @return The LargeDataAccessor which obtains this data.
     */
    public static LargeDataAccessor<TaskImpl> createInputDataAccessor() {
        return new LargeDataAccessor<TaskImpl>() {
            @Override
            public int getDataSize( TaskImpl task ) {
                return task.getInputDataSize();
            }

            @Override
            public void getDataViaStream( TaskImpl task, OutputStream outputStream, int size ) throws MJSException {
                task.getInputData( outputStream, size );
            }
        };
    }

    /**
     * Create a LargeDataAccessor which is used to obtain Task OUTPUT_DATA data
     * from the task datastore.
     *
     * @return The LargeDataAccessor which obtains this data.
     */
    public static LargeDataAccessor<TaskImpl> createOutputDataAccessor() {
        return new LargeDataAccessor<TaskImpl>() {
            @Override
            public int getDataSize( TaskImpl task ) {
                return task.getOutputDataSize();
            }

            @Override
            public void getDataViaStream( TaskImpl task, OutputStream outputStream, int size ) throws MJSException {
                task.getOutputData( outputStream, size );
            }
        };
    }

    /**
     * Create a LargeDataAccessor which is used to obtain Task LOG_OUTPUT data
     * from the task datastore.
     *
     * @return The LargeDataAccessor which obtains this data.
     */
    public static LargeDataAccessor<TaskImpl> createLogOutputDataAccessor() {
        return new LargeDataAccessor<TaskImpl>() {
            @Override
            public int getDataSize( TaskImpl task ) {
                return task.getLogOutputSize();
            }

            @Override
            public void getDataViaStream( TaskImpl task, OutputStream outputStream, int size ) throws MJSException {
                task.getLogOutput( outputStream, size );
            }
        };
    }

    /**
     * Create a LargeDataAccessor which is used to obtain Task ML_FUNCTION data
     * from the task datastore.
     *
     * @return The LargeDataAccessor which obtains this data.
     */
    public static LargeDataAccessor<TaskImpl> createMLFunctionDataAccessor() {
        return new LargeDataAccessor<TaskImpl>() {
            @Override
            public int getDataSize( TaskImpl task ) {
                return task.getMLFunctionSize();
            }

            @Override
            public void getDataViaStream( TaskImpl task, OutputStream outputStream, int size ) throws MJSException {
                task.getMLFunction( outputStream, size );
            }
        };
    }

}
