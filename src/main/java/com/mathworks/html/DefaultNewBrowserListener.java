package com.mathworks.html;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * An instance of this class is created and assigned in case the End User does not register
 * a NewBrowserListener.
 * 
 */

public class DefaultNewBrowserListener implements NewBrowserListener {
	
	public static final String POPUP_FRAME_NAME = "HtmlPopupFrame";

	/**
	 * Every request is accepted, so requestNewBrowser always goes on to build the panel.
	 */
	public boolean newBrowserRequested(NewBrowserEvent newBrowserEvent) {
		//respond affirmatively to all requests.
		return true;
	}

	public Container afterNewBrowserCreated(final NewBrowserEvent newBrowserEvent,
			final HtmlPanel newBrowserComp) {
		// The frame is neither sized nor shown here.
		final JFrame popup = new JFrame();
		popup.getContentPane().add(newBrowserComp.getComponent());
		popup.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				// Closing disposes the panel. The frame keeps the JFrame default close operation,
				// which only hides it.
				newBrowserComp.dispose();
			}
		});
		popup.setName(POPUP_FRAME_NAME);
		return popup;
	}

}
