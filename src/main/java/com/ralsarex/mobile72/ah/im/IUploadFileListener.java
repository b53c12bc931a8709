package com.ralsarex.mobile72.ah.im;

/**
 * Listener passed to IChatService.registerUploadListener / unregisterUploadListener.
 */
public interface IUploadFileListener {
}
