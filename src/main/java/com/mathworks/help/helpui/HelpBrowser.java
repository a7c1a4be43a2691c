/*
 * Opens the help browser in a Swing frame. invoke() builds it on the event dispatch thread and
 * waits for the result through a CreateHelpBrowser runnable, while main() builds it asynchronously
 * from command-line arguments. Frame access is synchronized, and a null frame marks the browser as
 * disposed. dispose() and requestFocusInWindow() send their frame work to the event dispatch
 * thread.
 */
package com.mathworks.help.helpui;

import com.mathworks.html.Url;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class HelpBrowser
{
    private final HelpBrowserComponent fHelpBrowserComponent;
    /**
     * Not final because disposeFrame clears it to null. Read and written only through the
     * synchronized accessors.
     */
    private JFrame fFrame;

    private HelpBrowser(HelpBrowserComponent helpBrowserComponent, JFrame frame)
    {
        // Checked only when assertions are enabled.
        assert SwingUtilities.isEventDispatchThread() : "HelpBrowser must be created on the EDT.";

        fHelpBrowserComponent = helpBrowserComponent;
        fFrame = frame;
    }

    public static HelpBrowser invoke(String aLocation, boolean aStandalone)
    {
        assert aLocation != null : "HelpBrowser must be invoked with a non-null location.";

        CreateHelpBrowser createHelpBrowser = new CreateHelpBrowser(aLocation, aStandalone);

        // If invokeAndWait throws, whatever the runnable stored is returned, possibly null. For
        // example, calling invoke from the event dispatch thread makes invokeAndWait throw an
        // Error before run executes, so null is returned.
        try
        {
            SwingUtilities.invokeAndWait(createHelpBrowser);
        }
        catch (Throwable tossed)
        {
            return createHelpBrowser.getBrowser();
        }

        return createHelpBrowser.getBrowser();
    }

    /**
     * Carries the created browser back from the event dispatch thread. invokeAndWait returning
     * guarantees the write in run is visible to getBrowser.
     */
    private static class CreateHelpBrowser implements Runnable
    {
        private final String iLocation;
        private final boolean iStandalone;
        private HelpBrowser iHelpBrowser;

        private CreateHelpBrowser(String aLocation, boolean aStandalone)
        {
            iLocation = aLocation;
            iStandalone = aStandalone;
        }

        public void run()
        {
            iHelpBrowser = createAndShowHelpBrowser(iLocation, iStandalone);
        }

        private HelpBrowser getBrowser()
        {
            return iHelpBrowser;
        }
    }

    public Component getComponent()
    {
        return fHelpBrowserComponent.getPanel();
    }

    public void setCurrentLocation(String location)
    {
        fHelpBrowserComponent.setCurrentLocation(location);
    }

    public void setCurrentLocation(Url url)
    {
        fHelpBrowserComponent.setCurrentLocation(url);
    }

    private void displayHelp()
    {
        fHelpBrowserComponent.displayHelp();
    }

    private static HelpBrowser createAndShowHelpBrowser(String aLocation, boolean aStandalone)
    {
        JFrame frame = new JFrame(HelpBrowserUtils.getString("helpbrowser.title"));
        frame.setName("HelpBrowser");
        frame.getAccessibleContext().setAccessibleName("HelpBrowser");

        // A standalone browser ends the JVM when closed; an embedded one only disposes its frame.
        if (aStandalone)
        {
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        }
        else
        {
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        }

        Image frameImage = createFrameImage();
        if (frameImage != null)
        {
            frame.setIconImage(frameImage);
        }
        final HelpBrowserComponent browserComponent = new HelpBrowserComponent(aLocation, true);
        final HelpBrowser helpBrowser = new HelpBrowser(browserComponent, frame);
        // Help content is displayed before the panel is added and the frame is made visible.
        helpBrowser.displayHelp();
        frame.addWindowListener(new HelpBrowserWindowListener(helpBrowser));
        frame.setSize(1000, 800);
        frame.setLocation(20, 40);
        frame.getContentPane().add(helpBrowser.getComponent());
        frame.setVisible(true);

        return helpBrowser;
    }

    /**
     * Returns null when either image URL can't be found, and the frame then keeps its default
     * icon.
     */
    private static Image createFrameImage()
    {
        Image image = null;

        String helpImageKey = HelpBrowserUtils.getString("helpbrowser.toolbar.image.help.small");
        String membraneImageKey = HelpBrowserUtils.getString("helpbrowser.toolbar.image.membrane.small");
        URL helpImageUrl = HelpBrowserUtils.getImageURL(helpImageKey);
        URL membraneImageUrl = HelpBrowserUtils.getImageURL(membraneImageKey);
        if (membraneImageUrl != null && helpImageUrl != null)
        {
            ImageIcon membraneIcon = new ImageIcon(membraneImageUrl);
            ImageIcon helpIcon = new ImageIcon(helpImageUrl);
            image = HelpBrowserUtils.createBadgedImage(helpIcon,
                                                       membraneIcon,
                                                       5,
                                                       6,
                                                       11,
                                                       11);
        }

        return image;
    }

    private synchronized JFrame getFrame()
    {
        return fFrame;
    }

    private synchronized void setFrame(JFrame aFrame)
    {
        fFrame = aFrame;
    }

    /**
     * Clearing the frame after disposing it makes repeated calls do nothing and makes isDisposed
     * report true.
     */
    private synchronized void disposeFrame()
    {
        if (getFrame() != null)
        {
            getFrame().dispose();
            setFrame(null);
        }
    }

    private synchronized void requestFocusInFrame()
    {
        if (getFrame() != null)
        {
            getFrame().setState(Frame.NORMAL);
            getFrame().toFront();
            getFrame().requestFocusInWindow();
        }
    }

    public static void main(String[] args)
    {
        // Arguments take the form -name=value, as the usage message shows.
        final String location = HelpBrowserUtils.getArgument(args, "location");
        String standaloneArgument = HelpBrowserUtils.getArgument(args, "standalone");

        if (location == null)
        {
            System.err.println("HelpBrowser must be invoked with the documentation location.");
            System.out.println("Usage: com.mathworks.help.helpui.HelpBrowser " +
                               "-location=<doc location> " +
                               "[-standalone=<true|false>]");
            return;
        }
        // Any value other than "true" (case ignored), including a missing one, means embedded.
        final boolean isStandalone = standaloneArgument != null &&
                                     standaloneArgument.equalsIgnoreCase("true");

        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                createAndShowHelpBrowser(location, isStandalone);
            }
        });
    }

    public boolean isDisposed()
    {
        return getFrame() == null;
    }

    /**
     * The component is disposed at once on the calling thread, but the frame is disposed later on
     * the event dispatch thread. Until that runs, isDisposed still returns false.
     */
    public void dispose()
    {
        fHelpBrowserComponent.dispose();

        if (!isDisposed())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    disposeFrame();
                }
            });
        }
    }

    /**
     * Restores a minimized frame, brings it to the front and focuses it, later on the event
     * dispatch thread. Does nothing once disposed.
     */
    public void requestFocusInWindow()
    {
        if (!isDisposed())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    requestFocusInFrame();
                }
            });
        }
    }
}
