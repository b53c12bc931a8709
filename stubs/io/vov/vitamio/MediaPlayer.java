// Stand-in for io.vov.vitamio.MediaPlayer (not the real Vitamio library): only the members the
// Auditorium screens use, handing on to the android.media.MediaPlayer that
// io.vov.vitamio.widget.VideoView (itself an android.widget.VideoView) plays with.
package io.vov.vitamio;

import android.media.PlaybackParams;
import android.os.Build;

public class MediaPlayer {

    /** Same values as android.media.MediaPlayer's. */
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    private final android.media.MediaPlayer mPlayer;

    public MediaPlayer(android.media.MediaPlayer player) {
        mPlayer = player;
    }

    /**
     * Sets the playback rate (1.0 = normal). The platform player takes a rate from Android 6.0
     * on; older ones always play at normal speed.
     */
    public void setPlaybackSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= 23) {
            mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    public void seekTo(long msec) {
        mPlayer.seekTo((int) msec);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }
}
