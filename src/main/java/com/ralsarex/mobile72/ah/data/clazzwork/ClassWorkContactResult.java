/*
 * Turns a JSON object into a contact result. Scalar fields are copied with org.json opt getters,
 * which give 0 or an empty string for missing keys, while the nested contact list is handed to
 * Gson as JSON text. The result mixes two JSON libraries in one parse.
 */
package com.ralsarex.mobile72.ah.data.clazzwork;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralsarex.mobile72.ah.data.BaseData;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassWorkContactResult extends BaseData {

    private static final long serialVersionUID = 4980503558799581800L;

	/**
	 * Shared by all instances; the date pattern only applies when a Date value is read or written.
	 */
	public static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public long id;
    public long remoteId;
    public String name;
    public String type;
    public String token;

    public List<ClazzWorkContactGroup> contactlist;

    public static ClassWorkContactResult fromJsonObject(JSONObject obj)
            throws JSONException {
    	ClassWorkContactResult contactResult = new ClassWorkContactResult();
    	contactResult.id = obj.optInt("id");
    	contactResult.remoteId = obj.optInt("remoteId");
    	contactResult.name = obj.optString("name");
    	contactResult.type = obj.optString("type");
    	contactResult.token = obj.optString("token");
        // isNull is true for a missing key as well as for JSON null, so contactlist stays null
        // unless the key holds a value.
        if (!obj.isNull("contactlist")) {
        	Type collectionType = new TypeToken<Collection<ClazzWorkContactGroup>>() {
            }.getType();
        	
        	// optString renders the array back to JSON text for Gson; for a Collection type Gson
        	// builds an ArrayList, which the List field can hold.
        	contactResult.contactlist = gson.fromJson(
                    obj.optString("contactlist"),collectionType);
       	}
    	return contactResult;
    }
}
