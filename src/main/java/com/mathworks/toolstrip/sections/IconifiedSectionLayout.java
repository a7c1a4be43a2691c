/*
 * Shows a whole toolstrip section as one drop-down button whose popup displays the first layout of
 * the section's policy. The button is built on first use and then reused for both measuring and
 * layout, so its popup listener keeps the tab, index and height of that first call.
 */
package com.mathworks.toolstrip.sections;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.desktop.client.Client;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripSectionLayout;
import com.mathworks.toolstrip.ToolstripSectionLayoutPolicy;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.plaf.IconifiedSectionButton;
import com.mathworks.toolstrip.plaf.ToolstripTabContentUI;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class IconifiedSectionLayout implements ToolstripSectionLayout {
    private final ToolstripSection fSection;
    /**
     * Created lazily by getButton; null until the first width or layout request.
     */
    private JComponent fButton;

    public IconifiedSectionLayout(ToolstripSection section) {
        fSection = section;
    }

    public int getPreferredWidth(ToolstripTab tab, int index, int height) {
        JComponent component = getButton(tab, index, height);

        return component.getPreferredSize().width;
    }

    public JComponent layout(final ToolstripTab tab, final int index, final int height) {
        return getButton(tab, index, height);
    }

    private JComponent getButton(final ToolstripTab tab, final int index, final int height) {
        if (fButton == null) {
            fButton = createButton(tab, index, height);
        }

        return fButton;
    }

    private JComponent createButton(final ToolstripTab tab, final int index, final int height) {
        // The ICON attribute wins; otherwise an icon is loaded from ICON_PATH through this class's
        // loader, and with neither the button gets a null icon.
        Icon icon = (Icon) fSection.getAttribute(Client.ICON);
        if (icon == null) {
            String name = (String) fSection.getAttribute(Client.ICON_PATH);
            if (name != null) {
                icon = IconEnumerationUtils.getIcon(name, getClass().getClassLoader());
            }
        }

        final TSDropDownButton button = new IconifiedSectionButton(fSection, icon);
        button.setPopupListener(new PopupListener() {
            public void onPopupEvent(JComponent source, PopupCallback callback) {
                // Each popup asks the section for its policy and takes only the first layout of a
                // fresh iterator, laid out with the tab, index and height captured when the button
                // was built.
                ToolstripSectionLayoutPolicy policy = fSection.getLayoutPolicy();
                final ToolstripSectionLayout layout = policy.iterator().next();
                final JComponent component = layout.layout(tab, index, height);

                // The panel paints the tab's content background and pads the layout by 5 pixels on
                // each side.
                final JPanel panel = new JPanel(new BorderLayout()) {
                    @Override
                    protected void paintComponent(Graphics g) {
                        ToolstripTabContentUI.fillContentBackground(tab, this, (Graphics2D) g);
                    }
                };
                panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

                panel.add(component, BorderLayout.CENTER);

                callback.show(panel);
            }
        });

        return button;
    }

    public String toString() {
        return "IconifiedLayout";
    }
}
