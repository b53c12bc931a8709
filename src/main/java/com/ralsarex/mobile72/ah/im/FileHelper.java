package com.ralsarex.mobile72.ah.im;

import android.os.Handler;

/**
 * The chat service's downloader (voice files); the same as utils.FileHelper.
 */
public class FileHelper extends com.ralsarex.mobile72.ah.utils.FileHelper {

    public FileHelper(Handler handler) {
        super(handler);
    }
}
