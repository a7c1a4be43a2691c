/*
 * Keeps an ordered list of toolstrip components, with at most one gallery, and offers a layout
 * policy whose iterator hands out ever narrower layouts of them. The first layout folds
 * horizontal-only components into columns. Later steps fold runs of LOW and then NORMAL components
 * into columns, shrink the gallery one column at a time, strip labels from one more component per
 * step, and finally show the section as a single iconified button. Each iterator works on its own
 * copy of the component list, and every MixedSectionLayout places its components side by side in
 * the section's one shared panel. Adding or removing a component drops the cached policy.
 */
package com.mathworks.toolstrip.sections;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.client.BasicClient;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripSectionLayout;
import com.mathworks.toolstrip.ToolstripSectionLayoutPolicy;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSPanel;
import com.mathworks.toolstrip.components.TSPriority;
import com.mathworks.toolstrip.components.VerticalAlignment;
import com.mathworks.toolstrip.components.gallery.view.GalleryView;
import com.mathworks.toolstrip.plaf.LAFUtil;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class FlowToolstripSection extends BasicClient implements ToolstripSection {
    /**
     * Pixels left between neighbouring components, used both when measuring a layout's preferred
     * width and when placing components.
     */
    private static final int HORIZONTAL_GAP_BETWEEN_COMPONENTS = 3;

    /**
     * Components in display order, left to right; policy iterators copy it at their first step and
     * never change it.
     */
    private final List<TSComponent> fComponents = Lists.newArrayList();
    /**
     * Cached policy, built on first request by getLayoutPolicy and set back to null by every add
     * or remove.
     */
    private ToolstripSectionLayoutPolicy fLayoutPolicy;
    /**
     * The single GalleryView among fComponents, or null; the indexed add refuses a second one.
     */
    private GalleryView fGallery;
    /**
     * Gallery column count used by the shrinking step. It is set from the gallery when the gallery
     * is added and at the start of each pass, and lowered by one per shrinking layout, down to
     * getMinimumCols(). It belongs to
     * the section, not to any single iterator.
     */
    private int fCurrentNumberOfColumns;

    public FlowToolstripSection(@NotNull final String name) {
        super(name);
    }

    public FlowToolstripSection(@NotNull final String name, @NotNull final String title) {
        super(name);
        setAttribute(TITLE, title);
    }

    public FlowToolstripSection(@NotNull final String name, @NotNull final String title, final int tag) {
        super(name);
        setAttribute(TITLE, title);
        setAttribute(PRIORITY, tag);
    }

    /**
     * Add a component at the end of this section.
     *
     * @param component to be added
     * @return this
     */
    public FlowToolstripSection add(@NotNull TSComponent component) {
        // Delegates with the current size as index, so the gallery check and the policy reset in
        // the indexed add apply here too.
        return add(fComponents.size(), component);
    }

    /**
     * Insert a component into this section at the specified index.
     *
     * @param component to be added
     * @param index     at which the specified element is to be inserted
     * @return this
     */
    public FlowToolstripSection add(int index, @NotNull TSComponent component) {
        // A second gallery is rejected before insertion, so the list and the stored gallery stay
        // unchanged when the exception is thrown.
        if (component instanceof GalleryView) {
            if (fGallery != null) {
                throw new IllegalArgumentException("Only one GalleyView is allowed in a section.");
            }
            fGallery = (GalleryView) component;
            // Seeds the shrinking counter with the gallery's full column count.
            fCurrentNumberOfColumns = fGallery.getNumberOfColumnsInGalleryView();
        }
        fComponents.add(index, component);
        // Dropping the cached policy makes the next getLayoutPolicy call build one that sees the
        // new list.
        fLayoutPolicy = null;
        return this;
    }

    /**
     * Add a component at the end of this section with a priority.
     *
     * @param component to be added
     * @param tag       of the added element
     * @return this
     */
    public FlowToolstripSection add(@NotNull TSComponent component, @NotNull TSPriority tag) {
        ((JComponent) component).putClientProperty("toolstripPriority", tag);

        // The tag is stored as a client property before the component joins the list; the cast
        // means a component that is not a JComponent throws a ClassCastException.
        return add(component);
    }

    /**
     * Insert a component into this section at the specified index with a priority.
     *
     * @param component to be added
     * @param index     at which the specified element is to be inserted
     * @param tag       of the added element
     * @return this
     */
    public FlowToolstripSection add(int index, @NotNull TSComponent component, @NotNull TSPriority tag) {
        ((JComponent) component).putClientProperty("toolstripPriority", tag);

        return add(index, component);
    }

    public FlowToolstripSection remove(TSComponent component) {
        // Removing a component that is not in the list leaves the list unchanged, yet the cached
        // policy is still dropped below.
        fComponents.remove(component);
        // Identity check: the gallery slot is freed only when this exact component goes, after
        // which another gallery may be added.
        if (component == fGallery) {
            fGallery = null;
        }
        fLayoutPolicy = null;

        return this;
    }

    public ImmutableList<TSComponent> getComponents() {
        // Returns a snapshot, so later adds and removes do not show up in a list already handed
        // out.
        return ImmutableList.copyOf(fComponents);
    }

    @Override
    protected void processAttributeChange(AttributeChangeEvent event) {
        // A TITLE change to null is refused with a NullPointerException; any other attribute
        // change passes with no effect.
        if (event.getAttribute() == TITLE && event.getNewValue() == null) {
            throw new NullPointerException("TITLE cannot be null");
        }
    }

    @Override
    public ToolstripSectionLayoutPolicy getLayoutPolicy() {
        if (fLayoutPolicy == null) {
            fLayoutPolicy = createLayoutPolicy();
        }
        return fLayoutPolicy;
    }

    /**
     * Narrowing steps in the order the iterator visits them; a step is left once it can narrow the
     * layout no further.
     */
    private enum State {
        UNCONSTRAINED,

        COLLAPSING_LOW,
        COLLAPSING_NORMAL,

        GALLERY_SHRINKING,

        NO_LABELS_LOW,
        NO_LABELS_NORMAL,

        ICONIFIED;

        State next() {
            final State[] states = State.values();
            final int next = ordinal() + 1;
            // ICONIFIED has no successor, so the iterator's state becomes null and hasNext turns
            // false.
            return next >= states.length ? null : states[next];
        }
    }

    private ToolstripSectionLayoutPolicy createLayoutPolicy() {
        return new ToolstripSectionLayoutPolicy() {
            // Each call returns a fresh iterator with its own state and component copy, though all
            // of them share the section's fCurrentNumberOfColumns.
            public Iterator<ToolstripSectionLayout> iterator() {
                return new Iterator<ToolstripSectionLayout>() {
                    private State fState = State.UNCONSTRAINED;

                    // Working copy of the section's components, filled at the UNCONSTRAINED step;
                    // collapse steps replace grouped members with column components, so later
                    // steps see the grouping.
                    private List<TSComponent> fComps;
                    // Layout from the last collapse, shrink or label step; later steps take each
                    // component's mode and the gallery width from it. It stays null after the
                    // UNCONSTRAINED step.
                    private MixedSectionLayout fPrevLayout;

                    public boolean hasNext() {
                        return fState != null;
                    }

                    public ToolstripSectionLayout next() {
                        ToolstripSectionLayout layout = null;
                        if (fState == null) {
                            // Past the end the iterator returns null instead of throwing.
                            return layout;
                        }
                        switch (fState) {
                            case UNCONSTRAINED:
                                // Copied so the steps below can regroup components without
                                // touching the section's own list.
                                fComps = new ArrayList<TSComponent>(fComponents);

                                // Fold together toolstrip components that are horizontal only, if possible
                                collapseHorizontalOnly();
                                layout = new MixedSectionLayout(fComps, LayoutMode.VERTICAL_LAYOUT, getComponent());
                                if (fGallery != null) {
                                    // Resets the shared column counter, so every new pass starts
                                    // shrinking from the full gallery width.
                                    fCurrentNumberOfColumns = fGallery.getNumberOfColumnsInGalleryView();
                                    ((MixedSectionLayout) layout).setAllowedColumnsForGallery(fGallery.getNumberOfColumnsInGalleryView());
                                }
                                fState = fState.next();
                                break;

                            case COLLAPSING_LOW:
                                // A non-null result means one more group was folded and the state
                                // stays, so the next call tries to fold another LOW run; a null
                                // result advances and recurses to produce the next step's layout
                                // in the same call.
                                layout = collapse(TSPriority.LOW);
                                if (layout != null) {
                                    // Collapse steps keep the gallery at its full column count.
                                    if (fGallery != null) {
                                        ((MixedSectionLayout) layout).setAllowedColumnsForGallery(fGallery.getNumberOfColumnsInGalleryView());
                                    }

                                    fPrevLayout = (MixedSectionLayout) layout;
                                    break;
                                } else {
                                    fState = fState.next();
                                    return next();
                                }

                            case COLLAPSING_NORMAL:
                                // Same as the LOW step, for NORMAL runs.
                                layout = collapse(TSPriority.NORMAL);
                                if (layout != null) {
                                    if (fGallery != null) {
                                        ((MixedSectionLayout) layout).setAllowedColumnsForGallery(fGallery.getNumberOfColumnsInGalleryView());
                                    }

                                    fPrevLayout = (MixedSectionLayout) layout;
                                    break;
                                } else {
                                    fState = fState.next();
                                    return next();
                                }

                            case GALLERY_SHRINKING:
                                if (fGallery == null) {
                                    fState = fState.next();
                                    // With no gallery the step is skipped and the next state's
                                    // layout is returned through the break below.
                                    layout = next();
                                } else {
                                    // Example: a gallery of 5 columns with a minimum of 3 yields
                                    // layouts allowing 4 and then 3 columns; the third visit moves
                                    // on to NO_LABELS_LOW.
                                    if (fCurrentNumberOfColumns > fGallery.getMinimumCols()) {
                                        MixedSectionLayout newLayout = new MixedSectionLayout(getComponent());
                                        newLayout.setAllowedColumnsForGallery(--fCurrentNumberOfColumns);

                                        final MixedSectionLayout prevLayout = fPrevLayout;
                                        // Each component keeps the mode it had in the previous
                                        // layout; with no previous layout its supported mode is
                                        // used.
                                        for (TSComponent component : fComps) {
                                            if (prevLayout != null) {
                                                LayoutMode mode = prevLayout.modeFor(component);
                                                newLayout.add(component, mode);
                                            } else {
                                                LayoutMode mode = component.getSupportedLayoutMode();
                                                newLayout.add(component, mode);
                                            }
                                        }
                                        fPrevLayout = newLayout;

                                        return newLayout;
                                    } else {
                                        fState = fState.next();
                                        return next();
                                    }
                                }
                                break;

                            case NO_LABELS_LOW:
                                MixedSectionLayout newLayout = new MixedSectionLayout(getComponent());
                                // With no previous layout, the empty new one serves as the
                                // previous layout, so stripLabels finds no mode for any component
                                // and the gallery column count stays at 0.
                                if (fPrevLayout != null) {
                                    newLayout.setAllowedColumnsForGallery(fPrevLayout.getAllowedColumnsForGallery());
                                } else {
                                    fPrevLayout = newLayout;
                                }
                                // Each successful call strips labels from one more component and
                                // stays in this state; once nothing is left to strip, the state
                                // advances.
                                if (stripLabels(newLayout, TSPriority.LOW)) {
                                    fPrevLayout = newLayout;
                                    return newLayout;
                                } else {
                                    fState = fState.next();
                                    return next();
                                }

                            case NO_LABELS_NORMAL: {
                                // Reuses the variable declared in the NO_LABELS_LOW case;
                                // fPrevLayout is non-null here because NO_LABELS_LOW leaves it set
                                // on every path.
                                newLayout = new MixedSectionLayout(getComponent());
                                if (fPrevLayout != null) {
                                    newLayout.setAllowedColumnsForGallery(fPrevLayout.getAllowedColumnsForGallery());
                                }
                                if (stripLabels(newLayout, TSPriority.NORMAL)) {
                                    fPrevLayout = newLayout;
                                    layout = newLayout;
                                } else {
                                    fState = fState.next();
                                    return next();
                                }
                            }
                            break;

                            case ICONIFIED:
                                // Last step shows the whole section as one button; the state then
                                // becomes null.
                                layout = new IconifiedSectionLayout(FlowToolstripSection.this);
                                fState = fState.next();
                                break;
                        }

                        return layout;
                    }

                    // Scans fComps from the end, gathering adjacent groupable horizontal-only
                    // components that are not TOP priority into groups of at most three, each
                    // folded into one ColumnTSComponent. A folded group starts at the scan index,
                    // so earlier indices stay valid for the backward scan. Example: four such
                    // components A B C D give A, column(B C D), and the second loop then wraps A
                    // on its own.
                    private void collapseHorizontalOnly() {
                        final List<TSComponent> tmp = Lists.newArrayList();
                        int size = fComps.size();
                        for (int i = size; --i >= 0; ) {
                            final TSComponent comp = fComps.get(i);
                            // TOP priority components never join a group, though the second loop
                            // still wraps them alone.
                            final boolean canCollapse = LAFUtil.getPriority(comp) != TSPriority.TOP && isHorizontalOnly(comp);
                            // The group's leftmost member is the one checked for grouping, because
                            // new members are prepended.
                            if (canCollapse && !tmp.isEmpty() && comp.canBeGroupedWith(tmp.get(0)) && isHorizontalOnly(tmp.get(0))) {
                                tmp.add(0, comp);
                                if (tmp.size() == 3) {
                                    move(tmp);
                                    tmp.clear();
                                }
                            } else {
                                // A break in the run flushes the pending group; move ignores
                                // groups of one.
                                move(tmp);
                                tmp.clear();
                                if (canCollapse) {
                                    tmp.add(comp);
                                }
                            }
                        }
                        move(tmp);

                        size = fComps.size();
                        // Any horizontal-only component still standing alone is wrapped in a
                        // centered single-member column.
                        for (int i = 0; i < size; i++) {
                            final TSComponent comp = fComps.get(i);
                            if (isHorizontalOnly(comp)) {
                                fComps.set(i, new ColumnTSComponent(comp).setAlignment(VerticalAlignment.CENTER));
                            }
                        }
                    }

                    private boolean isHorizontalOnly(TSComponent comp) {
                        final LayoutMode mode = comp.getSupportedLayoutMode();

                        return mode.hasProperty(LayoutMode.Property.HORIZONTAL) &&
                                !mode.hasProperty(LayoutMode.Property.VERTICAL);
                    }

                    // Scans fComps from the end for the rightmost run of two or three adjacent
                    // groupable components tagged exactly tag, folds it into one column, and
                    // returns a layout of every entry in VERTICAL_LAYOUT, or null when no such run
                    // exists. Since fComps keeps the fold, each call folds one more run. Example:
                    // tags NORMAL, LOW, LOW, LOW, LOW with LOW fold the last three, leaving
                    // NORMAL, LOW, column.
                    private ToolstripSectionLayout collapse(TSPriority tag) {
                        final List<TSComponent> tmp = Lists.newArrayList();

                        int size = fComps.size();
                        for (int i = size; --i >= 0; ) {
                            final TSComponent comp = fComps.get(i);
                            final TSPriority curTag = LAFUtil.getPriority(comp);
                            if (curTag == tag && !tmp.isEmpty() && comp.canBeGroupedWith(tmp.get(0))) {
                                tmp.add(0, comp);
                                if (tmp.size() == 3) {
                                    break;
                                }
                            } else {
                                // A run of two ended by a non-matching component is kept; a lone
                                // match is dropped and scanning goes on.
                                if (tmp.size() > 1) {
                                    break;
                                }
                                tmp.clear();
                                if (curTag == tag) {
                                    tmp.add(comp);
                                }
                            }
                        }

                        if (tmp.size() > 1) {
                            move(tmp);
                            final MixedSectionLayout layout = new MixedSectionLayout(getComponent());
                            for (TSComponent comp : fComps) {
                                layout.add(comp, LayoutMode.VERTICAL_LAYOUT);
                            }
                            return layout;
                        }

                        return null;
                    }

                    // Replaces the members of subset with one ColumnTSComponent at the first
                    // member's former index; groups of zero or one are left as they are.
                    private void move(List<TSComponent> subset) {
                        if (subset.size() <= 1) {
                            return;
                        }
                        final int index = fComps.indexOf(subset.get(0));
                        for (TSComponent component : subset) {
                            fComps.remove(component);
                        }
                        fComps.add(index, new ColumnTSComponent(subset));
                    }

                    // Builds layout right to left by prepending, so its order matches fComps.
                    // Components whose priority ordinal is not above tag's get
                    // VERTICAL_NO_LABELS_LAYOUT until one is found whose previous mode had labels,
                    // or had no mode; that one is newly stripped and ends the stripping. Every
                    // other component keeps its previous mode, or VERTICAL_LAYOUT if it had none.
                    // Returns false when nothing was newly stripped.
                    private boolean stripLabels(MixedSectionLayout layout, TSPriority tag) {
                        boolean done = false;
                        for (int i = fComps.size(); --i >= 0; ) {
                            final TSComponent comp = fComps.get(i);
                            final LayoutMode prevMode = fPrevLayout.modeFor(comp);
                            if (!done && LAFUtil.getPriority(comp).ordinal() <= tag.ordinal()) {
                                if (prevMode == null || !prevMode.hasProperty(LayoutMode.Property.NO_LABEL)) {
                                    done = true;
                                }
                                layout.add(0, comp, LayoutMode.VERTICAL_NO_LABELS_LAYOUT);
                            } else {
                                if (prevMode != null) {
                                    layout.add(0, comp, prevMode);
                                } else {
                                    layout.add(0, comp, LayoutMode.VERTICAL_LAYOUT);
                                }
                            }
                        }

                        return done;
                    }

                    public void remove() {
                        // not implemented
                    }
                };
            }
        };
    }

    @NotNull
    @Override
    protected JComponent createComponent() {
        return new TSPanel();
    }

    /**
     * Pairs each component with a requested mode in two parallel lists kept at the same indices,
     * and places the components side by side in the shared content panel.
     */
    private static class MixedSectionLayout implements ToolstripSectionLayout {
        private final List<TSComponent> fComponents = Lists.newArrayList();
        private final List<LayoutMode> fLayoutModes = Lists.newArrayList();
        private final JComponent fContent;
        /**
         * Column count handed to the gallery when it is measured; 0 unless set.
         */
        private int allowedColumnsForGallery;

        private MixedSectionLayout(JComponent content) {
            fContent = content;
        }

        public void setAllowedColumnsForGallery(int allowedColumnsForGallery) {
            this.allowedColumnsForGallery = allowedColumnsForGallery;
        }

        public int getAllowedColumnsForGallery() {
            return this.allowedColumnsForGallery;
        }

        private MixedSectionLayout(Collection<TSComponent> components, LayoutMode mode, JComponent content) {
            this(content);
            for (TSComponent comp : components) {
                add(comp, mode);
            }
        }

        public void add(TSComponent component, LayoutMode mode) {
            add(-1, component, mode);
        }

        public void add(int index, TSComponent component, LayoutMode mode) {
            // A negative index appends; both lists take the same index so the pairs stay aligned.
            fComponents.add(index < 0 ? fComponents.size() : index, component);
            fLayoutModes.add(index < 0 ? fLayoutModes.size() : index, mode);
        }

        public LayoutMode modeFor(TSComponent component) {
            final int index = fComponents.indexOf(component);
            // Null for a component not in this layout, which callers treat as having no previous
            // mode.
            return index < 0 ? null : fLayoutModes.get(index);
        }

        private LayoutMode getConvertedModeAt(int index) {
            // masking unsupported properties
            LayoutMode supportedMode = fComponents.get(index).getSupportedLayoutMode();
            return fLayoutModes.get(index).mask(supportedMode);
        }

        @Override
        public int getPreferredWidth(ToolstripTab tab, int sectionIndex, int height) {
            int result = 0;
            for (int i = 0, size = fComponents.size(); i < size; i++) {
                result += getComponentWidth(fComponents.get(i), getConvertedModeAt(i), height);
            }
            // Example: widths 40, 60 and 20 give 120 plus two gaps of 3, so 126.
            return result + HORIZONTAL_GAP_BETWEEN_COMPONENTS * (fComponents.size() - 1);
        }

        @Override
        public JComponent layout(ToolstripTab tab, int sectionIndex, int height) {
            // The panel is shared by every layout of the section, so it is emptied first; with no
            // layout manager the bounds set below hold.
            fContent.removeAll();
            fContent.setLayout(null);

            int x = 0, y = 0;
            final Rectangle bounds = new Rectangle();
            for (int i = 0, size = fComponents.size(); i < size; i++) {
                final TSComponent component = fComponents.get(i);
                final JComponent jComp = (JComponent) component;
                fContent.add(jComp);

                final LayoutMode mode = getConvertedModeAt(i);

                int width = getComponentWidth(component, mode, height);

                //Set the layout mode after computing the preferred size
                LAFUtil.setLayoutMode(component, mode);
                // Every component gets the full height at y 0, and the next one starts after its
                // width plus the gap.
                jComp.setBounds(x, y, width, height);

                bounds.add(jComp.getBounds());

                x += width + HORIZONTAL_GAP_BETWEEN_COMPONENTS;
            }

            // Preferred width is the right edge of the last component; example: widths 40 and 60
            // give x 0 and 43, so 103.
            fContent.setPreferredSize(new Dimension(bounds.x + bounds.width, height));
            return fContent;
        }

        private int getComponentWidth(TSComponent component, LayoutMode mode, int height) {
            // A gallery is sized by the allowed column count instead of by mode.
            if (component instanceof GalleryView) {
                GalleryView gallery = (GalleryView) component;
                return gallery.getPreferredWidth(allowedColumnsForGallery, height);
            }

            return component.getPreferredWidth(mode, height);
        }

        public String toString() {
            final StringBuilder builder = new StringBuilder("MixedSectionLayout:\n");
            for (int i = 0, count = fComponents.size(); i < count; i++) {
                final TSComponent component = fComponents.get(i);
                builder.append(i).append(". ").append(component).append(" -> ").append(fLayoutModes.get(i)).append("\n");
            }
            return builder.toString();
        }
    }

    public String toString() {
        return "Section[" + getName() + "]";
    }
}
