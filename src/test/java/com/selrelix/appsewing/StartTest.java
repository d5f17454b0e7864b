/*
 * Builds SplashActivity under Robolectric in portrait, landscape and television configurations,
 * lets its delayed start run, and checks which login activity it launches. Each launched screen is
 * then built from that intent and must contain a view id from its own layout. In portrait the Data
 * preference must also be left at "0".
 */
package com.selrelix.appsewing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.selrelix.appsewing.PDA.SplashActivity;
import com.selrelix.appsewing.PDA.loginPDA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** SplashActivity chooses the login screen by the screen's shape and mode. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent splashOpens() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Runs 2000 ms of virtual time on the paused main looper so a delayed start has happened.
        // If nothing started, the next intent is null and open fails on getComponent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    private <T extends AppCompatActivity> T open(Intent intent, Class<T> screen, int view) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Finding this id shows the expected layout was inflated, not only that the class started.
        assertNotNull(activity.findViewById(view));
        return activity;
    }

    @Test
    @Config(qualifiers = "port")
    public void portraitOpensThePdaLogin() {
        open(splashOpens(), loginPDA.class, R.id.barcode);
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication()).getString("Data", null));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeOpensTheIpcLogin() {
        open(splashOpens(), com.selrelix.appsewing.IPC.Login_tablet.class, R.id.button_reset);
    }

    @Test
    @Config(qualifiers = "land-television")
    public void televisionOpensTheTvLogin() {
        UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        // This is set before the splash is built, so the shadow UiModeManager reports television
        // as well as the configuration qualifier.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        open(splashOpens(), com.selrelix.appsewing.TV.Login_tablet.class, R.id.button_restart2);
    }
}
