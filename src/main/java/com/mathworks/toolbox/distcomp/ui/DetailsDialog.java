package com.mathworks.toolbox.distcomp.ui;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.util.ResolutionUtils;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A modal dialog that displays a message and shows further details on request.
 */
public class DetailsDialog extends MJDialog {

    private JLabel fMessageLabel;
    
    private AbstractStyleGuidePanel fDetailsSection;
    private JTextArea fDetailsTextArea;

    private JButton fDetailsButton;
    private JButton fOkButton;
    
    private static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");
    
    /**
     * scaleSize makes these pixel sizes follow display scaling. UI_HEIGHT is only the starting
     * height; resizeDialog later replaces it with the preferred height.
     */
    private static final int UI_WIDTH = ResolutionUtils.scaleSize(400);
    private static final int UI_HEIGHT = ResolutionUtils.scaleSize(120);
    
    private static final int DETAILS_HEIGHT = ResolutionUtils.scaleSize(150);
    
    /**
     * Static, so it is shared by all dialogs. It is read only in initialize, so a change affects
     * only dialogs constructed afterwards.
     */
    private static boolean QE_FLAG = false;
    
    /**
     * Constructs a modal DetailsDialog with no parent window.
     * 
     * @param title String title for the dialog
     * @param descriptionMessage String message to be displayed in the body/description of the dialog
     * @param messageType int the type of message to be displayed.
     * @param details String the details to be displayed.
     */
    public DetailsDialog(String title, String descriptionMessage,
                         int messageType, String details) {
        super();
        initialize(title, descriptionMessage, details, messageType);
    }
    
    /**
     * Constructs a modal DetailsDialog with a parent frame.
     * 
     * @param parent Frame parent frame
     * @param title String title for the dialog
     * @param descriptionMessage String message to be displayed in the body/description of the dialog
     * @param messageType int the type of message to be displayed.
     * @param details String the details to be displayed.
     */
    public DetailsDialog(Frame parent, String title, String descriptionMessage, int messageType,
                         String details) {
        super(parent);
        initialize(title, descriptionMessage, details, messageType);
    }
    
    /**
     * Constructs a modal DetailsDialog with a parent dialog.
     * 
     * @param parent Dialog the parent dialog 
     * @param title String title for the dialog
     * @param descriptionMessage String message to be displayed in the body/description of the dialog
     * @param messageType int the type of message to be displayed.
     * @param details String the details to be displayed.
     */
    public DetailsDialog(Dialog parent, String title, String descriptionMessage,
                         int messageType, String details) {
        super(parent);
        initialize(title, descriptionMessage, details, messageType);
    }
    
    /**
     * Create and layout the components of the Dialog.
     * @param messageType the JOptionPane message type that selects the icon.
     */
    private void initialize(String title, String message, 
            String details, int messageType) {
        
        AbstractStyleGuidePanel dialogPanel = new StyleGuidePanel();
        
        // Set a title.
        setTitle(title);
        
        // Set the size of the dialog.
        setSize(UI_WIDTH, UI_HEIGHT);
        
        // Don't allow resizing.
        setResizable(false);
        
        // Modality dialogue
        setModal(true);
        
        
        // Create all required components
        createMessageLabel(message, messageType);
        // All components must exist before the layout and naming below. The QE branch also needs
        // the details button and section, since showDetailsSection uses both.
        createOkButton();
        createDetailsButton();
        createDetailsSection(details);
       
        // Sort out layout.
        dialogPanel.addLine(fMessageLabel);
        dialogPanel.addLine(new JComponent[][] {{null, fOkButton, fDetailsButton}}, 0, 0);
        dialogPanel.addLine(fDetailsSection, 8);
        
        // Set content pane.
        setContentPane(dialogPanel);
        
        // Set component names
        setName("DetailsDialog");
        
        fMessageLabel.setName("DetailsDialog.ErrorLabel");
        fDetailsTextArea.setName("DetailsDialog.DetailsTextArea");
        fDetailsButton.setName("DetailsDialog.DetailsButton");
        fOkButton.setName("DetailsDialog.CloseButton");
        
        // For qe debugging purposes only.
        if (QE_FLAG) {
            // In QE mode the details go to standard output and the dialog opens with the section
            // expanded.
            System.out.println("*********************START OF ERROR DETAILS*********************");
            System.out.println(details);
            System.out.println("*********************END OF ERROR DETAILS*********************");
            showDetailsSection(true);
        }
    }
    
    private void createDetailsSection(String details) {
        fDetailsSection = new StyleGuidePanel();
        // Hidden at first, so the dialog's preferred height leaves it out until it is shown.
        fDetailsSection.setVisible(false);
        fDetailsTextArea = new MJTextArea();
        fDetailsTextArea.setLineWrap(true);
        fDetailsTextArea.setWrapStyleWord(true);
        fDetailsTextArea.setEditable(false);
        fDetailsTextArea.setText(details);
        // The caret is moved to the start so the scroll pane shows the top of long details.
        fDetailsTextArea.setCaretPosition(0);
        JScrollPane scrollWrap = new MJScrollPane(fDetailsTextArea);
        // The preferred width matches the dialog, and word wrapping keeps lines within it. Text
        // taller than DETAILS_HEIGHT scrolls vertically.
        scrollWrap.setPreferredSize(new Dimension(UI_WIDTH, DETAILS_HEIGHT));
        fDetailsSection.addLine(scrollWrap, 8);
    }

    private void createDetailsButton() {
        fDetailsButton = new MJButton(sRes.getString("errordetailsdialog.detailsbutton.show"));
        fDetailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Toggles the section; the button label and dialog height follow the new state.
                showDetailsSection(!fDetailsSection.isVisible());
            }
        });
    }

    private void showDetailsSection(boolean show) {
        if (!show) {
            fDetailsButton.setText(sRes.getString("errordetailsdialog.detailsbutton.show"));
        } else {
            fDetailsButton.setText(sRes.getString("errordetailsdialog.detailsbutton.hide"));
        }
        
        fDetailsSection.setVisible(show);
        resizeDialog();
    }

    private void resizeDialog() {
        // The preferred height includes the details section only while it is visible, so the
        // dialog grows or shrinks with the toggle. The width stays fixed at UI_WIDTH.
        double height = getPreferredSize().getHeight();
        setSize(new Dimension(UI_WIDTH, (int) height));
    }

    private void createOkButton() {
        fOkButton = 
            new MJButton(sRes.getString("errordetailsdialog.okbutton"));
        fOkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // For a modal dialog, hiding it lets the blocked setVisible(true) call return.
                // dispose then releases its native resources.
                DetailsDialog.this.setVisible(false);
                DetailsDialog.this.dispose();
            }
        });
    }

    private void createMessageLabel(String descriptionText, int messageType){
        fMessageLabel = new MJLabel();
        ImageIcon icon = null;

        switch(messageType) {
            case JOptionPane.ERROR_MESSAGE:
                icon = DialogIcon.ERROR_32x32.getIcon(); break;
            case JOptionPane.INFORMATION_MESSAGE:
                icon = DialogIcon.INFO_32x32.getIcon(); break;
            case JOptionPane.WARNING_MESSAGE:
                icon = DialogIcon.WARNING_32x32.getIcon(); break;
            case JOptionPane.QUESTION_MESSAGE:
                icon = DialogIcon.QUESTION_32x32.getIcon(); break;
            case JOptionPane.PLAIN_MESSAGE:
                icon = null; break;
            default: 
                // With assertions off, an unknown type falls through with no icon, like
                // PLAIN_MESSAGE. With -ea it throws AssertionError.
                assert (false) : "Unknown message type = " + messageType;
        }
        
        fMessageLabel.setIcon(icon);
        
        String descriptionTextHtml = 
            convertToHtmlString(descriptionText);
        fMessageLabel.setText(descriptionTextHtml);
    }
    
    /**
     * @param text plain text
     * @return string with html tags embedded
     */
    private static String convertToHtmlString(String text) {
       // The text is not escaped, so markup in the message is rendered. A null message shows as
       // "null".
       return ("<html>" + text + "</html>");
    }
    
    /**
     * QE debug
     */
    public static boolean getQEFlag() {
        return QE_FLAG;
    }
    
    /**
     * QE debug
     */
    public static void setQEFlag(boolean flag) {
        QE_FLAG = flag;
    }
    
}
