package com.ralsarex.mobile72.ah;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.ralsarex.mobile72.ah.im.service.ChatService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The application under Robolectric (found by its name, Test + the manifest's application): there
 * bindService starts no service, so this creates ChatService and hands its binder in before
 * SchoolApp binds it, and destroys it when the test ends (its socket and timer would outlive it).
 */
public class TestSchoolApp extends SchoolApp {

    private ServiceController<ChatService> mChat;

    @Override
    public void onCreate() {
        mChat = Robolectric.buildService(ChatService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, ChatService.class),
                mChat.get().onBind(new Intent(this, ChatService.class)));
        super.onCreate();
        mChat.create();
    }

    @Override
    public void onTerminate() {
        mChat.destroy();
        super.onTerminate();
    }
}
