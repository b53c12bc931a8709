// Stand-in for io.vov.vitamio.LibsChecker (not the real Vitamio library): playback is handed on
// to android.widget.VideoView, so there are no native decoder libraries to check or install.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    /**
     * Always true: the platform player needs nothing set up first.
     */
    public static boolean checkVitamioLibs(Activity ctx) {
        return true;
    }
}
