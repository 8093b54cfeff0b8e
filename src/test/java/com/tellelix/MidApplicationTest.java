/*
 * Robolectric test that reads the config MidSdk.Config holds for the app under test, checks each
 * MidConfig field against fixed values, and checks one meta-data key read through its custom
 * config reader.
 */
package com.tellelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tellelix.config.MidConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MidApplicationTest {

    @Test
    public void startFillsConfigFromMsTxtAndMetaData() {
        // The test makes no setup call of its own, so these values must already be in place once
        // Robolectric has created the application.
        MidConfig config = MidSdk.Config.midConfig();
        assertEquals("10001", config.appId);
        assertEquals("20001", config.midId);
        assertEquals("google", config.adsrc);
        assertFalse(config.openFloat);
        assertEquals("1.0.0", config.version);
        assertEquals("com.selvora.xianjian", config.packageName);
        assertEquals("https://api.example/agreement/tips?appid=20001", config.agreementTipsUrl);
        assertEquals("1001", MidSdk.Config.customConfigReader().readMetaData("game.partner.id"));
    }
}
