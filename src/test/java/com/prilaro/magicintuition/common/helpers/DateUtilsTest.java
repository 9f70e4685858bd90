/*
 * Checks that DateUtils.formatDateTime follows the static is24Hour switch, telling 9:30 from 21:30
 * in 12-hour mode and writing 24-hour times as shown.
 */
package com.prilaro.magicintuition.common.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;

/** Dates and times as the device's 12- or 24-hour setting has them. */
public class DateUtilsTest {

    @After
    public void tearDown() {
        // is24Hour is static, so it is put back lest it carry into other tests.
        DateUtils.is24Hour = false;
    }

    @Test
    public void twelveHourTimesTellMorningFromAfternoon() {
        DateUtils.is24Hour = false;
        // Only a difference is checked, so the test holds whatever morning/afternoon marker the
        // locale uses.
        assertNotEquals(DateUtils.formatDateTime(new DateTime(2031, 1, 8, 9, 30)),
                DateUtils.formatDateTime(new DateTime(2031, 1, 8, 21, 30)));
        DateUtils.is24Hour = true;
        assertEquals("2031-01-08 21:30", DateUtils.formatDateTime(new DateTime(2031, 1, 8, 21, 30)));
    }
}
