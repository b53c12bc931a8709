// Stand-in for io.vov.vitamio.widget.VideoView (not the real Vitamio library): an
// android.widget.VideoView with the Vitamio members the Auditorium screens call. setVideoURI,
// setMediaController, requestFocus, isPlaying, pause, start, getCurrentPosition and stopPlayback
// are the platform ones. As in Vitamio, playback starts by itself once the video is prepared.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {

    /** Vitamio's VIDEO_LAYOUT_STRETCH: the picture fills the view, ignoring its aspect ratio. */
    private static final int VIDEO_LAYOUT_STRETCH = 2;

    private int mVideoLayout = -1;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                MediaPlayer player = new MediaPlayer(mp);
                mp.setOnBufferingUpdateListener(
                        new android.media.MediaPlayer.OnBufferingUpdateListener() {
                            @Override
                            public void onBufferingUpdate(android.media.MediaPlayer mp,
                                    int percent) {
                                if (mOnBufferingUpdateListener != null) {
                                    mOnBufferingUpdateListener.onBufferingUpdate(
                                            new MediaPlayer(mp), percent);
                                }
                            }
                        });
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(player);
                }
                start();
            }
        });
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnInfoListener(final MediaPlayer.OnInfoListener l) {
        super.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                return l.onInfo(new MediaPlayer(mp), what, extra);
            }
        });
    }

    /**
     * Buffering progress of the network stream, reported from the moment the video is prepared.
     */
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    /**
     * Only the stretch layout (2) is known; any other value keeps the platform's
     * aspect-preserving size. The aspect ratio argument is not used.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        mVideoLayout = layout;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mVideoLayout == VIDEO_LAYOUT_STRETCH) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                    getDefaultSize(0, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
