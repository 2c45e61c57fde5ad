/*
 * Checks that LaRedDeportivaRCNSettings stores its values in the stream_prefs SharedPreferences
 * file, returns the caller's default for a missing key, and gives a volume of 50 until one has
 * been saved.
 */
package com.valtavex.LaRedDeportivaRCN;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaRedDeportivaRCNSettingsTest {

    @Test
    public void settingsAreKeptInStreamPrefsAndVolumeIsFiftyUntilSaved() {
        Application app = Host.app();
        LaRedDeportivaRCNSettings.saveSetting(app, "station", "RCN");
        // Reading the file directly pins down the file name the class writes to.
        assertEquals("RCN", app.getSharedPreferences("stream_prefs", Context.MODE_PRIVATE).getString("station", null));
        assertEquals("RCN", LaRedDeportivaRCNSettings.getSetting(app, "station", "none"));
        assertEquals("none", LaRedDeportivaRCNSettings.getSetting(app, "missing", "none"));

        assertEquals(50, LaRedDeportivaRCNSettings.getVolume(app));
        LaRedDeportivaRCNSettings.saveVolume(app, 35);
        assertEquals(35, LaRedDeportivaRCNSettings.getVolume(app));
    }
}
