/*
 * Describes TimerTask to JavaBeans introspection under user-facing property names, binding each
 * name to TimerTask getter and setter methods by their names. Read-only properties such as
 * AveragePeriod, Running and Type pass a null setter. Three enumerated properties carry EnumPair
 * tables that map display strings to the int values TimerTask stores. Overloads of the private
 * property helper attach extra named attributes, such as a sort key, for whatever code consumes
 * these descriptors.
 */
package com.mathworks.timer;

import com.mathworks.beans.EnumPair;
import com.mathworks.beans.editors.EnumEditor;
import com.mathworks.jmi.Support;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.io.Serializable;

/**
 * TimerTaskBeanInfo is the implementation of the BeanInfo interface
 * for the timer object. It describes the properties of the bean.
 **/
public class TimerTaskBeanInfo extends SimpleBeanInfo implements Serializable{

    /**
     * Display names used as JavaBeans property names. Several differ from their accessors, e.g.
     * Period reads getRate, and StopFcn is exposed through the constant PROP_COMPLETEFCN.
     */
    public static final String PROP_AVERAGERATE = "AveragePeriod";
    public static final String PROP_OVERRATEACTION = "BusyMode";
    public static final String PROP_COMPLETEFCN = "StopFcn";
    public static final String PROP_ERRORFCN = "ErrorFcn";
    public static final String PROP_TIMERMODE  = "ExecutionMode";
    public static final String PROP_INSTANTRATE = "InstantPeriod";
    public static final String PROP_NAME = "Name";
    public static final String PROP_VISIBILITY = "ObjectVisibility";
    public static final String PROP_RATE = "Period";
    public static final String PROP_RUNNING = "Running";
    public static final String PROP_STARTDELAY = "StartDelay";
    public static final String PROP_STARTFCN = "StartFcn";
    public static final String PROP_TAG = "Tag";
    public static final String PROP_TASKEXECUTED = "TasksExecuted";
    public static final String PROP_TASKREPEAT = "TasksToExecute";
    public static final String PROP_TIMERFCN = "TimerFcn";
    public static final String PROP_TYPE = "Type";
    public static final String PROP_USERDATA = "UserData";


    private static String timerName = "Timer_Object";

    /**
     * Tag values reference TimerTask's MODE_ constants directly, so the names stay aligned with
     * the stored mode.
     */
    public static final EnumPair[] modePairs = {
        new EnumPair("singleShot",    TimerTask.MODE_SINGLESHOT ),
        new EnumPair("fixedSpacing",  TimerTask.MODE_FIXEDSPACING ),
        new EnumPair("fixedDelay",    TimerTask.MODE_FIXEDDELAY ),
        new EnumPair("fixedRate",     TimerTask.MODE_FIXEDRATE ) };

    /**
     * 0 to 2 are the values stored through TimerTask.setOverrateAction; the constructor's default
     * of 0 shows as drop.
     */
    public static final EnumPair[] overratePairs =  {
        new EnumPair("drop",     0 ),
        new EnumPair("queue",    1 ),
        new EnumPair("error",    2 )  };

    /**
     * Boxed 1 and 0 match what getVisibility and isRunning return through bool2int.
     */
    public static final EnumPair[] boolPairs = {
        new EnumPair("on",  new Integer( 1 ) ),
        new EnumPair("off", new Integer( 0 ) )  };


    /**
     * Identifies the user-visible name for this Bean,
     * and other user-visible information.
     * @see java.beans.BeanDescriptor
     * @return BeanDescriptor Describes the bean
     **/
    public BeanDescriptor getBeanDescriptor(  ){

        BeanDescriptor desc = new BeanDescriptor (  TimerTask.class);

        desc.setDisplayName( timerName   );

        // The lightweight flag is stored as a named descriptor attribute for whatever reads it.
        desc.setValue("lightweight", new Boolean(true));
        desc.setShortDescription("MATLAB Timer Object.");
        desc.setName("MLTIMER");
        return desc;
    }


    /**
     * Gets the bean's <code>PropertyDescriptor</code>s.
     *
     * @return A list of PropertyDescriptors describing the
     * properties supported by this bean.
     **/

    public PropertyDescriptor[] getPropertyDescriptors()
    {

        try
        {


             // Callback properties take one of two forms. When Support.useAWT() is true they use
             // the CallbackEditor overload, and PropertyDescriptor finds the accessors by the
             // default naming, e.g. getStopFcn and setStopFcn. Otherwise the method names are
             // given explicitly.
             PropertyDescriptor[] props =
            {
                property( PROP_AVERAGERATE,   "getAverageRate",   null) ,
                property( PROP_OVERRATEACTION,   overratePairs,   "getOverrateAction",   "setOverrateAction") ,
                ( Support.useAWT() ? property( PROP_COMPLETEFCN, CallbackEditor.class) : property( PROP_COMPLETEFCN, "getStopFcn", "setStopFcn" ) ),
                ( Support.useAWT() ? property( PROP_ERRORFCN, CallbackEditor.class) : property( PROP_ERRORFCN, "getErrorFcn", "setErrorFcn" ) ),
                ( Support.useAWT() ? property( PROP_STARTFCN, CallbackEditor.class) : property( PROP_STARTFCN, "getStartFcn", "setStartFcn" ) ),
                ( Support.useAWT() ? property( PROP_TIMERFCN, CallbackEditor.class) : property( PROP_TIMERFCN, "getTimerFcn", "setTimerFcn" ) ),
                property( PROP_TIMERMODE,  modePairs,   "getMode",       "setMode") ,
                property( PROP_INSTANTRATE,   "getInstantRate",   null) ,
                property( PROP_NAME,   "getName",   "setName") ,
                property( PROP_VISIBILITY,  boolPairs,   "getVisibility",   "setVisibility") ,
                property( PROP_RATE,   "getRate",          "setRate") ,
                property( PROP_RUNNING, boolPairs,   "isRunning",  null) ,
                property( PROP_STARTDELAY,   "getStartDelay",   "setStartDelay") ,
                property( PROP_TAG,   "getTag",   "setTag") ,
                property( PROP_TASKEXECUTED,   "getTasksExecuted",  null) ,
                property( PROP_TASKREPEAT,   "getTaskRepeat",   "setTaskRepeat") ,
                property( PROP_TYPE,   "getType",  null) ,
                property( PROP_USERDATA, true, "getUserData", "setUserData" )
                };
                return props;
            }catch( IntrospectionException e )
            {
                // A single unresolvable getter or setter name fails the whole array; the
                // SimpleBeanInfo fallback returns null, which leaves property discovery to the
                // default introspector.
                System.out.println( "Oh no - Introspection Error!\n" + e.getMessage() + "\n");
                return super.getPropertyDescriptors( );
            }
        }

    /**
     * This bean has no icon.
     *
     * @param iconType the kind of iconImage required.
     * @return always null.
     **/
    public Image getIcon( int iconType  ){
        return null;
}

/* -----------------------------------------------------
 * private methods
 * ----------------------------------------------------*/

    /*
     * Needed this version for enumerated properties
     */
    private static PropertyDescriptor property( String propName, EnumPair[] tags, String getter, String setter )
        throws IntrospectionException
    {

        PropertyDescriptor desc = new PropertyDescriptor( propName, TimerTask.class, getter, setter );
        // EnumEditor is paired with the EnumTags table; AbortSetKey is stored as false, as for the
        // callback properties.
        desc.setPropertyEditorClass( EnumEditor.class );
        desc.setValue( "EnumTags", tags );
        desc.setValue("AbortSetKey", new Boolean( false ) );
        desc.setValue( "BeanUtils.SortKey", propName );
        return desc;
    }

    /*
     * Needed this version for non-state data properties
     */
    private static PropertyDescriptor property( String propName, boolean nonState, String getter, String setter )
        throws IntrospectionException
    {
        PropertyDescriptor desc = new PropertyDescriptor( propName, TimerTask.class, getter, setter );
        desc.setValue( "BeanUtils.SortKey", propName);
        // SerializeKey is the inverse of nonState, so passing true stores false.
        desc.setValue( "SerializeKey", new Boolean( !nonState ) );
        return desc;
    }


    /*
     * Needed this version for relatively straightforward properties
     */
    private static PropertyDescriptor property( String propName,
    						String getter, String setter )
        throws IntrospectionException
    {
        PropertyDescriptor desc = new PropertyDescriptor( propName, TimerTask.class, getter, setter );
        desc.setValue( "BeanUtils.SortKey", propName );
        return desc;
    }


    /*
     * PropertyEditor for the callback properties
     */
    private static PropertyDescriptor property( String propName, Class cbkeditor )
        throws IntrospectionException
    {

        // This constructor takes no method names and relies on get and set methods named after
        // propName.
        PropertyDescriptor desc =  new PropertyDescriptor( propName, TimerTask.class );
        desc.setValue("BeanUtils.SortKey", propName );

        desc.setPropertyEditorClass( cbkeditor );
        desc.setHidden( false );
        desc.setValue("AbortSetKey", new Boolean(false));
        return desc;
    }



}
