package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MvmException;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.toolbox.shared.computils.exceptions.ErrorDialog;
import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ParagraphView;

public class HTMLMessagePane extends MJEditorPane
{
    private static final String MATLAB_PROTOCOL = "matlab:";
    private static final String FILE_PROTOCOL = "file:";

    /*
     * Public constructor. Sets some values to sensible defaults and handles hyperlink events.
     */
    public HTMLMessagePane(){
        setContentType("text/html");
        setOpaque(false);
        setEditable(false);
        // Makes the HTML render with the component's own font and foreground color.
        putClientProperty(HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        removeContextMenu();

        addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent event) {
                HyperlinkEvent.EventType eventType = event.getEventType();
                if (eventType == HyperlinkEvent.EventType.ACTIVATED) {
                    activateHyperLinkEvent(event);
                } else if (eventType == HyperlinkEvent.EventType.ENTERED) {
                    setToolTipText(event.getDescription());
                } else if (eventType == HyperlinkEvent.EventType.EXITED) {
                    setToolTipText(null);
                }
            }
        });
    }


    /**
     * Sets the text of the pane. All \n characters are replaced with <br/>, and a leading
     * slash is escaped, before the text is displayed.
     * @param htmlText - String of HTML formatted text.
     */
    @Override
    public void setText(String htmlText){
        String htmlMessage;
        // For example, "a\nb" becomes "a<br/>b". A null argument throws here.
        htmlMessage = htmlText.replaceAll("\n","<br/>");
        if(htmlMessage.trim().startsWith("/")){
            // Only the first slash is replaced. For example, "/x" is shown as "&#47;x".
            htmlMessage = htmlMessage.replaceFirst("/", "&#47;");
        }
        super.setText(htmlMessage);
        // Scrolls back to the start of the new text.
        setCaretPosition(0);
    }

    /*
     * Sets whether or not this attribute will wrap to new lines if too long.
     * Extends the functionality of the extended class by resetting the ViewFactory for the
     * editor kit whenever this is called, specifying a different factory depending on whether its a
     * wrapping or non-wrapping editor pane.
     *
     * @param newWrapState boolean value for whether or not the user wishes to wrap to new lines.
     */
    @Override public void setWrapping(boolean newWrapState) {
        super.setWrapping(newWrapState);
        HTMLEditorKit htmlEditorKit;

        // The wrapping case uses a plain HTMLEditorKit. The non-wrapping case uses a kit whose
        // paragraphs never shrink below their preferred width.
        if(newWrapState) {
            htmlEditorKit = new HTMLEditorKit();
        } else {
            htmlEditorKit = new HTMLEditorKit(){
                @Override public ViewFactory getViewFactory() {
                    return new HTMLFactory() {
                        @Override public View create(Element elem) {
                            View view = super.create(elem);
                            if (view instanceof ParagraphView) {
                                return new ParagraphView(elem){
                                    @Override public float getMinimumSpan(int axis) {
                                        // Make ParagraphView's MinimumSpan == ParagraphView's
                                        // PreferredSpan, i.e. - make sure it's minimum span
                                        // along axis is equal to it's preferred span along axis,
                                        // which fixes a problem with very bad word wrapping
                                        // within it's Component when used in a non-wrapping
                                        // display.
                                        return super.getPreferredSpan(axis);
                                    }
                                };
                            }else {
                                return view;
                            }
                      }
                    };
                }
            };
        }

        // setEditorKit installs a new, empty document. The current text is saved first and set
        // again afterwards so the content survives the switch.
        String htmlText = super.getText();
        setEditorKit(htmlEditorKit);
        super.setText(htmlText);
    }

    /**
     * Plugs into the MATLAB Virtual Machine to act upon hyperlinks clicked within the text
     * pane.
     *
     * @param event The hyperlink event that has just occured.
     */
    private static void activateHyperLinkEvent(HyperlinkEvent event) {
        // The order of checks matters. "matlab:" and "file:" links are recognized before the URL
        // is used, so a "file:" link opens in MATLAB rather than in the browser.
        String description = event.getDescription();
        URL url = event.getURL();
        if (description.startsWith(MATLAB_PROTOCOL)) {
            executeInMatlab(description.substring(MATLAB_PROTOCOL.length()));
        } else if (description.startsWith(FILE_PROTOCOL)) {
            openInMatlab(description.substring(FILE_PROTOCOL.length()));
        } else if (url != null) {
            openInBrowser(url);
        } else if (new File(description).exists()) { //They might have forgotten the "file:" protocol
            openInMatlab(description);
        } else {
            handle(new MalformedURLException(CompUtilWidgetResources.getString("exception.hyperlink", description)));
        }
    }

    private static void executeInMatlab(String statement) {
        waitFor(MvmContext.get().eval(statement));
    }

    private static void openInMatlab(String filename) {
        waitFor(MvmContext.get().feval("open", new Object[]{filename}));
    }

    private static void openInBrowser(URL url) {
        waitFor(MvmContext.get().feval("web", new Object[]{url.toString(), "-browser"}));
    }

    /**
     * The wait happens on a new thread, so the calling thread, usually the EDT, is not blocked
     * while MATLAB runs the request.
     */
    private static void waitFor(final Future<?> future) {
        new Thread(new Runnable() { public void run() {
            try {
                future.get();
            } catch (MvmExecutionException mee) {
                // The MATLAB-side cause is reported when present, because its message is the one
                // the user needs.
                MvmException cause = mee.getMvmCause();
                if (cause != null) {
                    handle(cause);
                } else {
                    handle(mee);
                }
            } catch (Exception e) {
                handle(e);
            }
        }}).start();
    }

    /**
     * Called from the waiting thread, so the dialog is posted to the EDT.
     */
    private static void handle(final Exception e) {
        SwingUtilities.invokeLater(new Runnable() { public void run() {
            new ErrorDialog(e.getMessage()).show();
        }});
    }
}
