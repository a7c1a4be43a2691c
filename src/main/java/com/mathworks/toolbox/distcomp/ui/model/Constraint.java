package com.mathworks.toolbox.distcomp.ui.model;

import com.mathworks.toolbox.parallel.util.HostNameValidator;
import com.mathworks.widgets.text.mcode.MLint;
import com.mathworks.widgets.text.mcode.analyzer.CodeAnalyzerUtils;

import java.util.List;

/**
 * Represents a Property's constraint.
 * A constraint check whether an object is valid for some particular {@link Property}.
 *
 */
public final class Constraint {

    /** Constraint on a property value. */
    private final PCTConstraint fConstraintType;
    /** The input to the constraint*/
    private final Object fAdditionalInputs;

    /**
     * Creates a new instance of {@code Constraint}.
     *
     * @param constraintType A enum object of the class {@link PCTConstraint}. This can be for example {@code PCTConstraint.HOSTNAME}.
     * @param additionalInputs Some object inputs for the constraint to validate. For example if the constraint is {@code PCTConstraint.ENUM} then the further inputs could be the list {@code "open", "close"}.
     */
    public Constraint(PCTConstraint constraintType, Object additionalInputs) {
        fConstraintType    = constraintType;
        fAdditionalInputs  = additionalInputs;
    }

    /**
     * Return true when the given object is a default value or when the given value passes the constraint.
     * @param value A value to check for validity.
     * @return True if {@code value} is valid.
     */
    public boolean checkConstraint(Object value) {
        // A DefaultValue is accepted before the type-specific check runs, so every constraint type
        // allows leaving a property blank.
        boolean res = value instanceof DefaultValue;
        res = res || fConstraintType.checkConstraint(value, fAdditionalInputs);
        return res;
    }

    /**
     * Return the inputs required by the constraint check. For example, in the case of an enum constraint these would be the possible enumeration values that the value can hold.
     * @return An object that is the additional inputs to the constraint.
     */
    public Object getAdditionalInputs() {
        return fAdditionalInputs;
    }

    /**
     * Return the type of the constraint
     * @return A PCTConstraint enum
     */
    public PCTConstraint getConstraintType() {
        return fConstraintType;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("PCTConstraint = ");
        b.append(fConstraintType.toString());
        b.append(" ");
        b.append("AdditionalInputs = ");
        b.append(fAdditionalInputs.toString());
        return b.toString();
    }

    /**
     * The type of a constraint.
     * Used to validate whether the value associated to some property is valid.
     */
    public static enum PCTConstraint {
        /** The {@code dataLocation} value: any string may be entered */
        DATALOCATION {
            @Override
            public boolean checkConstraint(Object value, Object... additionalInputs) {
                return (value instanceof String);
            }
        },
        /**
         * A positive integer scalar PCTConstraint
         */
        POSITIVEINTSCALAR {

            @Override
            public boolean checkConstraint(Object value, Object... additionalInputs) {
                // Only a boxed Double is accepted, so an Integer 3 fails the type test. Values
                // such as 0 or 2.5 fail isPositiveInteger.
                return (value instanceof Double) && isPositiveInteger((Double)value);
            }
        },
        /**
         * A valid host name.
         */
        HOSTNAME {

            @Override
            public boolean checkConstraint(Object value, Object... additionalInputs) {
                if (value == null || !(value instanceof String)) {
                    return false;
                }
                return HostNameValidator.validate((String) value);
            }
        },
        /**
         * Any string. Carriage returns are allowed
         */
        STRING {
            @Override
            public boolean checkConstraint(Object value, Object... additionalInputs) {
                return (value instanceof String);
            }
        },
        /**
         * A non-empty string. 
         */
        NONEMPTYSTRING {
            @Override
            public boolean checkConstraint(Object value, Object... additionalInputs) {
                return (value instanceof String) && !((String)value).isEmpty();
            }
        },
        /**
         * A cell array of strings.
         */
        CELLSTR {
            @Override
            public boolean checkConstraint(Object value, Object... additionalInputs) {
                return (value instanceof String[]);
            }
        },
        /**
         * A logical scalar
         */
        LOGICALSCALAR {
            @Override
            public boolean checkConstraint(Object value, Object... additionalInputs) {
                return (value instanceof Boolean);
            }
        },
        /**
         * A string corresponding to a matlab function handle
         */
        CALLBACK {
            @Override
            public boolean checkConstraint(Object value, Object... additionalInputs) {
                if (value == null || !(value instanceof String)) {
                    return false;
                }
                // Surrounding whitespace is ignored, and a blank string is accepted without
                // running the code analyzer.
                String s = ((String)value).trim();
                if (s.length() == 0) {
                    return true; // This is allowed, even if not valid
                }
                // Only error-level analyzer messages reject the string. Warnings still let it
                // through.
                List<MLint.Message> messages = (List<MLint.Message>) (List) MLint.getMessages(s, null);
                for (MLint.Message m : messages) {
                    if (CodeAnalyzerUtils.isError(m)) {
                        return false; // Invalid code
                    }
                }
                if (s.startsWith("@")) {
                    return true; // String starts with @, so it is a function handle
                }
                // In the cell form, the text after the brace must start with a handle or a quote.
                // For example "{@f, 1}" passes and "{x}" fails.
                if (s.startsWith("{")) {
                    s = s.substring(1, s.length()).trim(); // Remove the {
                    return s.startsWith("@") || s.startsWith("'");
                }
                // A bare quoted string such as "'f'" is rejected even when it analyzes without
                // error.
                if (s.startsWith("'")) {
                    return false;
                }
                return true; // The MLint check passed, so we can assume that this is valid
            }
        },
        /**
         * An integer scalar >= 1
         * OR
         * A pair [minValue maxValue] where minValue is an integer >= 1 and maxValue is an integer or Infinity,
         * with minValue <= maxValue
         */
        WORKERLIMITS {
            @Override
            public boolean checkConstraint(Object value, Object... additionalInputs) {
                if (value instanceof Double) {
                    Double d = (Double)value;
                    // Scalar form: 4.0 passes. 0, 2.5 and Infinity fail, because intValue of
                    // Infinity is Integer.MAX_VALUE.
                    return (d > 0) && (d.intValue() == d);
                } else if (value instanceof Double[]) {
                    Double[] values = (Double[]) value;
                    if (values.length != 2) {
                        return false;
                    }

                    Double minNumWorkers = values[0];
                    Double maxNumWorkers = values[1];
                    // Pair form: [2 Inf] and [2 4] pass. [4 2], [0 4] and [Inf Inf] fail.
                    return isPositiveInteger(minNumWorkers)
                            && (isPositiveInteger(maxNumWorkers) || maxNumWorkers.isInfinite())
                            && !minNumWorkers.isInfinite() // If both are Infinity then fails
                            && (minNumWorkers <= maxNumWorkers);
                }
                return false;

            }
        },
        /**
         * An enum
         */
        ENUM {
            @Override
            public boolean checkConstraint(Object value, Object... additionalInputs) {
                return checkEnumConstraint(value, additionalInputs);
            }
        },
        /**
         * A variable enum. We treat it just like an enum.
         */
        VARENUM {
            @Override
            public boolean checkConstraint(Object value, Object... additionalInputs) {
                return checkEnumConstraint(value, additionalInputs);
            }
         };
        
        /**
         * Constraint passes its single additional-inputs object, whose static type is Object, so
         * it arrives as additionalInputs[0].
         */
        protected abstract boolean checkConstraint(Object value,
                                                   Object... additionalInputs);
        
        /**
         * @param value an integer value (though passed as a double)
         * @return {@code true} if value is a positive integer
         */
        private static boolean isPositiveInteger(Double value) {
            // intValue truncates, so only whole numbers within int range match. For example, 3e9
            // becomes Integer.MAX_VALUE and fails, and NaN fails on value > 0.
            return (value > 0) && (value.intValue() == value);
        }

        
         /**
         * Checking enum constraint
         */
        private static boolean checkEnumConstraint(Object value, Object... additionalInputs) {
            if (value instanceof String) {
                // The first input must be a List of allowed strings. Matching uses equals, so it
                // is exact and case-sensitive, and non-String values always fail.
                List<String> possibleValues = (List<String>) additionalInputs[0];
                for (String possibleValue : possibleValues) {
                    if (value.equals(possibleValue)) {
                        return true;
                    }
                }
            }
            return false;
         }

    }
}
