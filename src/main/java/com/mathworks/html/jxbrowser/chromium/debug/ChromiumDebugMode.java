package com.mathworks.html.jxbrowser.chromium.debug;

import com.mathworks.html.HtmlDataListener;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import javax.swing.JComponent;

/**
 * Chromium debugging mode.
 */
public enum ChromiumDebugMode
{

	/**
	 * Developer tools disabled.
	 * 
	 * Debugging not enabled or configured.
	 */
	DISABLED(new DefaultDebugListener()),

	/**
	 * Developer tools opened in separate window.
	 */
	DEBUG_WINDOW(new DebugWindowListener()),

	/**
	 * Developer tools opened in a split right side pane.
	 */
	SPLIT_PANE(new DefaultDebugListener()),

	/**
	 * Allow a client to handle window creation.
	 */
	NOTIFY_LISTENER(new DefaultDebugListener());

	private static ChromiumDebugMode sCurrentMode = DISABLED;
	/**
	 * Starts at 0, so no mode enables debugging until a positive port is set.
	 */
	private static int sPort;
	
	/**
	 * Only NOTIFY_LISTENER's listener is ever replaced; DISABLED and SPLIT_PANE keep a no-op, so
	 * browser creation does nothing for them.
	 */
	private HtmlDataListener<ChromiumDebugSettings> fListener;

	ChromiumDebugMode(HtmlDataListener<ChromiumDebugSettings> listener){
		this.fListener = listener;
	}
	
	
	/**
	 * Disable Developer Tools.
	 */
    public static synchronized void disable(){
		sCurrentMode = DISABLED;
	}

	/**
	 * Register a listener to handle window creation/display.
	 */
	public static synchronized void useListener(HtmlDataListener<ChromiumDebugSettings> listener){
		
		// A null listener becomes a no-op so onBrowserCreation never calls through null.
		NOTIFY_LISTENER.setListener((listener == null)? new DefaultDebugListener() : listener);
		setDebugMode(NOTIFY_LISTENER);
	}

	/**
	 * Register a listener to handle window creation/display.
	 */
	public static void useListener(HtmlDataListener<ChromiumDebugSettings> listener, int port){
		useListener(listener);
		setDebugPort(port);
	}

	
	public static void useSplitPane(){
		setDebugMode(SPLIT_PANE);
	}
	
	public static void useSplitPane(int port){
		useSplitPane();
		setDebugPort(port);
	}
	
	public static void useDebugWindow(){
		setDebugMode(DEBUG_WINDOW);
	}
	
	public static void useDebugWindow(int port){
		useDebugWindow();
		setDebugPort(port);
	}
	
	/**
	 * Set the debugging mode.
	 * This can be changed at any time to 
	 * affect new windows.
	 */
	public static synchronized void setDebugMode(ChromiumDebugMode mode){
		// Null means DISABLED.
		sCurrentMode  = (mode == null)? DISABLED : mode;
	}
	
	public static synchronized void setDebugMode(ChromiumDebugMode mode, int port){
		setDebugMode(mode);
		setDebugPort(port);
	}
	
	/**
	 * Start the debug ports at a given value.
	 * Ports are allocated sequentially from this value.
	 */
	public static synchronized void setDebugPort(int port){
		sPort = port;
	}
	/**
	 * Get the current debug mode.
	 */
	public static synchronized ChromiumDebugMode getDebugMode(){
		return sCurrentMode;
	}
	
	/**
	 * Get the next port in the available stack.
	 */
	public static synchronized int getNextDebugPort(){
		// Returns the current port, then advances: after setDebugPort(9222), calls give 9222, then
		// 9223. Past Integer.MAX_VALUE it wraps negative, which turns isDebuggingEnabled false.
		return sPort++;
	}
	
	/**
	 * True if a debug mode is enabled and the port is positive.
	 */
	public static synchronized boolean isDebuggingEnabled(){
		return sCurrentMode != DISABLED && sPort > 0;
	}
	/**
	 * Notify the current mode's listener that a browser was created.
	 */
	public static void browserCreated(BrowserView browserView, int port){
		// The mode is read at call time, so a change affects only browsers created afterwards.
		getDebugMode().onBrowserCreation(browserView, port);
	}

	/**
	 * Locks the constant, so this does not interleave with setListener on it.
	 */
	private synchronized void onBrowserCreation(BrowserView browserView, int port) {
		
		ChromiumDebugSettings debugSettings = new ChromiumDebugSettings(browserView, port);
		fListener.dataRetrieved(debugSettings);
	}
	
	
	public static String getChromiumSwitch(int port){
		// For example, 9222 gives "--remote-debugging-port=9222".
		return String.format("--remote-debugging-port=%d", Integer.valueOf(port));
	}
	
	/**
	 * Default Debug window listener
	 */
	private static class DefaultDebugListener implements HtmlDataListener<ChromiumDebugSettings> {

		@Override
		public void dataRetrieved(ChromiumDebugSettings debugSettings) { }
		
	}

	/**
	 * 
	 * Used to create new debug window for each debugging instance.
	 */
	private static class DebugWindowListener implements HtmlDataListener<ChromiumDebugSettings>{
		@Override
		public void dataRetrieved(ChromiumDebugSettings debugSettings){
		
			DebugWindow.open(debugSettings.getBrowser());
		}
	}
	
	private synchronized void setListener(HtmlDataListener<ChromiumDebugSettings> listener){
		this.fListener = listener;
	}
	
	/**
	 * Create a split right-side pane for debugging development tools.
	 */
	public static JComponent createDebugSplitPane(BrowserView browserView){
		return new DebugSplitPane(browserView).getComponent();
	}
}
