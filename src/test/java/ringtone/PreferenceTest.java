/*
 * One Preference writes and a second one on the same Context reads, so the values must come from
 * stored preferences rather than from the first instance; keys never written give false, 0 and
 * null.
 */
package ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The two public helpers that work as they are: Preference and CONST.addDays.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {

    @Test
    public void keepsValuesAcrossInstancesWithDefaultsForMissingKeys() {
        Context context = RuntimeEnvironment.getApplication();
        Preference first = new Preference(context);
        first.setBoolean(CONST.RATING, true);
        first.setInteger("count", 5);
        first.setString(CONST.PRIVACY, "accepted");

        Preference second = new Preference(context);
        assertTrue(second.getBoolean(CONST.RATING));
        assertEquals(Integer.valueOf(5), second.getInteger("count"));
        assertEquals("accepted", second.getString(CONST.PRIVACY));
        assertFalse(second.getBoolean("missing"));
        assertEquals(Integer.valueOf(0), second.getInteger("missing"));
        assertNull(second.getString("missing"));
    }

    @Test
    public void addDaysRollsOverMonthsBothWays() {
        // Months are zero-based here: adding 3 days to day 30 of month 0 must reach day 2 of month
        // 1, and taking 30 days away must reach day 31 of month 11 a year earlier.
        Date january30 = new GregorianCalendar(2026, 0, 30).getTime();
        assertEquals(new GregorianCalendar(2026, 1, 2).getTime(), CONST.addDays(january30, 3));
        assertEquals(new GregorianCalendar(2025, 11, 31).getTime(), CONST.addDays(january30, -30));
    }
}
