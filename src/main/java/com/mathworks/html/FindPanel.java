/*
 * Builds a horizontal find bar (close button, search field, Next and Previous buttons, Match case
 * check box) and runs searches against an HtmlComponent. All options live in one shared EnumSet.
 * The check box toggles MATCH_CASE, and the Next and Previous paths set or clear SEARCH_BACKWARDS
 * just before each search. The component reports whether a match was found through a listener. A
 * miss paints the field red with white text, and any edit or successful search resets it to white
 * with black text. Every color change is posted through invokeLater.
 */
package com.mathworks.html;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EnumSet;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 *
 * UI for the Find in Page functionality
 *
 */
public class FindPanel
{
    /**
     * Background used after a failed search, paired with white text.
     */
    private static final Color FIND_FAILED_BG_COLOR = new Color(204, 102, 102);
    private final HtmlComponent fHtmlComponent;
    private final JComponent fPanel;
    private final JTextField fTextField;
    /**
     * One mutable set, passed as the same instance to every findInPage call, so each search sees
     * the options exactly as they stand at that moment.
     */
    private final Set<FindOption> fFindOptions =
        EnumSet.noneOf(FindOption.class);

    public FindPanel(final HtmlComponent htmlComponent,
                     final FindInPageHandler findHandler)
    {
        // The bundle must contain the find.label keys used below, or getString throws
        // MissingResourceException.
        this(htmlComponent, findHandler,
             ResourceBundle.getBundle("com.mathworks.html.resources.RES_HtmlPanel"));
    }

    public FindPanel(final HtmlComponent htmlComponent,
                     final FindInPageHandler findHandler,
                     final ResourceBundle labels)
    {
        fHtmlComponent = htmlComponent;
        fTextField = buildTextField();

        final JPanel searchPanel = new JPanel();
        searchPanel.setLayout(new BoxLayout(searchPanel, BoxLayout.X_AXIS));
        searchPanel.add(Box.createHorizontalStrut(2));
        // The close button only calls closeFindInPage; hiding or removing this panel is left to
        // the handler.
        searchPanel.add(buildCloseButton(findHandler));
        searchPanel.add(Box.createHorizontalStrut(2));
        searchPanel.add(buildFindLabel(labels));
        searchPanel.add(fTextField);
        searchPanel.add(Box.createHorizontalStrut(2));

        final JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        buttonPanel.add(buildNavButton(labels.getString("find.label.next"),
                                       new NextActionListener()));
        buttonPanel.add(buildNavButton(labels.getString("find.label.previous"),
                                       new PreviousActionListener()));
        searchPanel.add(buttonPanel);
        searchPanel.add(Box.createHorizontalStrut(7));
        final String matchCaseMsg = labels.getString("find.label.match_case");
        searchPanel.add(buildFindOptionCheckBox(FindOption.MATCH_CASE,
                                                matchCaseMsg));
        searchPanel.add(Box.createHorizontalStrut(5));

        fPanel = searchPanel;
    }

    private static Component buildCloseButton(final FindInPageHandler findHandler)
    {
        final JButton closeButton = new JButton(new ImageIcon(FindPanel.class.getResource("resources/closebox.gif")));
        closeButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    findHandler.closeFindInPage();
                }
            });
        closeButton.setOpaque(false);
        closeButton.setBorder(new EmptyBorder(3, 3, 3, 3));
        closeButton.setBorderPainted(false);
        closeButton.setRolloverEnabled(true);
        closeButton.setMargin(new Insets(2, 2, 2, 2));
        return closeButton;
    }

    private static Component buildFindLabel(final ResourceBundle labels)
    {
        final JLabel findLabel =
            new JLabel(labels.getString("find.label.find"));
        findLabel.setBorder(new EmptyBorder(0, 3, 0, 3));
        return findLabel;
    }

    private JTextField buildTextField()
    {
        final JTextField textField = new JTextField();
        textField.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    findNext();
                }
            });
        // Any edit clears the red failure state as soon as the user types.
        textField.getDocument().addDocumentListener(new ResetTextFieldListener());
        textField.setMargin(new Insets(3, 2, 3, 2));
        final Dimension prefSize = textField.getPreferredSize();
        // Minimum and preferred widths are 100 pixels. The maximum width is unbounded, so
        // BoxLayout can widen the field to fill spare space, while the height stays at its natural
        // value.
        textField.setMinimumSize(new Dimension(100, prefSize.height));
        textField.setPreferredSize(new Dimension(100, prefSize.height));
        textField.setMaximumSize(new Dimension(Integer.MAX_VALUE, prefSize.height));
        return textField;
    }

    private static JButton buildNavButton(final String label,
                                          final ActionListener listener)
    {
        final JButton navButton = new JButton(label);
        navButton.addActionListener(listener);
        navButton.setOpaque(false);
        return navButton;
    }
    
    private JCheckBox buildFindOptionCheckBox(final FindOption findOption,
                                              final String label)
    {
        JCheckBox checkBox = new JCheckBox(label);
        checkBox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    // Other state changes are ignored; only SELECTED and DESELECTED alter the
                    // option set.
                    switch (e.getStateChange()) {
                    case ItemEvent.SELECTED:
                        fFindOptions.add(findOption);
                        break;
                    case ItemEvent.DESELECTED:
                        fFindOptions.remove(findOption);
                        break;
                    }
                }
            });
        checkBox.setOpaque(false);
        return checkBox;
    }

    private class ResetTextFieldListener implements DocumentListener
    {
        public void insertUpdate(DocumentEvent e)
        {
            resetTextFieldColors();
        }

        public void removeUpdate(DocumentEvent e)
        {
            resetTextFieldColors();
        }

        public void changedUpdate(DocumentEvent e)
        {
            resetTextFieldColors();
        }
    }

    private void findNext()
    {
        // The backward flag must be cleared here. Because the set is shared, leaving it set after
        // Previous would make Next and Enter search backwards too.
        fFindOptions.remove(FindOption.SEARCH_BACKWARDS);
        doFind();
    }

    private void findPrevious()
    {
        // The flag stays set until the next findNext call.
        fFindOptions.add(FindOption.SEARCH_BACKWARDS);
        doFind();
    }

    private void doFind()
    {
        fHtmlComponent.findInPage(fTextField.getText(), fFindOptions,
                                  new HtmlDataListener<Boolean>()
            {
                public void dataRetrieved(final Boolean result)
                {
                    // Unboxed directly, so a null result would throw NullPointerException.
                    if (result) {
                        resetTextFieldColors();
                    } else {
                        // Failure colors are posted to the event thread, like the reset, because
                        // this listener is called by the component.
                        SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    fTextField.setBackground(FIND_FAILED_BG_COLOR);
                                    fTextField.setForeground(Color.WHITE);
                                }
                            });
                    }
                }
            });
    }

    private class NextActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            findNext();
        }
    }

    private class PreviousActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            findPrevious();
        }
    }

    private void resetTextFieldColors()
    {
        // Posted with invokeLater because it is called from both the document listener and the
        // find result listener.
        SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    fTextField.setBackground(Color.WHITE);
                    fTextField.setForeground(Color.BLACK);
                }
            });
    }

    public Component getComponent()
    {
        return fPanel;
    }

    public void requestFocusInTextField()
    {
        // The returned boolean is ignored, so a refused focus request, for example before the
        // panel is displayable, goes unnoticed.
        fTextField.requestFocusInWindow();
    }
}
