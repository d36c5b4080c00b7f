package com.cs.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cs.statistic.data.IdPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The statistics user id: made once on a new install, then kept. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdHelperTest {

    @Test
    public void aNewInstallMakesOneRandomIdAndKeepsIt() {
        Context context = RuntimeEnvironment.getApplication();
        String id = DeviceIdHelper.getGoId(context);
        // 32 random hex digits, in lower case.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, DeviceIdHelper.getGoId(context));
        assertEquals(id, new IdPreferences(context).getString("go_id"));
        assertEquals(id, StatisticsManager.getUserId(context));
    }
}
