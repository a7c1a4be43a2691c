/*
 * Vertical drop-down button that stands in for an iconified toolstrip section: it shows the
 * section title in upper case with the given icon, and it holds the section so its listener can
 * locate it in the tab.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.desktop.client.Client;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.TSDropDownButton;

import javax.swing.Icon;

public class IconifiedSectionButton extends TSDropDownButton {
    private final ToolstripSection fSection;
    public IconifiedSectionButton(ToolstripSection section, Icon sectionIcon) {
        // The title attribute must be a non-null String, or construction fails.
        super(((String) section.getAttribute(Client.TITLE)).toUpperCase(), sectionIcon);
        fSection = section;
        // The shared iconified UI is installed directly.
        setUI(IconifiedSectionButtonUI.DROP_DOWN_BUTTON_UI);
        // Setting button to always enabled
        this.setEnabled(true);
        this.setOrientation(ButtonOrientation.VERTICAL);
        // Setting the button's name in the form <Section title>SectionButton
        this.setName((String) section.getAttribute(Client.TITLE) + "SectionButton");
    }
    public ToolstripSection getSection() {
        return fSection;
    }
}
