/*
 * Backs an edit text control with one text field made along with the peer, so its component is
 * never null.
 */
package com.mathworks.hg.peer;

import java.awt.Component;

import javax.swing.JTextField;

/**
 * The Java side of an edit text uicontrol.
 */
public class EditTextPeer extends AbstractUicontrolPeer
{
    private final JTextField fField = new JTextField();

    public Component getComponentPeer()
    {
        return fField;
    }

    public String getText()
    {
        return fField.getText();
    }
}
