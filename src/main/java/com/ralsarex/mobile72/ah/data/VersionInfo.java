/*
 * Parses the version-check reply into two flags, a description and a url. Every key is optional,
 * so parsing never fails on a missing key.
 */
package com.ralsarex.mobile72.ah.data;

import org.json.JSONObject;

/**
 * 版本更新信息
 */
public class VersionInfo extends BaseData {

    private static final long serialVersionUID = -2041839165428751802L;
    private boolean update;
    /**
     * force is read independently of update, so a reply can set it while update is false. Nothing
     * here ties the two flags together.
     */
    private boolean force;
    private String description;
    private String url;

    /**
     * isupdate and isforce are 0/1 (missing = 0); description and url give "" when missing.
     */
    public static VersionInfo fromJsonObject(JSONObject json) {
        VersionInfo info = new VersionInfo();
        // Only the exact value 1 counts as true. For example, 0, 2 or a missing key all give
        // false.
        info.update = json.optInt("isupdate") == 1;
        info.force = json.optInt("isforce") == 1;
        info.description = json.optString("description");
        info.url = json.optString("url");
        return info;
    }

    public boolean isUpdate() {
        return update;
    }

    public boolean isForce() {
        return force;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
