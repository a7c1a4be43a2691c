/*
 * Wraps a set of properties that nothing here changes after construction; mask is the only way to
 * derive a mode and always builds a fresh set. Equality and hashing follow the set, so two modes
 * with the same properties are interchangeable.
 */
package com.mathworks.toolstrip.components;

import java.util.EnumSet;

/**
 * A set of layout properties. As a capability it says which layouts a component supports; as a
 * request it says which layouts a section allows, and masking a request with a capability gives
 * the layout to use. A mode with VERTICAL is laid out vertically, else horizontally.
 */
public final class LayoutMode {
    public enum Property {
        VERTICAL,
        HORIZONTAL,
        NO_LABEL
    }

    public static final LayoutMode HORIZONTAL_ONLY_CAPABILITIES = new LayoutMode(EnumSet.of(Property.HORIZONTAL));
    public static final LayoutMode VERTICAL_ONLY_CAPABILITIES = new LayoutMode(EnumSet.of(Property.VERTICAL));
    public static final LayoutMode HORIZONTAL_NO_LABELS_CAPABILITIES =
            new LayoutMode(EnumSet.of(Property.HORIZONTAL, Property.NO_LABEL));
    public static final LayoutMode VERTICAL_HORIZONTAL_NO_LABELS_CAPABILITIES =
            new LayoutMode(EnumSet.of(Property.VERTICAL, Property.HORIZONTAL, Property.NO_LABEL));

    /** Vertical where the component can, else horizontal, with labels. */
    public static final LayoutMode VERTICAL_LAYOUT = new LayoutMode(EnumSet.of(Property.VERTICAL, Property.HORIZONTAL));
    /** As VERTICAL_LAYOUT, without labels where the component can. */
    public static final LayoutMode VERTICAL_NO_LABELS_LAYOUT =
            new LayoutMode(EnumSet.of(Property.VERTICAL, Property.HORIZONTAL, Property.NO_LABEL));

    private final EnumSet<Property> fProperties;

    private LayoutMode(EnumSet<Property> properties) {
        fProperties = properties;
    }

    public boolean hasProperty(Property property) {
        return fProperties.contains(property);
    }

    /**
     * The properties of this mode that the capabilities support. When they share no direction, the
     * capabilities' own direction is kept, so a component is always laid out some way.
     */
    public LayoutMode mask(LayoutMode capabilities) {
        // Copies first, so neither operand's set is changed.
        final EnumSet<Property> properties = EnumSet.copyOf(fProperties);
        // E.g. VERTICAL_NO_LABELS_LAYOUT masked with HORIZONTAL_NO_LABELS_CAPABILITIES keeps
        // {HORIZONTAL, NO_LABEL}, and the direction check below passes.
        properties.retainAll(capabilities.fProperties);
        // Fallback when the intersection has no direction; e.g. VERTICAL_ONLY_CAPABILITIES masked
        // with HORIZONTAL_ONLY_CAPABILITIES leaves {}, which becomes {HORIZONTAL}.
        if (!properties.contains(Property.VERTICAL) && !properties.contains(Property.HORIZONTAL)) {
            properties.addAll(capabilities.fProperties);
            // The capabilities' NO_LABEL is dropped in the fallback, so a component whose
            // direction comes only from its own capabilities keeps its label; e.g. {VERTICAL}
            // masked with HORIZONTAL_NO_LABELS_CAPABILITIES gives {HORIZONTAL}.
            properties.remove(Property.NO_LABEL);
        }
        return new LayoutMode(properties);
    }

    @Override
    public boolean equals(Object obj) {
        // Compares property sets only, so a mask result equals a constant with the same
        // properties.
        return obj instanceof LayoutMode && ((LayoutMode) obj).fProperties.equals(fProperties);
    }

    @Override
    public int hashCode() {
        return fProperties.hashCode();
    }

    @Override
    public String toString() {
        return fProperties.toString();
    }
}
