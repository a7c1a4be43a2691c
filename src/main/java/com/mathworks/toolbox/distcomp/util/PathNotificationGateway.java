package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/*
 * This class maintains a list of listeners that will be notified whenver a path operation
 * is performed.
 */
public class PathNotificationGateway {
    
    /**
     * Synchronized so listeners can be added or removed from any thread. Notification does not
     * iterate this list directly; it works from an array snapshot instead.
     */
    private List<Listener> fListenerList = Collections.synchronizedList( new LinkedList<Listener>() );
    
    /**
     * Selects which Listener method fireListeners calls.
     */
    private enum Notification {
        ADDPATH,
        CD,
        RMPATH,
        CLEAR
    }

    /**
     * The listener interface should be implemented by users who wish to monitor this for addpath
     * operations, and perform an action. The listener will receive the new path information whenever
     * a path operation is performed.
     */
    public interface Listener {
        /**
         * This will be called whenever a user runs addpath
         * 
         * @param paths The paths that were added. This array can be of length 1 if a single path was added.
         * @param where Where the paths were added.
         */
        void addpath( String[] paths, String where );
        
        
        /**
         * This will be called whenever a user runs rmpath, or some other command that removes one or more paths, e.g. path
         * 
         * @param paths The paths that were removed. The array is of length 1 when a single path was removed. 
         */
        void rmpath( String[] paths );
        
        
        /**
         * Called with the new working directory. Only the single-path fireListeners delivers this
         * notification.
         */
        void cd( String path );
        
        
        /**
         * This will be called whenever a user runs clear.
         * 
         * @param paths The items being cleared.
         */
        void clear( String[] paths );
    }
    
    
    /**
     * There is only one instance. getInstance creates it on first use, and all access goes through
     * the static wrappers.
     */
    private PathNotificationGateway() {}
    
    
    /**
     * Fires all listeners with the given notification type and path information
     * @param path The path in question
     * @param wheres Where that path was added, if this is an addpath
     */
    private void fireListeners( Notification notification, String path, String... wheres ) {
        // Listener methods take arrays, so a single path is wrapped as a one-element array.
        final String[] paths = { path };
        
        // Iterating over a toArray snapshot lets a listener add or remove listeners while being
        // notified without a ConcurrentModificationException. It also means the list lock is not
        // held while listeners run.
        for( Listener listener : fListenerList.toArray( new Listener[ 0 ] ) ) {
            try {
                switch( notification ) {
                    case ADDPATH:
                        // Only the first where is passed on. The addpath wrappers always supply
                        // exactly one.
                        assert wheres.length > 0 : "No where provided for addpath";
                        listener.addpath( paths, wheres[ 0 ] );
                        break;
                        
                    case CD:
                        listener.cd( path );
                        break;
                        
                    case RMPATH:
                        listener.rmpath( paths );
                        break;
                        
                    case CLEAR:
                        listener.clear( paths );
                        break;
                }
            }
            catch( Throwable e ) {
                // Any Throwable from one listener is logged and swallowed, so the remaining
                // listeners are still notified.
                PackageInfo.LOGGER.log( DistcompLevel.ONE, "Failed to send notification to a PathNotification listener\nMessage was: " + e.getMessage() );
            }
        }
    }
    
    
    /**
     * Fires all listeners with the given notification type and path information
     * @param paths The paths in question
     * @param wheres Where those paths were added, if this is an addpath
     */
    private void fireListeners( Notification notification, String[] paths, String... wheres ) {
        for( Listener listener : fListenerList.toArray( new Listener[ 0 ] ) ) {
            try {
                // There is no CD case here, because cd only ever arrives with a single path.
                switch( notification ) {
                    case ADDPATH:
                        assert wheres.length > 0 : "No where provided for addpath";
                        listener.addpath( paths, wheres[ 0 ] );
                        break;
                        
                    case RMPATH:
                        listener.rmpath( paths );
                        break;
                        
                    case CLEAR:
                        listener.clear( paths );
                        break;
                }
            }
            catch( Throwable e ) {
                PackageInfo.LOGGER.log( DistcompLevel.ONE, "Failed to send notification to a PathNotification listener\nMessage was: " + e.getMessage() );
            }
        }
    }
    
    
    private void iAddListener( Listener listener ) {
        // Duplicates are caught only when assertions are enabled. Otherwise the listener is added
        // twice and notified twice per event.
        assert !fListenerList.contains( listener ) : "fListenerList on PathNotificationGateway already contained the listener";
        fListenerList.add( listener );
    }
    
    
    private void iRemoveListener( Listener listener ) {
        // List.remove drops only the first occurrence, so a listener added twice stays registered
        // once.
        assert fListenerList.contains( listener ) : "fListenerList on PathNotificationGateway didn't contain the listener";
        fListenerList.remove( listener );
    }
    
    
    /*
     * Static wrappers 
     */
    public static void addListener( Listener listener ) {
        getInstance().iAddListener( listener );
    }
    
    
    public static void removeListener( Listener listener ) {
        getInstance().iRemoveListener( listener );
    }
    
    
    private static PathNotificationGateway sInstance = null;
    
    
    private static PathNotificationGateway getInstance() {
        if( sInstance == null ) {
            sInstance = new PathNotificationGateway();
        }
        
        return sInstance;
    }
    
    
    public static void addpath( String path, String where ) {
        getInstance().fireListeners( Notification.ADDPATH, path, where );
    }
    
    
    public static void cd( String path ) {
        getInstance().fireListeners( Notification.CD, path );
    }
    
    
    public static void rmpath( String path ) {
        getInstance().fireListeners( Notification.RMPATH, path );
    }
    
    
    public static void clear( String path ) {
        getInstance().fireListeners( Notification.CLEAR, path );
    }
    
    
    public static void addpath( String[] paths, String where ) {
        getInstance().fireListeners( Notification.ADDPATH, paths, where );
    }
    
    
    public static void rmpath( String[] paths ) {
        getInstance().fireListeners( Notification.RMPATH, paths );
    }
}
