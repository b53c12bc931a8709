package com.ralsarex.mobile72.ah;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;

import com.ralsarex.mobile72.ah.activity.GuideActivity;
import com.ralsarex.mobile72.ah.activity.SplashActivity;
import com.ralsarex.mobile72.ah.topic.TopicActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start of the program (README): opens the launcher activity under Robolectric against the
 * replacement servers, lets the app run its own start and prints what each screen shows; on the
 * guide it pages to the end and taps start, as a user would.
 * Run with: mvn -q test -Dtest=StartProgram (the plain test run leaves it out).
 */
public class StartProgram extends AppTestBase {

    @Test
    public void start() throws Exception {
        print(Robolectric.buildActivity(SplashActivity.class).setup().get());
        GuideActivity guide = next(GuideActivity.class);
        print(guide);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.ScrollLayout);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        guide.findViewById(R.id.startBtn).performClick();
        print(next(TopicActivity.class));
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.print(screen(screen));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            System.out.print(screenOf(dialog));
        }
    }
}
