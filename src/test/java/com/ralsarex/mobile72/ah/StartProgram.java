package com.ralsarex.mobile72.ah;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralsarex.mobile72.ah.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The start of the program (README): opens the launcher activity under Robolectric against the
 * replacement servers, lets the app run its own start and prints what each screen shows.
 * Run with: mvn -q test -Dtest=StartProgram (the plain test run leaves it out).
 */
public class StartProgram extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(screen);
        for (int i = 0; i < 3; i++) {
            final Intent[] next = new Intent[1];
            try {
                await("the next screen", new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                        return next[0] != null;
                    }
                });
            } catch (AssertionError e) {
                return;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            screen = Robolectric.buildActivity(cls, next[0]).setup().get();
            await("the screen's data", new Callable<Boolean>() {
                @Override
                public Boolean call() throws InterruptedException {
                    Thread.sleep(100);
                    return true;
                }
            });
            print(screen);
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.print(screen(screen));
    }
}
