package com.ralsarex.mobile72.ah.widget.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform VideoView with a title: the name of the video being played, kept as the view's
 * content description.
 */
public class VideoView extends android.widget.VideoView {

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        setContentDescription(title);
    }
}
