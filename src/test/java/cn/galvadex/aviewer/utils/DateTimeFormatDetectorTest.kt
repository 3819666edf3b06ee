/*
 * Checks that detectFormat reads an ambiguous slash date day first, switches to month first when
 * the first field is over 12, and returns null for text that is not a date.
 */
package cn.galvadex.aviewer.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DateTimeFormatDetectorTest {
    @Test fun slashDatesAreReadDayFirstUnlessTheDayIsOutOfRange() {
        assertEquals("dd/MM/yyyy HH:mm:ss", DateTimeFormatDetector.detectFormat("03/07/2024 10:00:00"))
        assertEquals("MM/dd/yyyy HH:mm:ss", DateTimeFormatDetector.detectFormat("12/31/2024 10:00:00"))
        assertNull(DateTimeFormatDetector.detectFormat("not a date"))
    }
}
