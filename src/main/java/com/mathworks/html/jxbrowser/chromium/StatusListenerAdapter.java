/*
 * Forwards each Chromium status change to a StatusTextListener by wrapping the event's text in a
 * StatusTextChangedEvent.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.StatusTextChangedEvent;
import com.mathworks.html.StatusTextListener;
import com.teamdev.jxbrowser.chromium.events.StatusEvent;
import com.teamdev.jxbrowser.chromium.events.StatusListener;

public class StatusListenerAdapter implements StatusListener
{
	
	private final StatusTextListener fStatusTextListener;
	
	public StatusListenerAdapter(StatusTextListener statusTextListener)
	{
		fStatusTextListener = statusTextListener;
	}
	
	@Override
	public void onStatusChange(StatusEvent event) 
	{
		// The text is passed on unchanged and synchronously, on the thread that delivered the
		// Chromium event.
		String statusText = event.getText();
		StatusTextChangedEvent statusTextEvent = new StatusTextChangedEvent(statusText);
		fStatusTextListener.statusChanged(statusTextEvent);
	}
}
