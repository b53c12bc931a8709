/*
 * Wraps a server response with a result code, a description and a typed payload behind getObj and
 * setObj; the two parsers fill it with a Resource list or one ResourceInfo.
 */
package com.ralsarex.mobile72.ah.data.shequ;

import com.ralsarex.mobile72.ah.data.BaseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonRet<T> extends BaseData {

	private static final long serialVersionUID = 1L;
    public int result;
    public String desc;
	private T obj;	

    public static CommonRet<List<Resource>> fromJsonObject(JSONObject obj){
    	CommonRet<List<Resource>> ret = new CommonRet<List<Resource>>();
    	// Any JSONException is caught here, so a missing key returns a wrapper with the fields
    	// read before it and a null payload.
    	try {
            ret.result = obj.getInt("result");
	        ret.desc = obj.getString("desc");
	        JSONArray array = obj.getJSONArray("reslist");
		    List<Resource> lst = new ArrayList<Resource>();
		    // An empty array reports index 0 as null and yields an empty list; a null first entry
		    // also skips the whole loop.
		    if(!array.isNull(0)){
		    for (int i = 0; i < array.length(); i++) {	        	
		        	lst.add(Resource.fromJsonObject(array.getJSONObject(i)));
		        }
		    }
		    ret.setObj(lst);
        } catch (JSONException e) {
        	
        }   
    	return ret;
    }
  
    public static CommonRet<ResourceInfo> fromDetailJsonObject(JSONObject obj) throws JSONException{
    	CommonRet<ResourceInfo> ret = new CommonRet<ResourceInfo>();
	        ret.setObj(ResourceInfo.fromJsonObject(obj));
    	
    	return ret;
    }


	public T getObj() {
		return obj;
	}


	public void setObj(T obj) {
		this.obj = obj;
	}
}
