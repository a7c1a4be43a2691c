/*
 * Checks Constraint.checkConstraint for each PCTConstraint kind, tracing which values pass and
 * which fail. It also checks how a Property shows a set value, and how it shows its default once
 * the value is unset.
 */
package com.mathworks.toolbox.distcomp.ui.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ConstraintTest {
    /**
     * No list of allowed values is given; only ENUM, built below, uses one.
     */
    private static Constraint of(Constraint.PCTConstraint type) {
        return new Constraint(type, null);
    }

    @Test
    public void workerLimitsAreAPositiveNumberOrARangeWithInfiniteTop() {
        final Constraint limits = of(Constraint.PCTConstraint.WORKERLIMITS);
        // One positive whole number or a two-element range is accepted. In [2, Inf] the top may be
        // infinite, and an unset DefaultValue is also accepted.
        assertTrue(limits.checkConstraint(4.0));
        assertTrue(limits.checkConstraint(new Double[] {2.0, Double.POSITIVE_INFINITY}));
        assertTrue(limits.checkConstraint(new DefaultValue()));
        // [4, 2] fails because its bottom is above its top, and [Inf, Inf] fails because its
        // bottom is infinite. 0.0 is not positive and 2.5 is not whole.
        assertFalse(limits.checkConstraint(new Double[] {4.0, 2.0}));
        assertFalse(limits.checkConstraint(new Double[] {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY}));
        assertFalse(limits.checkConstraint(0.0));
        assertFalse(limits.checkConstraint(2.5));
    }

    @Test
    public void stringsEnumsAndCallbacksAreCheckedByTheirRules() {
        assertFalse(of(Constraint.PCTConstraint.NONEMPTYSTRING).checkConstraint(""));
        assertTrue(of(Constraint.PCTConstraint.STRING).checkConstraint(""));
        // The Integer 3 is rejected even though the Double 4.0 passes the worker-limit check
        // above, so the value's Java type matters.
        assertFalse(of(Constraint.PCTConstraint.POSITIVEINTSCALAR).checkConstraint(3));
        assertTrue(of(Constraint.PCTConstraint.HOSTNAME).checkConstraint("head.cluster"));
        assertFalse(of(Constraint.PCTConstraint.HOSTNAME).checkConstraint("head cluster"));
        final Constraint os = new Constraint(Constraint.PCTConstraint.ENUM, Arrays.asList("unix", "windows"));
        assertTrue(os.checkConstraint("unix"));
        // Enum values are matched by case: "Unix" does not match "unix".
        assertFalse(os.checkConstraint("Unix"));
        final Constraint callback = of(Constraint.PCTConstraint.CALLBACK);
        // A callback is a function handle, or a cell whose first element is one. "{x}" and a
        // quoted name fail.
        assertTrue(callback.checkConstraint("@submitFcn"));
        assertTrue(callback.checkConstraint("{@submitFcn, 'queue'}"));
        assertFalse(callback.checkConstraint("{x}"));
        assertFalse(callback.checkConstraint("'submitFcn'"));
    }

    @Test
    public void aPropertyShowsItsValueAsMatlabWouldWriteIt() {
        final PropertyInfo limitsInfo = new PropertyInfo("NumWorkersRange", "", of(Constraint.PCTConstraint.WORKERLIMITS),
                                                         "[1 Inf]", "Workers", 1, true, false);
        final Property limits = new Property(new ValueBackedPropertyStorage(new Double[] {2.0, Double.POSITIVE_INFINITY}), limitsInfo);
        // The stored doubles are written out as "[2 inf]", with a lowercase inf. After unsetValue,
        // the default string "[1 Inf]" is shown as it is, after "Use default: ".
        assertEquals("[2 inf]", limits.getDisplayString());
        limits.unsetValue();
        assertEquals("Use default: [1 Inf]", limits.getDisplayString());
    }
}
