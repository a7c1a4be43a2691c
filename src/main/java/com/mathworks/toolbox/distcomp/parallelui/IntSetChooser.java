package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.checkboxlist.CheckBoxList;
import com.mathworks.mwswing.checkboxlist.ListCheckEvent;
import com.mathworks.mwswing.checkboxlist.ListCheckListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;

/**
 * Provides a dialog that allows selection of an IntSet
 * via a list of checkable items combined with a text field.
 */
class IntSetChooser {

    /**
     * Shows a dialog for selecting a subset of integers in a specified range.
     * The dialog includes a list of all of the available integers
     * in the specified range.
     * A text field is provided in which the user may type some, all, or none
     * of the integers in the range.  Another control is provided for
     * "checking off" desired integers.
     * All selected integers are displayed in the text field.
     * The user may specify a non-empty set of integers to be used as
     * a default selection; all integers in the default set are checked
     * in the control and are also displayed in the text field.
     * <p>
     * The user cancels by closing the dialog without pressing OK.
     * Otherwise, the selected integers are used to create a new IntSet,
     * which is returned.  If no integers are selected, a copy of
     * the default IntSet is returned.
     * 
     * @param upperLimit value of the highest integer in the range.
     * @param members set of default members; null or empty set if none selected
     * @param memberLabelFormat label template (i.e., "Job ID {0}") with placeholder
     *                          for the member number to be displayed
     * @param title string to be shown as the dialog's title
     * @return a non-null IntSet if "OK" was clicked in the dialog, otherwise null
     */
    static IntSet show(final Component parent, final int lowerLimit, final int upperLimit,
                       final IntSet members, String memberLabelFormat, String title) {
        // List row i stands for the integer lowerLimit + i.
        int numMembers = upperLimit - lowerLimit + 1;
        String[] memberLabels = new String[numMembers];
        for (int i=0, j=lowerLimit; j <= upperLimit; ++j,++i) {
            // MessageFormat uses the locale's number format for {0}, so 1234 may appear as "1,234"
            // in the label.
            memberLabels[i] = MessageFormat.format(memberLabelFormat, new Integer(j)); // member label to be shown in list element
        }
        final CheckBoxList memberList = new CheckBoxList(Arrays.asList(memberLabels));
        if (memberList.getVisibleRowCount() > numMembers) memberList.setVisibleRowCount(numMembers); // tell UI how big the list will be so it doesn't add scrollbars
        // A null default leaves every row unchecked.
        if (members != null) setListFromSet(memberList, lowerLimit, upperLimit, members);

        // Add a scroll pane to the list and add the scroll pane to another panel
        MJPanel mainPanel = new MJPanel(new BorderLayout());
        MJScrollPane scrollPane = new MJScrollPane(memberList);
        scrollPane.getHorizontalScrollBar().setFocusable(false);
        scrollPane.getVerticalScrollBar().setFocusable(false);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        if ((members != null) && !members.isEmpty()) {
            int visibleIndex = members.first()-lowerLimit; // index can be negative b/c set may contain values < lowerLimit, which is correct
            // Only scrolls when the first selected row lies beyond the rows shown initially. A
            // negative index never scrolls.
            if (visibleIndex >= memberList.getVisibleRowCount()) memberList.ensureIndexIsVisible(visibleIndex);
        }

        // Add a text field and create a panel to which it and the list's buttons will be added
        JPanel memberListPanel = new MJPanel(new MGridLayout(0, 1, 0, 3, 131072));
        memberListPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        // When typed text is committed, the checkboxes are updated from the parsed set, keeping
        // the list in step with the field.
        final IntSetTextField memberField = new IntSetTextField() {
            public void commitEdit() throws ParseException {
                super.commitEdit();
                IntSet newSelection = (IntSet) getValue();
                setListFromSet(memberList, lowerLimit, upperLimit, newSelection);
            }
        };
        if ((members != null) && !members.isEmpty()) {
            memberField.setValue(members);
        } else {
            // The field always holds an IntSet, never null, which the cast after OK relies on.
            memberField.setValue(new IntSet());
        }
        memberField.setName("MemberTextField");
        memberListPanel.add(memberField);
        JButton selectAllButton = new MJButton(memberList.getCheckAllAction());
        selectAllButton.setName("SelectAllButton");
        memberListPanel.add(selectAllButton);
        JButton clearAllButton = new MJButton(memberList.getUncheckAllAction());
        clearAllButton.setName("ClearAllButton");
        memberListPanel.add(clearAllButton);
        mainPanel.add(memberListPanel, BorderLayout.EAST);

        // Update the text field contents whenever the list contents change
        ListCheckListener memberListener = new ListCheckListener() {
            public void valueChanged(ListCheckEvent e) {
                IntSet selection = getSetFromList(memberList, lowerLimit, upperLimit);
                memberField.setValue(selection);
            }
        };
        // Registered last, so checking the default members above does not feed back into the
        // field.
        memberList.getCheckModel().addListCheckListener(memberListener);

        MJOptionPane pane = new MJOptionPane(mainPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = pane.createDialog(parent, title);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                memberField.requestFocusInWindow();
            }
        });
        dialog.setVisible(true);
        // Read after setVisible returns. Closing the window leaves a value that is not OK_OPTION,
        // or is null, and both are treated as cancel.
        Object value = pane.getValue();
        if ((value instanceof Integer) && (((Integer)value).intValue() == JOptionPane.OK_OPTION)) {
            // Remove all set members outside of the limit values when returning set's value.
            IntSet newSelection = (IntSet) memberField.getValue();
            // Typed values outside the limits may be in the field's set, so they are dropped here
            // through the iterator's remove.
            for (Iterator i=newSelection.iterator(); i.hasNext(); ) {
                int val = ((Integer) i.next()).intValue();
                if ((val < lowerLimit) || (val > upperLimit)) i.remove();
            }
            // Return a copy of the default set if nothing was selected.
            return (newSelection.isEmpty() && (members != null)) ? new IntSet(members) : newSelection;
        } else {
            return null; // if user cancelled
        }
    }

    /**
     * Sets the checked state of all items in the specified CheckBoxList based on whether
     * their index (plus lower limit) is an element of the specified set.
     *
     * @param list list to set all checked items from based on set
     * @param lowerLimit lower limit of values in set
     * @param upperLimit upper limit of values in set
     * @param set set from which to set checkbox state of all items in list
     */
    private static void setListFromSet(CheckBoxList list, int lowerLimit, int upperLimit, IntSet set) {
        // Every row is set explicitly, so checks left over from an earlier selection are cleared.
        for (int i=0, j=lowerLimit; j <= upperLimit; ++j,++i) {
            if (set.contains(j)) {
                list.checkIndex(i);
            } else {
                list.uncheckIndex(i);
            }
        }
    }

    /**
     * Creates an IntSet representing the indices of all checked items in the specified list plus the lower limit.
     *
     * @param list list from which checkbox information will be examined to build IntSet
     * @param lowerLimit lower limit of keys in set
     * @param upperLimit upper limit of keys in set
     * @return an IntSet created from checked items in the list
     */
    private static IntSet getSetFromList(CheckBoxList list, int lowerLimit, int upperLimit) {
        IntSet selection = new IntSet();
        for (int i=0, j=lowerLimit; j <= upperLimit; ++j,++i) {
            // Members are added in ascending order, so each add only extends or appends the last
            // range.
            if (list.isIndexChecked(i)) selection.add(j);
        }
        return selection;
    }

}
