package com.valrotix;

import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void mainScreenOpensWithItsPreferences() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String key : new String[] {"openTest", "openTrain", "openAppList", "lockActive", "passwd", "disableMO", "PPPpref"}) {
            assertNotNull(key, ((PreferenceActivity) activity).findPreference(key));
        }
    }
}
