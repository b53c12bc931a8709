package com.ralsarex.mobile72.ah.data.shequ;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源列表项. res_type is the file extension with its dot, e.g. ".doc".
 */
public class Resource implements Serializable {

    private static final long serialVersionUID = -1850425271232934178L;
    public long res_id;
    public String res_name;
    public String res_type;

    /**
     * "res_id" is required; res_name and res_type give "" when missing.
     */
    public static Resource fromJsonObject(JSONObject json) throws JSONException {
        Resource res = new Resource();
        res.res_id = json.getLong("res_id");
        res.res_name = json.optString("res_name");
        res.res_type = json.optString("res_type");
        return res;
    }
}
