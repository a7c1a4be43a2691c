/*
 * A toolstrip tab that owns an ordered collection of unique sections, an optional layout policy
 * and a back-reference to the toolstrip holding it. setToolstrip keeps that reference consistent
 * with the toolstrip's model, and a null TITLE is rejected. Its component is a
 * ToolstripTabContentPanel built for this tab.
 */
package com.mathworks.toolstrip;

import com.google.common.base.Preconditions;
import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.client.BasicClient;
import com.mathworks.desktop.client.ClientCollection;
import com.mathworks.desktop.client.UniqueClientCollection;
import com.mathworks.toolstrip.impl.ToolstripTabContentPanel;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * ToolstripTab implementation.
 */
public class DefaultToolstripTab extends BasicClient implements ToolstripTab {

    private final ClientCollection<ToolstripSection> fModel = new UniqueClientCollection<ToolstripSection>();
    private Toolstrip fToolstrip;
    private ToolstripTabLayoutPolicy fLayoutPolicy;

    public DefaultToolstripTab(final String name, final String title) {
        // The title is set after construction, so it passes through processAttributeChange and a
        // null title throws here.
        this(name);
        setAttribute(TITLE, title);
    }

    public DefaultToolstripTab(final String name) {
        super(name);
    }

    @NotNull
    public ClientCollection<ToolstripSection> getModel() {
        return fModel;
    }

    public void setLayoutPolicy(ToolstripTabLayoutPolicy layoutPolicy) {
        fLayoutPolicy = layoutPolicy;
    }

    public ToolstripTabLayoutPolicy getLayoutPolicy() {
        return fLayoutPolicy;
    }

    public Toolstrip getToolstrip() {
        return fToolstrip;
    }

    public void setToolstrip(Toolstrip toolstrip) {
        // Linking requires the new toolstrip's model to already contain this tab. Unlinking
        // requires that the old toolstrip, if any, no longer contains it. Anything else throws
        // IllegalArgumentException.
        Preconditions.checkArgument( (toolstrip == null && (fToolstrip == null || fToolstrip.getModel().indexOf(this) < 0)) ||
                (toolstrip != null && toolstrip.getModel().indexOf(this) >= 0));
        fToolstrip = toolstrip;
    }

    @Override
    protected void processAttributeChange(AttributeChangeEvent e) {
        if (e.getAttribute() == TITLE && e.getNewValue() == null) {
            throw new NullPointerException("TITLE cannot be null");
        }
    }

    @NotNull
    protected JComponent createComponent() {
        return new ToolstripTabContentPanel(this);
    }
}
