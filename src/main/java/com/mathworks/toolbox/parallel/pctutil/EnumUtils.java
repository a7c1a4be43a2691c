/*
 * Maps an ordinal read from the wire back to its enum constant, with a range check.
 */
package com.mathworks.toolbox.parallel.pctutil;

/**
 * Helpers for enums sent over the wire by their ordinal.
 */
public final class EnumUtils {

    private EnumUtils() {
    }

    /**
     * Returns the constant of {@code enumClass} with the given ordinal.
     *
     * @throws IllegalArgumentException if no constant has that ordinal
     */
    public static <E extends Enum<E>> E ordinalToEnum(final Class<E> enumClass, final int ordinal) {
        final E[] constants = enumClass.getEnumConstants();
        // Both ends are checked. For FevalResponse.State, ordinals 0 and 1 are valid, while 2 or
        // -1 throw this exception instead of ArrayIndexOutOfBoundsException.
        if (ordinal < 0 || ordinal >= constants.length) {
            throw new IllegalArgumentException("No " + enumClass.getSimpleName() + " with ordinal " + ordinal);
        }
        return constants[ordinal];
    }
}
