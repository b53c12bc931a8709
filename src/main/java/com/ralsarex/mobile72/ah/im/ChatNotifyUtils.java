package com.ralsarex.mobile72.ah.im;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Notification settings of the chat: the preferences "<name>_Notice" hold whether a new message
 * plays the sound and vibrates.
 */
public class ChatNotifyUtils {

    public static final String SETTING_SOUND_SWITCH = "setting_sound_switch";
    public static final String SETTING_VIBRATIONS_SWITCH = "setting_vibrations_switch";

    /**
     * Turns sound and vibration on for the account unless a value is already stored.
     */
    public static void setDefaultSettings(Context ctx, String accountName) {
        SharedPreferences sp = ctx.getSharedPreferences(accountName + "_" + "Notice", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (!sp.contains(SETTING_SOUND_SWITCH)) {
            editor.putBoolean(SETTING_SOUND_SWITCH, true);
        }
        if (!sp.contains(SETTING_VIBRATIONS_SWITCH)) {
            editor.putBoolean(SETTING_VIBRATIONS_SWITCH, true);
        }
        editor.commit();
    }
}
