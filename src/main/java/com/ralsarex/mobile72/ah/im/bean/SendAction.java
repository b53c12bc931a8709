/*
 * Builds the JSON text of an outgoing send frame. Each static method picks the target key (to or
 * group_id) and the content type, then returns the serialized frame.
 */
package com.ralsarex.mobile72.ah.im.bean;

/**
 * "send" frames: {"action":"send","to":<buddy id>,"content_type":..,"content":..} for a single chat,
 * "group_id" in place of "to" for a group. Audio content is "<seconds>,<url>", picture content the url.
 */
public class SendAction extends Action {

    public final static String KEY_TO = "to";
    public final static String KEY_GROUP_ID = "group_id";
    public final static String KEY_CONTENT_TYPE = "content_type";
    public final static String KEY_CONTENT = "content";

    public final static String TYPE_TEXT = "txt";
    public final static String TYPE_AUDIO = "audio";
    public final static String TYPE_PICTURE = "picture";

    /**
     * Private, so frames are built only through the factories below, and the target id is stored
     * as a number. Example: sendText(42, "hi") yields a frame with to 42, content_type "txt" and
     * content "hi", besides the action key.
     */
    private SendAction(String targetKey, long targetId, String contentType, String content) {
        put(KEY_ACTION, VALUE_SEND);
        put(targetKey, targetId);
        put(KEY_CONTENT_TYPE, contentType);
        put(KEY_CONTENT, content);
    }

    public static String sendText(long toId, String text) {
        return json(new SendAction(KEY_TO, toId, TYPE_TEXT, text));
    }

    public static String sendTextToGroup(long groupId, String text) {
        return json(new SendAction(KEY_GROUP_ID, groupId, TYPE_TEXT, text));
    }

    /**
     * audio is passed through unchanged, so the caller must supply the "<seconds>,<url>" form,
     * e.g. "5,<url>" for a five-second clip.
     */
    public static String sendAudio(long toId, String audio) {
        return json(new SendAction(KEY_TO, toId, TYPE_AUDIO, audio));
    }

    public static String sendAudioToGroup(long groupId, String audio) {
        return json(new SendAction(KEY_GROUP_ID, groupId, TYPE_AUDIO, audio));
    }

    public static String sendPicture(long toId, String url) {
        return json(new SendAction(KEY_TO, toId, TYPE_PICTURE, url));
    }

    public static String sendPictureToGroup(long groupId, String url) {
        return json(new SendAction(KEY_GROUP_ID, groupId, TYPE_PICTURE, url));
    }
}
