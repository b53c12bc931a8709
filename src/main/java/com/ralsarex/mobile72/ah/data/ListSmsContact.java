/*
 * Parses a two-level contact tree: the reply's "groupList" array holds groups, and each group's
 * "group_members" array holds that group's contacts. Groups and contacts are built here field by
 * field and nested in array order, so the result is a list of SmsContactGroup objects, each owning
 * its contact list. Required fields are read with get calls, which throw JSONException when a
 * field is absent, so one incomplete group or contact aborts the whole parse.
 */
package com.ralsarex.mobile72.ah.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListSmsContact extends BaseData {

    private static final long serialVersionUID = 6776818898286560051L;

    private List<SmsContactGroup> smsContact;

    public static ListSmsContact fromJsonObject(JSONObject json) throws JSONException {
        JSONArray jsonArray = json.getJSONArray("groupList");
        final int groupNum = jsonArray.length();
        final ListSmsContact result = new ListSmsContact();
        result.smsContact = new ArrayList<SmsContactGroup>(groupNum);
        for (int i = 0; i < groupNum; i++) {
            JSONObject groupJson = jsonArray.getJSONObject(i);
            SmsContactGroup group = new SmsContactGroup();
            group.setId(groupJson.getLong("group_id"));
            group.setName(groupJson.getString("group_name"));
            // The member count comes from the "group_members_count" field, not from the length of
            // "group_members", so the two values can differ.
            group.setMemberNum(groupJson.getInt("group_members_count"));
            JSONArray jsonContactArr = groupJson.getJSONArray("group_members");
            int contactNum = jsonContactArr.length();
            List<SmsContact> contactList = new ArrayList<SmsContact>(contactNum);
            for (int j = 0; j < contactNum; j++) {
                JSONObject contactJson = jsonContactArr.getJSONObject(j);
                SmsContact contact = new SmsContact();
                contact.setId(contactJson.getLong("id"));
                contact.setName(contactJson.getString("name"));
                contact.setOrderDes(contactJson.getString("order_des"));
                contact.setOrderStatus(contactJson.getInt("order_status"));
                contact.setProvince(contactJson.getString("province_add"));
                contact.setTelphone(contactJson.getString("tel"));
                // Only is_public and user_type are optional: optInt yields 0 when either is
                // missing, whereas every other contact field must be present.
                contact.setIs_public(contactJson.optInt("is_public"));
                contact.setUser_type(contactJson.optInt("user_type"));
                contactList.add(contact);
            }
            group.setContact(contactList);
            result.smsContact.add(group);
        }
        return result;
    }


    public List<SmsContactGroup> getSmsContact() {
        return smsContact;
    }

    public void setSmsContact(List<SmsContactGroup> smsContact) {
        this.smsContact = smsContact;
    }
}
