/*
 * Parses a friends frame into two lists of contacts, using Contact.fromJson for each element. Both
 * lists start empty, so an absent array leaves its list empty rather than null.
 */
package com.ralsarex.mobile72.ah.im.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * {"type":"friends","friends":[Contact...],"class_friends":[Contact...]}; a missing list is empty.
 */
public class FriendList extends MessageIn {

    private List<Contact> friends = new ArrayList<Contact>();
    private List<Contact> classFriends = new ArrayList<Contact>();

    public static FriendList parse(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        FriendList list = new FriendList();
        list.setType(obj.getString("type"));
        readContacts(obj.optJSONArray("friends"), list.friends);
        readContacts(obj.optJSONArray("class_friends"), list.classFriends);
        return list;
    }

    /**
     * Appends in array order. An element that is not an object, or that lacks an id, throws, and
     * the exception abandons the whole FriendList.
     */
    private static void readContacts(JSONArray array, List<Contact> out) throws JSONException {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            out.add(Contact.fromJson(array.getJSONObject(i)));
        }
    }

    public List<Contact> getFriends() {
        return friends;
    }

    public List<Contact> getClassFriends() {
        return classFriends;
    }
}
