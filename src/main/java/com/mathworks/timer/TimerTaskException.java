/*
 * A checked exception that carries its own message string, returned by the overridden getMessage
 * and replaceable through setMessage. The constants are the timer's error texts. Those beginning
 * with a space are suffixes appended to a property name, e.g. Period followed by
 * ERROR_PROPERTY_PRECISIONLOST.
 */
package com.mathworks.timer;

import com.mathworks.jmi.MatlabErrorException;

import java.io.Serializable;

/**
 * Error raised by timer object operations.
 */
public class TimerTaskException extends Exception implements MatlabErrorException, Serializable
{

    /**
     * Splits the longer messages onto two lines.
     */
    private static final String LINESEP = "\n";

    public static final String ERROR_OVERLAP = "Cannot execute TimerFcn due to previous TimerFcn callback not yet completed.";


    public static final String ERROR_PROPERTY_READONLY = " is a read-only property.";
    public static final String ERROR_PROPERTY_READONLYWHILERUNNING = " cannot be set while timer is running.";
    /**
     * The printed limits are rounded forms of the bounds checked in TimerTask.setRate,
     * setStartDelay and setTaskRepeat.
     */
    public static final String ERROR_PROPERTY_PERIODTOOLARGE = "Period property cannot be set.  Period is limited to values less than" + LINESEP + "2.1474e+006.";
    public static final String ERROR_PROPERTY_STARTDELAYTOOLARGE = "StartDelay property cannot be set.  StartDelay is limited to values" + LINESEP + "less than 2.1474e+006.";
    public static final String ERROR_PROPERTY_REPEATTOOLARGE = "TasksToExecute property cannot be set.  TasksToExecute is limited to Inf or" + LINESEP + "less than 9.2233e+018.";
    public static final String ERROR_PROPERTY_PRECISIONLOST = " property is limited to 1 millisecond precision.  Sub-millisecond precision will be ignored.";

    public static final String ERROR_CALLBACK_BADDEF = " callback must be set to a string, a function handle, or a" + LINESEP + "1-by-N cell array.  The first element of the 1-by-N cell array must be" + LINESEP + "the callback function name or handle.";
    public static final String ERROR_START_NOTIMERFCN = "Cannot start timer without specifying a TimerFcn callback.";
    public static final String ERROR_RUNNING_NOTIMERFCN = "Cannot set a running timer's TimerFcn to empty.";
    public static final String ERROR_START_ALREADYRUNNING = "Cannot start timer because it is already running.";
    public static final String ERROR_RATE_TOO_SMALL = "Cannot set Period property to be less than 0.001 seconds.";

    public static final String ERROR_PROPERTY_NEGATIVE = " cannot be less than zero.";
    public static final String ERROR_PROPERTY_LESSTHANONE = " cannot be less than one.";

    public static final String ERROR_INVALID_PROPERTY_ACCESS = "The timer object is being deleted. Cannot access its properties.";

    //Error Message
    private String message;

    //The constructor
    public TimerTaskException( String msg )
    {
        // The message is kept in this field rather than passed to the Exception constructor;
        // Throwable's toString and getLocalizedMessage call getMessage, so they still report it.
        message  = msg;
    }

    /**
     * Returns an error message String
     */
    public String getMessage()
    {
        return message;
    }

    public void setMessage(String msg)
    {
        // Changes the text that any later getMessage call returns.
        message = msg;
    }

}
