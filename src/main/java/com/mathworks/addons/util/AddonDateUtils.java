/*
 * Parses date strings with a caller-supplied pattern under the US locale, and turns Dates into
 * epoch milliseconds.
 */
package com.mathworks.addons.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public final class AddonDateUtils
{
    /**
     * Equals 24 × 60 × 60 × 1000.
     */
    public static final long MILLISECONDS_PER_DAY = 86400000L;

    private AddonDateUtils()
    {
    }

    public static Date convertStringToDateUsingUSLocale(final String dateOfPublishing,
                                                        final String expectedFormat) throws ParseException
    {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(expectedFormat, Locale.US);
        return (simpleDateFormat.parse(dateOfPublishing));
    }

    public static long convertDateToMilliseconds(@NotNull final Date date)
    {
        return (date.getTime());
    }

}
