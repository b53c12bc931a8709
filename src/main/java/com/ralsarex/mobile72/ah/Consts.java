package com.ralsarex.mobile72.ah;

/**
 * App-wide constants. Every server base address is read once from a Java system property, so a
 * test or a local start can point the app at other servers; the default is the production address.
 */
public interface Consts {

    /**
     * Result codes of TaskManager.updateResult. The listeners switch on the literal codes (1 login,
     * 2 teacher classes, 48/49 school news, 52 videos, 53 timetable, 54 version check, 60 sms count,
     * 70/71 familiarity numbers, 76 grow list ...), so no name is declared here.
     */
    interface DATA_TYPE {
    }

    /**
     * Polling rate of the new-message count (SmsCountUtils.getRateType): 0 = 5 min, 2 = 10 min,
     * 1 = 30 min, anything else (default 3) = off. AppNewMsgAlarm switches on the literal values.
     */
    interface RATE_SMSCOUNT_NOTICE {
    }

    /** Server A: terminal command server (form POST with commandtype). */
    String TERMINAL_URL = System.getProperty("ah.terminal.url",
            "http://edu.example:8801/classSpace/module/terminal/terminal");

    /** Server B: the same command protocol on the mpcm host. */
    String MPCM_URL = System.getProperty("ah.mpcm.url",
            "http://school.example:8801/mpcm/terminal/terminal.do");

    /** Server B, api host. */
    String MPCM_API_URL = System.getProperty("ah.mpcm.api.url",
            "http://school-api.example:8801/mpcm/terminal/terminal.do");

    /** Server C: clazzwork REST server (groups, IM login, attachments). */
    String CLAZZWORK_URL = System.getProperty("ah.clazzwork.url", "http://203.0.113.1:8802");

    /** Server D: video list and video files. */
    String VIDEO_URL = System.getProperty("ah.video.url", "http://203.0.113.10:4885/xyt");

    /**
     * Server E: "/api/..." requests, "/justtwonfs/manage/mms/upload/" images and the app list's
     * "apps/" files.
     */
    String SHEQU_URL = System.getProperty("ah.shequ.url", "http://203.0.113.10");

    /** Chat websocket. */
    String IM_URL = System.getProperty("ah.im.url", "ws://203.0.113.10:8803/im");

    /** Server F: avatars, followed by "/{small,mid,big}/<id>_{small,mid,big}.jpg". */
    String AVATAR_URL = System.getProperty("ah.avatar.url",
            "http://avatar.example:8100/classSpace/upload/header");

    /** Server G: article images, followed by the path from the article. */
    String PORTAL_URL = System.getProperty("ah.portal.url", "http://edu-portal.example:8801");

    /** SMTP server of the mail screen. */
    String MAIL_HOST = System.getProperty("ah.mail.host", "smtp.163.com");

    String MAIL_PORT = System.getProperty("ah.mail.port", "25");

    /** AES key of SchoolApp.encrypt; 16 characters, so 16 bytes in UTF-8 (AES-128). */
    String ENCRYPT_KEY = "ralsarexmobile72";

    /** Container the video server serves for the "video" and "flv" paths of the list. */
    String VIDEO_TYPE = "mp4";

    /**
     * The city of the growth records: a position in the city table R.array.city_name. Position 0
     * is the first entry of the table (city number 10, all cities).
     */
    int CITY_POSITION = 0;

    /**
     * The city table: R.array.city_name holds the names and R.array.city_nameId, at the same
     * positions, the city numbers the servers use.
     */
    class CityTable {

        /**
         * Maps a position in the city table to the city number sent as "cityno".
         */
        public static int toCityNo(int position) {
            int[] cityIds = SchoolApp.getInstance().getResources().getIntArray(R.array.city_nameId);
            return cityIds[position];
        }
    }
}
