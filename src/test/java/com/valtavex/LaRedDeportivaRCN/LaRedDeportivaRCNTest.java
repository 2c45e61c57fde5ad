package com.valtavex.LaRedDeportivaRCN;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaRedDeportivaRCNTest {

    @Test
    public void startLoadsTheStationsConfiguration() {
        Application app = Host.app();
        // Robolectric creates the application class named in the manifest.
        assertEquals(LaRedDeportivaRCN.class, app.getClass());
        assertEquals(app.getString(R.string.app_name), LaRedDeportivaRCN.getAppName());
        assertEquals("http://localhost:8000/", LaRedDeportivaRCN.getStreamUrl());
        assertEquals(app.getString(R.string.app_email), LaRedDeportivaRCN.getAppEmail());
        assertEquals(app.getString(R.string.app_mailer_address), LaRedDeportivaRCN.getAppMailerAddress());
        assertEquals(app.getString(R.string.app_mailer_password), LaRedDeportivaRCN.getAppMailerPassword());
    }
}
