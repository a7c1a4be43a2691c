/*
 * Runs several commands as one. run() starts every command at once on a ForkJoinPool with one
 * thread per command, then waits for them in array order and merges each DisplayableResults into
 * one DisplayableResultsImpl of joined output, joined post-run descriptions and combined warnings.
 * A failure is rethrown as the command's own exception where one was caught. The pre-run
 * description and the beforeRun and afterRun hooks are forwarded to the commands one after another
 * in array order.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;

public class MDCSCommandArray extends MDCSCommand
{
    private static final long serialVersionUID = 1L;
    
    private final MDCSCommand [] fCommands;
    
    public MDCSCommandArray( final MDCSCommand [] commands )
    {
        // Copies the array itself, so later changes to the caller's array do not affect this
        // command; the command objects are shared.
        fCommands = Arrays.copyOf(commands, commands.length);
    }
    
    @Override
    public String getPreRunDescription()
    {
        StringBuffer buffer = new StringBuffer();
        for (MDCSCommand command : fCommands)
        {
            buffer.append(command.getPreRunDescription());
        }
        
        // The header with the command count appears only when at least one description is
        // non-empty; descriptions are joined without separators, e.g. "A" and "B" give header,
        // line separator, "AB".
        if ( buffer.length() > 0 )
        {
            return new MDCSCommandArrayPreStartDescriptionMessage(fCommands.length).getLocalizedMessage() +
                prefixWithLineEndIfNotEmpty(buffer.toString()); 
        }
        else
        {
            return buffer.toString();
        }
    }
    
    @Override
    protected void beforeRun() throws Exception
    {
        for (MDCSCommand command : fCommands)
        {
            // Runs in array order and stops at the first exception, so later commands are skipped.
            command.beforeRun();
        }
    }

    @Override
    protected void afterRun() throws Exception
    {
        for (MDCSCommand command : fCommands)
        {
            command.afterRun();
        }
    }

    @Override
    public MDCSCommandResults run() throws Exception
    {
        // Run the commands in parallel, one thread per command
        final ForkJoinPool pool = new ForkJoinPool(fCommands.length);
 
        // For each command create a new task and add the task to the list.
        final List<TaskAndExceptionPair> taskList = new LinkedList<TaskAndExceptionPair>();
        
        // Every command is submitted before any result is awaited, so they run concurrently; an
        // empty array fails earlier because ForkJoinPool rejects a parallelism of 0.
        for (final MDCSCommand aCommand : fCommands)
        {
            // The pair keeps the command's own exception, because get() reports it wrapped in an
            // ExecutionException.
            final TaskAndExceptionPair aResult = new TaskAndExceptionPair();
            taskList.add(aResult);
            aResult.fTask = pool.submit(new Callable<MDCSCommandResults>() {
                            @Override
                            public MDCSCommandResults call()
                                    throws Exception
                            {
                                try
                                {
                                    return aCommand.run();
                                }
                                catch (Exception e)
                                {
                                    aResult.fException = e;
                                    // Rethrown so the task completes exceptionally and get()
                                    // throws below.
                                    throw e;
                                }
                            }
                        });
        }
        
        final StringBuffer resultsBuffer = new StringBuffer();
        final StringBuffer postRunDescriptionBuffer = new StringBuffer();
        final WarningAndNoteInfo warningAndNoteInfo = new WarningAndNoteInfo();
        
        // Results are awaited in submission order, so the first failure in array order is the one
        // thrown, and later tasks are then not awaited.
        for (final TaskAndExceptionPair aTask : taskList)
        {
            try
            {
                final MDCSCommandResults messageResult = aTask.fTask.get();

                // Results of any other type are skipped and add no output or warnings.
                if (messageResult instanceof DisplayableResults)
                {
                    final DisplayableResults results = (DisplayableResults)messageResult;
                    // Each non-empty part gets a leading line separator, e.g. outputs "x", "" and
                    // "y" give separator, x, separator, y.
                    resultsBuffer.append(prefixWithLineEndIfNotEmpty(results.getOutputForDisplay()));
                    postRunDescriptionBuffer.append(prefixWithLineEndIfNotEmpty(results.getPostRunDescription()));
                    warningAndNoteInfo.addAll(results.getWarnings());
                }
            } 
            catch(ExecutionException e)
            {
                // fException stays null when the task failed with something that is not an
                // Exception, such as an Error, so the ExecutionException itself is thrown.
                if (aTask.fException != null)
                {
                    throw aTask.fException;
                }
                else
                {
                    throw e;
                }
            }
        }
        
        return new DisplayableResultsImpl(resultsBuffer.toString(), 
                                          warningAndNoteInfo,
                                          postRunDescriptionBuffer.toString());
    }

    private final static String sLINE_END = System.getProperty("line.separator");
    
    private String prefixWithLineEndIfNotEmpty( final String string )
    {
        if ( string != null &&
             string.length() > 0 )
        {
            return sLINE_END + string;
        }
        else
        {
            return "";
        }
    }

    /**
     * fException is written on a pool thread and read only after get() on the calling thread has
     * thrown.
     */
    private static class TaskAndExceptionPair
    {
        ForkJoinTask<MDCSCommandResults> fTask;
        Exception fException;
    }

    /**
     * Fixed values matching ControlStartStopProcess, not derived from the contained commands.
     */
    @Override
    public int maxTimeForRemoteTries()
    {
        return 60000;
    }
    
    @Override
    public int timeBetweenTriesInMilliSeconds()
    {
        return 5000;
    }

    private abstract static class MDCSCommandArrayMessage extends ControlMessage
    {
        MDCSCommandArrayMessage()
        {
        }
    }

    private static final class MDCSCommandArrayPreStartDescriptionMessage extends MDCSCommandArrayMessage
    {
        private final BaseMsgID fBaseMsgID;

        MDCSCommandArrayPreStartDescriptionMessage(final int numberOfCommands)
        {
            fBaseMsgID = new mjs.MDCSCommandArrayPreStartDescription(
                    Integer.toString(numberOfCommands));
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }
}
