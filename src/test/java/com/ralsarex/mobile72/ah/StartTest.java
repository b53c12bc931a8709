/*
 * Drives the launcher activity under Robolectric through a first and a later launch and through
 * the version-update dialog, using the base class's next, await, screenOf and servers helpers. The
 * update tests publish version 2 on the replacement server, wait for the dialog, check its text,
 * its cancelability and its buttons, and put version 1 back in a finally block so the newer
 * version does not carry into other tests. Dialogs are found through ShadowDialog's latest dialog,
 * so a test waits for a new one before acting on it.
 */
package com.ralsarex.mobile72.ah;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.ralsarex.mobile72.ah.activity.GuideActivity;
import com.ralsarex.mobile72.ah.activity.SplashActivity;
import com.ralsarex.mobile72.ah.topic.TopicActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

public class StartTest extends AppTestBase {

    @Test
    public void firstRunOpensTheGuideThenLaterRunsTheTopicHome() throws Exception {
        // setup() runs create, start and resume, so the splash begins its own launch here without
        // any further calls.
        Robolectric.buildActivity(SplashActivity.class).setup();
        GuideActivity guide = next(GuideActivity.class);
        ((ViewPager) guide.findViewById(R.id.ScrollLayout)).setCurrentItem(2);
        guide.findViewById(R.id.startBtn).performClick();
        next(TopicActivity.class);

        // The second launch in the same test skips the guide, so the first run's completion has to
        // persist across launches.
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(TopicActivity.class);
    }

    /**
     * The dialog can show after setup returns, so this polls instead of checking once.
     */
    private static void awaitUpdateDialog() throws Exception {
        await("the update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing();
            }
        });
    }

    @Test
    public void aNewerVersionAsksToUpdateForcedOrNot() throws Exception {
        // Version 2, forced, with the note "fixes", which the dialog text must then show.
        servers.publishVersion(2, "fixes", true);
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            awaitUpdateDialog();
            Dialog dialog = ShadowDialog.getLatestDialog();
            String text = screenOf(dialog);
            assertTrue(text, text.contains(RuntimeEnvironment.getApplication().getString(R.string.verisonupdate_force)));
            assertTrue(text, text.contains("fixes"));
            // A forced dialog cannot be cancelled, and nothing is started behind it.
            assertTrue(!shadowOf(dialog).isCancelable());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // Update leaves it up.
            dialog.findViewById(R.id.dialog_button1).performClick();
            assertTrue(dialog.isShowing());

            // One not forced closes on Cancel.
            servers.publishVersion(2, "fixes", false);
            Robolectric.buildActivity(SplashActivity.class).setup();
            // A final copy lets the Callable tell the new dialog from the forced one, which is
            // still showing.
            final Dialog forced = dialog;
            await("the second dialog", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != forced;
                }
            });
            dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.dialog_button2).performClick();
            assertTrue(!dialog.isShowing());
        } finally {
            // Restored even when an assertion fails.
            servers.publishVersion(1, "", false);
        }
    }

    @Test
    public void anUpdateNotForcedDismissedWithBackStillStarts() throws Exception {
        servers.publishVersion(2, "fixes", false);
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            awaitUpdateDialog();
            ShadowDialog.getLatestDialog().onBackPressed();
            // Advances the main looper by one second so that a delayed start after the dismissal
            // runs before the guide is expected.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next(GuideActivity.class);
        } finally {
            servers.publishVersion(1, "", false);
        }
    }
}
