/*
 * Rebuilds an Sms from a database row through CursorHelper, reading one column per field, and adds
 * a read flag. The read flag is the only state added on top of the inherited Sms fields.
 */
package com.ralsarex.mobile72.ah.data;

import com.ralsarex.mobile72.ah.data.utils.CursorHelper;

public class LocalSmsMeta extends Sms {

    private int readFlag;

    public static LocalSmsMeta fromCursorHelper(CursorHelper helper) {
        LocalSmsMeta item = new LocalSmsMeta();
        // readFlag is written to the private field directly, while the inherited fields are set
        // through the Sms setters.
        item.readFlag = helper.getInt("sms_flag_read");
        item.setId(helper.getLong("sms_id"));
        item.setContent(helper.getString("sms_content"));
        item.setReceiver(helper.getString("sms_receiver_name"));
        item.setSender(helper.getString("sms_sender_name"));
        item.setSenderId(helper.getLong("sms_sender_id"));
        item.setStudentId(helper.getLong("sms_student_id"));
        item.setTimestamp(helper.getString("sms_timestamp"));
        item.setType(helper.getInt("sms_type"));
        return item;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }
}
