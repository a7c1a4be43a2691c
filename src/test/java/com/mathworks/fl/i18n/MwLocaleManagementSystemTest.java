/*
 * Checks that the locale system starts and then gives a global and a system locale for every
 * category, plus a non-empty encoding. It also pins the number of the messages category and the
 * width of an application icon.
 */
package com.mathworks.fl.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.common.icons.ApplicationIcon;

import org.junit.Test;

public class MwLocaleManagementSystemTest {

    @Test
    public void theLocaleSystemGivesALocaleForEachCategoryAndItsEncoding() {
        // The loop over categories runs only after initialization has reported true.
        assertTrue(MwLocaleManagementSystem.initializeMwLocaleSystem());
        for (MwLocaleManagementSystem.MwLocaleCategory category : MwLocaleManagementSystem.MwLocaleCategory.values()) {
            assertNotNull(MwLocaleManagementSystem.getGlobalLocale(category));
            assertNotNull(MwLocaleManagementSystem.getSystemLocale(category));
        }
        assertFalse(MwLocaleManagementSystem.getEncoding().isEmpty());
        assertEquals(5, MwLocaleManagementSystem.MwLocaleCategory.messages.getValue());
        assertEquals(16, ApplicationIcon.MATLAB.getIcon().getIconWidth());
    }
}
