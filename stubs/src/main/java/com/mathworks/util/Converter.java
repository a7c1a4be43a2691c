/*
 * Stand-in for the host's utilities: a conversion from one type to another.
 */
package com.mathworks.util;

public interface Converter<F, T> {
    T convert(F from);
}
