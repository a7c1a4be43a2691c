package com.mathworks.toolbox.slobserver.bridge;

public final class ServerProxy {

    static {
        // The load error is only printed, so the class still loads and the first native call
        // throws UnsatisfiedLinkError instead.
        try {
            System.loadLibrary("sl_ObserverJNI"); // on Win : 'sl_ObserverJNI.dll'
// on Unix : 'libsl_ObserverJNI.so'
        }catch(UnsatisfiedLinkError e){
            e.printStackTrace();
        }
    }

    public native void registerClient(String name);

    public native void getObserversForSignal(String msg);

    public native boolean updateClientInfo(String clientInfo);

    public native boolean updateTimeScopeInfo(String clientInfo);

    public native void updateNumberAxes(String msg);

    public native void updateCursorInfo(String msg);

    public native void unregisterClient(String clientId);

    public native void removeAllAxesFromClient(String clientId);

    public native void handleMultipleChannels(String channelName, String json);

    public native void getStandardColors(String clientId);


    /**
     * The singleton instance of this class
     */
    private static ServerProxy sProxy = null;

    /**
     * Hidden (private) constructor in order to make it a singleton class
     */
    private ServerProxy() {
    }

    /**
     * Get the singleton instance of this class
     */
    public static synchronized ServerProxy getInstance() {
        // Synchronized, so concurrent first calls from subscriber threads still create a single
        // instance.
        if (sProxy == null) {
            sProxy = new ServerProxy();
        }
        return sProxy;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {


        // Refused so that no second instance can exist.
        throw new CloneNotSupportedException();
    }
}
