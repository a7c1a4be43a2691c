/*
 * Builds and shows a frame holding a new command window. It also defines the resource bundle and
 * logger shared by the package. show puts a SerialMatlab in place of a null pool, then fills an
 * Edit menu from the window's Actions registry and a Window menu from its output organizer. The
 * menus therefore act through the same registry the window gave its organizer and history table.
 * Closing the frame disposes it.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.toolbox.distcomp.pmode.Labs;
import com.mathworks.util.ResolutionUtils;

import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.WindowConstants;

/**
 * Starts the Parallel Command Window on the labs of a pool: a window of its own, with an Edit
 * menu of the history's and the output's actions and a Window menu to arrange the output. With
 * no pool, the window runs its commands in the client's own engine, as its one lab.
 */
public final class ParallelUI
{
    /**
     * Loaded once, when the class is initialised; if the bundle cannot be found, getBundle throws
     * MissingResourceException and the class fails to load.
     */
    static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.parallelui.resources.RES_parallelui");

    static final Logger LOGGER = Logger.getLogger("com.mathworks.toolbox.distcomp.parallelui");

    private ParallelUI()
    {
    }

    /**
     * Shows the Parallel Command Window on the labs; on the Swing event thread.
     *
     * @param labs the labs of the pool, or null for the client's own engine
     * @return the window's command window
     */
    public static ParallelCommandWindow show(Labs labs)
    {
        final ParallelCommandWindow commandWindow = new ParallelCommandWindow(labs == null ? new SerialMatlab() : labs);
        // The menu items take their actions from the window's registry, the same registry the
        // window handed to its organizer and history table.
        final Actions actions = commandWindow.getActions();

        final MJMenu edit = new MJMenu(sRes.getString("menu.Edit"));
        edit.add(actions.getAction(Actions.Type.UNDO));
        edit.addSeparator();
        edit.add(actions.getAction(Actions.Type.COPY));
        edit.add(actions.getAction(Actions.Type.SELECT_ALL));
        edit.add(actions.getAction(Actions.Type.DELETE));
        edit.addSeparator();
        edit.add(actions.getAction(Actions.Type.CLEAR_HISTORY));
        edit.add(actions.getAction(Actions.Type.CLEAR_ALL_OUTPUT));
        final MJMenu window = new MJMenu(sRes.getString("menu.Window"));
        window.add(commandWindow.getOutputOrganizer().createTileMenu());
        window.add(commandWindow.getOutputOrganizer().createTabMenu());
        window.add(actions.getAction(Actions.Type.SINGLE_OUTPUT));
        final JMenuBar menuBar = new JMenuBar();
        menuBar.add(edit);
        menuBar.add(window);

        final JFrame frame = new JFrame(sRes.getString("title.ParallelCommandWindow"));
        frame.setName("ParallelCommandWindowFrame");
        frame.setJMenuBar(menuBar);
        frame.getContentPane().add(commandWindow);
        // 900 by 700, scaled for the screen resolution.
        frame.setSize(ResolutionUtils.scaleSize(900), ResolutionUtils.scaleSize(700));
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.setVisible(true);
        // Requested after setVisible, because focus can only go to a component in a showing
        // window.
        commandWindow.getCommandLine().requestFocusInWindow();
        return commandWindow;
    }
}
