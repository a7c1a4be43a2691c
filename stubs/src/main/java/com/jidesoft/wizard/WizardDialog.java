/*
 * Stand-in for the commercial JIDE wizard dialog (not on Maven Central): shows one page at a time
 * over a button panel of jide-oss with BACK, NEXT, FINISH and CANCEL buttons. The page shown sets
 * the buttons up through its button events; a button pressed is handed to the wizard's button
 * listener, and BACK and NEXT move between the pages.
 */
package com.jidesoft.wizard;

import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.ButtonListener;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.ButtonPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WizardDialog extends JDialog {
    /** Told which button was pressed: "BACK", "NEXT", "FINISH" or "CANCEL". */
    public interface ButtonPressListener {
        void buttonPressed(String buttonName);
    }

    private final List<DefaultWizardPage> pages = new ArrayList<>();
    private final ButtonPanel buttonPanel = new ButtonPanel();
    private final JPanel pageContainer = new JPanel(new BorderLayout());
    private final JLabel banner = new JLabel();
    private ButtonPressListener buttonPressListener;
    private int current = -1;

    public WizardDialog(Frame owner, String title) {
        super(owner, title);
        addButton(ButtonNames.BACK, "< Back", ButtonPanel.OTHER_BUTTON);
        addButton(ButtonNames.NEXT, "Next >", ButtonPanel.AFFIRMATIVE_BUTTON);
        addButton(ButtonNames.FINISH, "Finish", ButtonPanel.AFFIRMATIVE_BUTTON);
        addButton(ButtonNames.CANCEL, "Cancel", ButtonPanel.CANCEL_BUTTON);
        banner.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        pageContainer.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        getContentPane().add(banner, BorderLayout.NORTH);
        getContentPane().add(pageContainer, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    private void addButton(final String name, String text, Object constraint) {
        final JButton button = new JButton(text);
        button.setName(name);
        button.addActionListener((ActionEvent e) -> pressed(name));
        buttonPanel.addButton(button, constraint);
    }

    public void addPage(DefaultWizardPage page) {
        page.setOwner(this);
        page.addButtonListener(buttonPanel);
        pages.add(page);
    }

    public void setButtonPressListener(ButtonPressListener listener) {
        buttonPressListener = listener;
    }

    public ButtonPanel getButtonPanel() {
        return buttonPanel;
    }

    public DefaultWizardPage getCurrentPage() {
        return current < 0 ? null : pages.get(current);
    }

    /** Shows the page at the index, and has it set up the buttons. */
    public void setCurrentPage(int index) {
        current = index;
        final DefaultWizardPage page = pages.get(index);
        pageContainer.removeAll();
        pageContainer.add(page, BorderLayout.CENTER);
        banner.setText("<html><b>" + page.getTitle() + "</b></html>");
        banner.setVisible(page.showBannerPane());
        for (String name : new String[]{ButtonNames.BACK, ButtonNames.NEXT, ButtonNames.FINISH, ButtonNames.CANCEL}) {
            buttonPanel.buttonEventFired(new ButtonEvent(this, ButtonEvent.SHOW_BUTTON, name));
            buttonPanel.buttonEventFired(new ButtonEvent(this, ButtonEvent.ENABLE_BUTTON, name));
        }
        page.setupWizardButtons();
        pageContainer.revalidate();
        pageContainer.repaint();
        page.focusDefaultFocusComponent();
    }

    /** Presses the named button, as a click does. */
    public void pressed(String name) {
        if (buttonPressListener != null) {
            buttonPressListener.buttonPressed(name);
        }
        if (ButtonNames.NEXT.equals(name) && current + 1 < pages.size()) {
            setCurrentPage(current + 1);
        } else if (ButtonNames.BACK.equals(name) && current > 0) {
            setCurrentPage(current - 1);
        }
    }
}
