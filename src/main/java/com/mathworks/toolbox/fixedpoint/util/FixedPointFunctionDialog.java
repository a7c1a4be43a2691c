/*
 * Shows a wizard panel in a fixed-size frame with OK, Cancel and Help buttons, and passes the
 * panel's generated code to a caller-supplied callback. The constructor hands the dialog to the
 * panel as its FixedPointFunctionInterface, so the panel can call onUpdate to resize the frame.
 * Callers call initialize to set the result callback, then show. OK reads fPanel.getCode(), hides
 * the frame and forwards the text. Cancel only hides the frame, so one dialog can be shown again
 * until dispose releases it.
 */
package com.mathworks.toolbox.fixedpoint.util;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJHelpButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

/**
* A wrapper for displaying the creation wizards for fi, numerictype, etc.
*/
public class FixedPointFunctionDialog implements FixedPointFunctionInterface {

    public static final String OK_BUTTON_NAME = "OKButton";
    public static final String CANCEL_BUTTON_NAME = "CancelButton";
    public static final String HELP_BUTTON_NAME = "HelpButton";

    private FixedPointFunctionAbstractPanel fPanel;
    private FixedPointFunctionInterface fCallback;

    /**
     * Created once per dialog. OK and Cancel only hide it, so its state and the panel's field
     * values persist between showings.
     */
    private final MJFrame fFrame;

    public FixedPointFunctionDialog(final FixedPointFunctionAbstractPanel pPanel, final Component pParent) {
        fFrame = new MJFrame(MessageFormat.format(FixedPointMenuAction.BUNDLE.getString("constructorDialogTitle"),
                                           pPanel.getFunctionName()));
        fFrame.setName("FixPtFcnDlgFrame");
        fFrame.setCloseOnEscapeEnabled(true);
        fPanel = pPanel;
        // The panel gets this dialog as its callback before its component is put in the layout by
        // initComponents.
        fPanel.initializePanel(this);
        initComponents();
        // Runs after initComponents has packed the frame, so it widens the packed size rather than
        // an empty frame.
        onUpdate();
        // Placed after sizing so the position is computed from the final frame size.
        fFrame.setLocationRelativeTo(pParent);
    }

    /**
     * Replaces any earlier callback. If this is never called, OK just hides the frame.
     */
    public void initialize(final FixedPointFunctionInterface pCallback) {
        fCallback = pCallback;
    }

    public void showHelp() {
        MLHelpServices.showHelpPage("fixedpoint", fPanel.getHelpFunction());
    }

    public void onOK(final String pResult) {
        fFrame.hide();
        if (fCallback != null)
            fCallback.onOK(pResult);
    }

    public void cancel() {
        fFrame.hide();
    }

    public void onUpdate() {
        // Width is at least 400 pixels and height is the preferred height, e.g. preferred 320x180
        // gives 400x180 and 520x180 stays 520x180.
        fFrame.setSize(Math.max(400, fFrame.getPreferredSize().width), fFrame.getPreferredSize().height);
    }

    public void show() {
        fFrame.setVisible(true);
        // Focus is requested after the frame is visible.
        fPanel.setFocusToFirstComponent();
    }

    public void dispose() {
        fFrame.dispose();
    }

    private void initComponents() {
        final MJButton ok = new MJButton(MJUtilities.intlString("labelOK"));
        ok.setName(OK_BUTTON_NAME);
        final MJButton cancel = new MJButton(MJUtilities.intlString("labelCancel"));
        cancel.setName(CANCEL_BUTTON_NAME);
        final MJHelpButton help = new MJHelpButton();
        help.setName(HELP_BUTTON_NAME);

        ok.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                onOK(fPanel.getCode());
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                cancel();
            }
        });
        help.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                showHelp();
            }
        });

        // Layout and pack
        fFrame.setLayout(new BorderLayout());
        // Pressing Enter in the frame activates OK.
        fFrame.getRootPane().setDefaultButton(ok);
        // One growing column, with rows for the panel, a 6dlu gap and the button bar.
        final PanelBuilder pb = new PanelBuilder(new FormLayout("p:grow", "p, 6dlu, p"));
        pb.setDefaultDialogBorder();
        fFrame.add(pb.getPanel(), BorderLayout.CENTER);
        final CellConstraints cc = new CellConstraints();
        pb.add(fPanel.getComponent(), cc.xy(1, 1));
        // On macOS the bar is built from help, cancel, ok. Elsewhere it is OK, Cancel, Help.
        pb.add(PlatformInfo.isMacintosh() ? ButtonBarFactory.buildHelpBar(help, cancel, ok) : 
                                            // Windows and Linux
                                            // Put the OK button before the Cancel button
                                            ButtonBarFactory.buildOKCancelHelpBar(ok, cancel, help), cc.xy(1, 3));
        fFrame.setResizable(false);
        // Packing after every component is added lets the frame take its preferred size, which
        // onUpdate then widens.
        fFrame.pack();
    }
}
