/*
 * Fixes the numbering that getSequentialMnemonic hands to quick access buttons. Indices 0 to 8
 * give "1" to "9", 9 to 17 give "01" to "09", and 18 to 43 give "0A" to "0Z". From 44 on, the
 * result is null.
 */
package com.mathworks.toolstrip.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TSUtilTest {
    @Test
    public void quickAccessButtonsAreNumberedOneToNineThenZeroPrefixed() {
        assertEquals("1", TSUtil.getSequentialMnemonic(0));
        assertEquals("9", TSUtil.getSequentialMnemonic(8));
        assertEquals("01", TSUtil.getSequentialMnemonic(9));
        assertEquals("09", TSUtil.getSequentialMnemonic(17));
        // Letters begin at index 18 with A, so 43 = 18 + 25 is Z, the last letter, and the next
        // index has no mnemonic.
        assertEquals("0A", TSUtil.getSequentialMnemonic(18));
        assertEquals("0Z", TSUtil.getSequentialMnemonic(43));
        assertNull(TSUtil.getSequentialMnemonic(44));
    }
}
