// Stand-in for io.vov.vitamio.widget.MediaController (not the real Vitamio library): the
// platform android.widget.MediaController under Vitamio's name.
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {

    public MediaController(Context context) {
        super(context);
    }
}
