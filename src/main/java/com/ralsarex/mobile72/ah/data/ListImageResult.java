/*
 * Parses the "msglist" array of a reply into Image objects, keeping them in array order together
 * with the entry count. A missing or non-array "msglist" makes getJSONArray throw JSONException,
 * so no partial result is returned.
 */
package com.ralsarex.mobile72.ah.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListImageResult extends BaseData {

    private static final long serialVersionUID = -2551181564265276030L;
    private List<Image> mImages;
    private int mCount;

    public static ListImageResult fromJsonObject(JSONObject obj) throws JSONException {
        JSONArray jsonArray = obj.getJSONArray("msglist");
        int messageNum = jsonArray.length();
        ListImageResult result = new ListImageResult();
        result.mImages = new ArrayList<Image>(messageNum);
        for (int i = 0; i < messageNum; i++) {
            JSONObject imageObj = jsonArray.getJSONObject(i);
            Image image = Image.fromJsonObject(imageObj);
            result.mImages.add(image);
        }
        // mCount equals the array length, so it matches the list size; for example, 3 entries give
        // a count of 3.
        result.mCount = messageNum;
        return result;
    }

    public int getCount() {
        return mCount;
    }

    public List<Image> getImages() {
        return mImages;
    }
}
