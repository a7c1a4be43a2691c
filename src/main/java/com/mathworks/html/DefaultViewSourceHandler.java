/*
 * Opens a separate, read-only window that shows a page's source text in a monospaced font and uses
 * the URL as the window title.
 */
package com.mathworks.html;

import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Shows a page's source in a window of its own.
 */
public class DefaultViewSourceHandler implements BasicHtmlActions.ViewSourceHandler {

    @Override
    public void doViewSource(final String url, final String contents) {
        // Swing components must be built on the event dispatch thread, and invokeLater lets this
        // method be called from any thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final JTextArea textArea = new JTextArea(contents);
                textArea.setEditable(false);
                textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
                // Keeps the caret, and so the scroll position, at the start of the text.
                textArea.setCaretPosition(0);
                final JFrame frame = new JFrame(url);
                frame.setName("ViewSourceFrame");
                // Disposing on close frees this one window without ending the application.
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                frame.getContentPane().add(new JScrollPane(textArea));
                frame.setSize(700, 500);
                frame.setVisible(true);
            }
        });
    }
}
