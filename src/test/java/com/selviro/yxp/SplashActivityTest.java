/*
 * Robolectric tests of the splash screen's consent flow. The screen shows the app version and, 2 s
 * of main-looper time after start, shows the privacy dialog unless "agree_privacy" is already
 * stored. Agreeing stores the flag, starts the main activity and finishes the splash; rejecting
 * finishes it without starting anything or storing consent. setUp clears stored values, so each
 * test begins without consent.
 */
package com.selviro.yxp;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.selviro.yxp.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        SpUtil.getInstance().clearCache();
    }

    @Test
    public void showsVersionThenConsentAndOpensHomeOnAgree() throws Exception {
        SplashActivity splash = TestSupport.start(SplashActivity.class);
        assertEquals("1.0.0.0", ((TextView) splash.findViewById(R.id.splash_version)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TestSupport.click(dialog.findViewById(R.id.pop_privacy_agree));
        // The start is recorded on the application's shadow, where the next started activity is
        // read.
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(SpUtil.getInstance().getBoolean("agree_privacy"));

        // Consent remembered: the next launch opens home after 2 s without asking again.
        SplashActivity again = TestSupport.start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The same dialog object is still the latest, so the second launch showed no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void rejectClosesWithoutConsent() throws Exception {
        SplashActivity splash = TestSupport.start(SplashActivity.class);
        // Nothing at 1900 ms and a dialog at 2000 ms pins the delay to 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.pop_privacy_reject));
        assertTrue(splash.isFinishing());
        // Rejecting dismisses the dialog as well as finishing the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(SpUtil.getInstance().getBoolean("agree_privacy"));
    }

    @Test
    public void leavingAndComingBackAsksOnce() {
        // An ActivityController is kept so the test can drive pause, stop, restart and resume by
        // hand.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash.pause().stop().restart().resume(); // back within the 2 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        splash.pause().stop().restart().resume(); // back while consent is asked
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // getShownDialogs counts every dialog shown so far. A second timer or a second dialog
        // started on a resume would make this 2.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
