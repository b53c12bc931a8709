/*
 * Represents one contact group for sending messages. fromCursorHelper fills the id, name and
 * member count from one database row. The contacts are attached later through setContact, and a
 * separate selected flag is kept through its own accessors.
 */
package com.ralsarex.mobile72.ah.data;

import com.ralsarex.mobile72.ah.data.utils.CursorHelper;

import java.util.List;

/**
 * 短信联系人分组
 */
public class SmsContactGroup extends BaseData {

    private static final long serialVersionUID = -5081734927466381529L;
    private long id;
    private String name;
    /**
     * This value comes from the member_count column, so it can differ from the size of the contact
     * list once that list is set. Nothing here keeps the two in step.
     */
    private int memberNum;
    /**
     * Stays null until setContact is called, because fromCursorHelper never fills it.
     */
    private List<SmsContact> contact;
    /**
     * This flag is not stored in the row, so every group built by fromCursorHelper starts with it
     * false.
     */
    private boolean selected;

    /**
     * Reads a row of sms_contact_group; the contacts are not filled here.
     */
    public static SmsContactGroup fromCursorHelper(CursorHelper helper) {
        SmsContactGroup group = new SmsContactGroup();
        group.id = helper.getLong("id");
        group.name = helper.getString("name");
        // Each read looks up its column by name. A cursor without id, name or member_count throws
        // IllegalArgumentException, and no group is returned.
        group.memberNum = helper.getInt("member_count");
        return group;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(int memberNum) {
        this.memberNum = memberNum;
    }

    public List<SmsContact> getContact() {
        return contact;
    }

    public void setContact(List<SmsContact> contact) {
        this.contact = contact;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
