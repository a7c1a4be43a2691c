/*
 * Shows a protocol combo box above a container that holds the selected item. The items are
 * credential UI instances, one per credential description the ParameterSet allows, or a single
 * PeerSCCredentialUI when it has no credential parameter. Choosing an item swaps the container's
 * contents and fires PARAMETERMAP_CHANGED_PROPERTY. Edits inside a credential UI, reported as
 * CREDENTIAL_CHANGED_PROPERTY, are re-fired the same way, each time carrying a map newly built by
 * getParameterMap from the shown UI. setParameterSet rebuilds the items with the combo box's
 * action listeners detached, and showDialog wraps a panel in a modal OK/Cancel dialog that repacks
 * on each map change.
 */
package com.mathworks.toolbox.distcomp.ui.remote;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client.PeerOrLocalShellSender;
import com.mathworks.toolbox.distcomp.remote.Credential;
import com.mathworks.toolbox.distcomp.remote.CredentialDescription;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.EmptyCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.IdentityFileCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.PasswordCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.UsernamePasswordCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.SshParameter;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 *  ParameterSet can mean more than just the credential description. Hence the
 *  ParameterPanel is UI representation for a ParametersSet.  Structurally it
 *  has two parts. The top part displays the credential parameter of the
 *  ParameterSet. The dropdown can be used to switch between the different
 *  credential UI's. Switching between UI's is only possible if there are multiple
 *  credential descriptions for a given credential parameter.
 * 
 *  The bottom section, in which one of the concrete credential UI's is embedded,
 *  can be used to inspect and change the attributes in a credential description.
 *
 **/
public class ParameterPanel extends StyleGuidePanel {

    /**
     * The ParameterPanel fires a <code>PropertyChangeEvent</code> when its
     * <code>ParameterMap</code> changes. The <code>oldValue</code> property of
     * the event is <code>null</code>; the <code>newValue</code> property denotes
     * the new map returned by the changed UI component.
     */
    public static final String PARAMETERMAP_CHANGED_PROPERTY = "ParameterMapChanged";

    /**
     * Configuration state
     */
    private ParameterSet fParameterSet;

    /**
     * Combo box which lets you pick from the different supported credential
     * descriptions
     */
    private JComboBox fCredentialParameterCombobox;

    /**
     * The properties panel which displays the right UI for the given credential
     * description.
     */
    private AbstractStyleGuidePanel fCredentialUIContainer;

    /**
     * Current credential UI
     */
    private AbstractCredentialUI fCredentialUI;

    /**
     * Credential parameter of the PeerOrLocalShellSender parameter set, used here only as a key
     * for display text.
     */
    private static final CredentialParameter SC_CREDENTIAL =
        PeerOrLocalShellSender.PEER_OR_LOCAL_PARAMETER_SET.getCredentialParameter();

    /**
     * Null when that parameter set has no credential parameter; the HashMap below accepts a null
     * key, so PeerSCCredentialUI is still registered and the no-credential branch of
     * addCredentiaUIToCombobox finds it.
     */
    private static final CredentialDescription SC_CREDENTIAL_DESCRIPTION =
	        PeerOrLocalShellSender.PEER_OR_LOCAL_PARAMETER_SET.hasCredentialParameter() ?
	        PeerOrLocalShellSender.PEER_OR_LOCAL_PARAMETER_SET.getCredentialParameter().getDefaultCredentialDescription() :
	        null;

    /**
     * Localized strings
     */
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");

    private static final ResourceBundle sResNoTranslation =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui_notranslation");

    /**
     * Keyed by credential parameter; the renderer looks up the current ParameterSet's parameter
     * here to build each item's text.
     */
    static final Map<CredentialParameter, String> sMapCredentialParameterToDisplayText;
    /**
     * Maps each credential description to the UI class instantiated for it. Both password
     * descriptions share PasswordCredentialUI, yet each gets its own instance, and every
     * description a ParameterSet lists must have an entry here.
     */
    static final Map<CredentialDescription, Class<? extends AbstractCredentialUI>> sMapCredentialDescriptionToUI;

    static {
        Map<CredentialParameter, String> map = new HashMap<CredentialParameter, String>();
        map.put(SC_CREDENTIAL, sResNoTranslation.getString("remote.credentialparameter.sc"));
        map.put(SshParameter.SSH_CREDENTIAL, sResNoTranslation.getString("remote.credentialparameter.ssh"));
        // Both maps are wrapped as unmodifiable, so these shared statics cannot change after class
        // initialization.
        sMapCredentialParameterToDisplayText = Collections.unmodifiableMap(map);

        Map<CredentialDescription, Class<? extends AbstractCredentialUI>> descriptionUIMap = new HashMap<CredentialDescription, Class<? extends AbstractCredentialUI>>();
        descriptionUIMap.put(PasswordCredentialDescription.INSTANCE, PasswordCredentialUI.class);
        descriptionUIMap.put(UsernamePasswordCredentialDescription.INSTANCE, PasswordCredentialUI.class);
        descriptionUIMap.put(IdentityFileCredentialDescription.INSTANCE, IdentityFileCredentialUI.class);
        descriptionUIMap.put(EmptyCredentialDescription.INSTANCE, EmptyCredentialUI.class);
        descriptionUIMap.put(SC_CREDENTIAL_DESCRIPTION, PeerSCCredentialUI.class);
        sMapCredentialDescriptionToUI = Collections.unmodifiableMap(descriptionUIMap);
    }

    /**
     * Creates a <code>ParameterPanel</code> for the given <code>ParameterSet</code>.
     *
     * @param parameterSet The <code>ParameterSet</code> on which the UI is based
     */
    public ParameterPanel(ParameterSet parameterSet) {

        // Initialize configuration
        fParameterSet = parameterSet;

        // Initialize state
        MJLabel credentialParamterLabel = new MJLabel(sRes.getString("remote.communicationpanel.protocol.label"));
        // Must run first: it fills the combo box, which selects the first item added, and
        // createCredentiallDescriptionUISection reads that selection.
        createCredentialParameterCombobox();
        createCredentiallDescriptionUISection();

        // Layout
        addLine(new JComponent[][]{{credentialParamterLabel, fCredentialParameterCombobox}});
        addLine(fCredentialUIContainer);
        addLine(new StyleGuideEmptyPanel(), 8);

        // Name some controls
        setName("ParameterPanel");
        fCredentialParameterCombobox.setName("ParameterPanel.CredentialParameterCombobox");
    }

    private void createCredentiallDescriptionUISection() {
        fCredentialUIContainer = new StyleGuideEmptyPanel();
        // Takes the first item added, which addCredentiaUIToCombobox has already made the combo
        // box's selection.
        fCredentialUI = (AbstractCredentialUI) fCredentialParameterCombobox.getSelectedItem();
        fCredentialUIContainer.addLine(fCredentialUI, 8);
    }


    private void createCredentialParameterCombobox() {
        fCredentialParameterCombobox = new MJComboBox();
        addCredentiaUIToCombobox();
        // Attached after the items are added, so the automatic selection of the first item does
        // not run this listener before fCredentialUIContainer exists.
        fCredentialParameterCombobox.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Swaps the shown UI before building the map, since getParameterMap asks
                    // fCredentialUI for the credential.
                    updateCredentialDescriptionUISection() ;
                    // oldValue is always null, so Component.firePropertyChange never suppresses
                    // this event, even when the map did not change.
                    ParameterPanel.this.firePropertyChange(
                            PARAMETERMAP_CHANGED_PROPERTY, null, getParameterMap()
                    );
                }
            }
        );

        // The items are credential UI objects, so the default text is replaced by the protocol
        // name of the current ParameterSet followed by the UI's label. For example, under the SSH
        // parameter an identity file UI shows the SSH text, " - ", then its label, while an empty
        // label shows the SSH text alone.
        fCredentialParameterCombobox.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel listCellRendererComponent = (JLabel)
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                String displayText;
                if (((AbstractCredentialUI)value).getLabel().isEmpty()) {
                    displayText = sMapCredentialParameterToDisplayText.get(fParameterSet.getCredentialParameter());
                } else {
                    displayText =
                        sMapCredentialParameterToDisplayText.get(fParameterSet.getCredentialParameter()) + " - " +
                        ((AbstractCredentialUI)value).getLabel();
                }
                listCellRendererComponent.setText(displayText);
                return listCellRendererComponent;
            }
        });
    }

    private void updateCredentialDescriptionUISection() {
        AbstractCredentialUI credentialUI =
            ((AbstractCredentialUI)fCredentialParameterCombobox.getSelectedItem());
        // Removes the previous UI and adds the selected one; revalidate and repaint are needed
        // because Swing does not lay out or redraw a shown container after its children change.
        fCredentialUIContainer.removeAll();
        fCredentialUI = credentialUI ;
        fCredentialUIContainer.addLine(fCredentialUI, 8);
        fCredentialUIContainer.revalidate();
        fCredentialUIContainer.repaint();
    }

    /**
     * @return The <code>ParameterMap</code> holding the GUI configuration.
     */
    public ParameterMap getParameterMap() {
        // Returns a new map on every call: empty when the ParameterSet has no credential
        // parameter, otherwise one entry from that parameter to the shown UI's credential.
        ParameterMap parameterMap = new ParameterMap();
        if (fParameterSet.hasCredentialParameter()) {
            Credential credential = fCredentialUI.getCredential();
            parameterMap.put(fParameterSet.getCredentialParameter(), credential);
        }
        return parameterMap;
    }

    /**
     * This method can be used to update a <code>ParameterPanel</code> in order to
     * use it for a different <code>ParameterSet</code>.
     *
     * @param parameterSet The <code>ParameterSet</code> on which the UI is based
     */
    public void setParameterSet(ParameterSet parameterSet) {
        // Must be set before the rebuild, because addCredentiaUIToCombobox and the renderer read
        // fParameterSet. No PARAMETERMAP_CHANGED_PROPERTY event results, since the combo box
        // listeners are detached during the rebuild and updateCredentialDescriptionUISection fires
        // none.
        fParameterSet = parameterSet;
        updateCredentialParameterComobox();
        updateCredentialDescriptionUISection();
    }

    private void updateCredentialParameterComobox() {
        // removeAllItems clears the selection and addItem sets it again, and either would run the
        // action listeners while the selection is null or partly rebuilt. Detaching them around
        // the rebuild avoids that, and they are added back afterwards.
        ActionListener[] actionListeners = removeAllItemsFromCombobox();
        addCredentiaUIToCombobox();
        for (ActionListener actionListener : actionListeners) {
            fCredentialParameterCombobox.addActionListener(actionListener);
        }
    }

    private void addCredentiaUIToCombobox() {
        if (fParameterSet.hasCredentialParameter()) {
            // Each possible description gets a new UI instance, whose CREDENTIAL_CHANGED_PROPERTY
            // events are re-fired as PARAMETERMAP_CHANGED_PROPERTY.
            for (CredentialDescription credentialDescription : fParameterSet.getCredentialParameter().getPossibleCredentialDescriptions()) {
                AbstractCredentialUI selectedCredentialUI = null;
                try {
                    // Class.newInstance needs an accessible no-argument constructor; the
                    // constructors of the UI classes shown are package-private, so this class can
                    // reach them from the same package.
                    selectedCredentialUI = sMapCredentialDescriptionToUI.get(credentialDescription).newInstance() ;
                    selectedCredentialUI.addPropertyChangeListener(new PropertyChangeListener() {
                        public void propertyChange(PropertyChangeEvent evt) {
                            if (evt.getPropertyName().equals(AbstractCredentialUI.CREDENTIAL_CHANGED_PROPERTY)) {
                                // The map is built from fCredentialUI, the UI currently shown,
                                // which is the one a user can edit.
                                ParameterPanel.this.firePropertyChange(
                                    PARAMETERMAP_CHANGED_PROPERTY, null, getParameterMap()
                                );
                            }
                        }
                    });
                }
                catch (InstantiationException ex) {
                    assert false : "Unable to instantiate the UI for " + credentialDescription.getClass() ; 
                }
                catch (IllegalAccessException ex) {
                    assert false : "Unable to access the UI for " + credentialDescription.getClass() ;
                }
                fCredentialParameterCombobox.addItem(selectedCredentialUI) ;
            }
        } else {
            try {
                // With no credential parameter, the single UI registered under
                // SC_CREDENTIAL_DESCRIPTION gets no property listener, so its changes are not
                // re-fired, and getParameterMap returns an empty map for it.
                fCredentialParameterCombobox.addItem(sMapCredentialDescriptionToUI.get(SC_CREDENTIAL_DESCRIPTION).newInstance());
            } catch (InstantiationException e) {
                assert false : "Unable to instantiate the UI ";
            } catch (IllegalAccessException e) {
                assert false : "Unable to instantiate the UI ";
            }
        }
    }

    private ActionListener[] removeAllItemsFromCombobox() {
        // Saved so updateCredentialParameterComobox can attach them again once the items are
        // replaced.
        ActionListener[] actionListeners = fCredentialParameterCombobox.getActionListeners();
        for (ActionListener actionListener : actionListeners) {
            fCredentialParameterCombobox.removeActionListener(actionListener);
        }
        for (int i = 0 ; i<fCredentialParameterCombobox.getItemCount() ; i++) {
            AbstractCredentialUI comboboxItem =
                (AbstractCredentialUI)fCredentialParameterCombobox.getItemAt(i);
            // Clears every property-change listener on each old item, including the re-firing one
            // from addCredentiaUIToCombobox, so discarded UIs no longer reach this panel.
            PropertyChangeListener[] propertyChangeListeners = comboboxItem.getPropertyChangeListeners();
            for (PropertyChangeListener propertyChangeListener : propertyChangeListeners) {
                comboboxItem.removePropertyChangeListener(propertyChangeListener);
            }
        }
        fCredentialParameterCombobox.removeAllItems();
        return actionListeners;
    }
    
    /**
     * Displays a modal dialog containing a <code>ParameterPanel</code>
     * based on <code>defaultParameterSet</code>.
     *
     * @param title The title of the dialog
     * @param defaultParameterSet The <code>ParameterSet</code> on which the UI is based
     *
     * @return The updated <code>ParameterMap</code> selected by the user or
     *         <code>null</code> if the dialog was not confirmed with the OK button
     */
    public static ParameterMap showDialog(final String title,
                                          ParameterSet defaultParameterSet) {
        
        // The panel and dialog are Swing components, so they must be created and shown on the
        // event dispatch thread.
        assert SwingUtilities.isEventDispatchThread() : "Need to call showDialog on an event dispatch thread.";

        final ParameterPanel parameterPanel = new ParameterPanel(defaultParameterSet);
        final MJOptionPane optionPane =
            new MJOptionPane(parameterPanel, -1, MJOptionPane.OK_CANCEL_OPTION, null, null, null);
        final JDialog dialog = optionPane.createDialog(title);
        dialog.setName("ParameterPanel.Dialog");

        // Switching credential UIs changes the panel's preferred size, so the dialog repacks on
        // every map change.
        parameterPanel.addPropertyChangeListener(
	        ParameterPanel.PARAMETERMAP_CHANGED_PROPERTY,
	        new PropertyChangeListener() {
                public void propertyChange(final PropertyChangeEvent event) {
                	dialog.pack();
                }
            }
        );

        dialog.pack();
        // The dialog is modal, so this call returns only after the user closes it.
        dialog.setVisible(true);

        final ParameterMap returnParameterMap;
        final Object selectedValue = optionPane.getValue();
        // Only the OK button leaves the Integer OK_OPTION as the value; Cancel or closing the
        // window leaves some other value or null, and the method returns null.
        if (selectedValue instanceof Integer && ((Integer) selectedValue).intValue() == JOptionPane.OK_OPTION) {
            returnParameterMap = parameterPanel.getParameterMap();
        } else {
            returnParameterMap = null;
        }
        
        return returnParameterMap;
    }

}
