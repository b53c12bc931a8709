/*
 * Posts to attachment/upload and maps the whole JSON reply onto a single Attachment, using the
 * gson instance inherited from the base task.
 */
package com.ralsarex.mobile72.ah.task.clazzwork;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.ralsarex.mobile72.ah.data.clazzwork.Attachment;
import com.ralsarex.mobile72.ah.task.AbstractAsyncRequestTask;

public class UploadAttachmentTask extends
        BaseClazzWorkRequestTask<Attachment> {

    public UploadAttachmentTask(Bundle bundle) {
        super(bundle, AbstractAsyncRequestTask.RequestMethod.POST);
    }

    @Override
    protected String getRequestPath() {
        return "attachment/upload";
    }

    @Override
    protected Attachment onHandleResponse(String response) throws Exception {
        // The entire reply binds to Attachment as it is, with no separate code or value check
        // here; malformed JSON makes Gson throw through the declared throws Exception.
        return gson.fromJson(response,
                new TypeToken<Attachment>() {
                }.getType());
    }
}
