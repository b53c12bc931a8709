package com.ralsarex.mobile72.ah.widget.video;

import android.content.Context;

/**
 * Play/pause and seek bar for widget.video.VideoView: the platform MediaController.
 */
public class MediaController extends android.widget.MediaController {

    public MediaController(Context context) {
        super(context);
    }
}
