/*
 * Represents a user parsed from JSON together with the classes it belongs to, and offers text
 * helpers for display. fromJsonObject copies id, name and type, then walks the classes array,
 * unwrapping each entry's clazz object into a Clazz. toString and parserList produce a bracketed,
 * comma-separated text listing, and getType maps the numeric type to a Chinese label.
 */
package com.ralsarex.mobile72.ah.data.clazzwork;

import com.ralsarex.mobile72.ah.data.BaseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 用户实体
 */
public class User extends BaseData {

    private static final long serialVersionUID = 6364978339561786945L;

    public static final int FmlNumTypeBase = 10;


    public long id;
    public String name;
    public int type;

    public String toString() {

        return "{\n" + "  id:" + id + "," + "\n" + "  name:" + name + "," + "\n" + "  type:" + type + "," + "\n" + "}";
    }

    public static String parserList(List<User> userList) {

        if (userList != null) {
            StringBuffer sb = new StringBuffer("[\n");
            for (User item : userList) {
                // After the opening bracket the buffer is longer only once an item was added, so a
                // comma goes before every item except the first; two users give [\n{...},{...}\n].
                if (sb.length() > "[\n".length()) {
                    sb.append(",");
                }
                sb.append(item.toString());
            }
            sb.append("\n" + "]");
            return sb.toString();

        } else {
            return "";
        }

    }

    /**
     * Maps 1 to the teacher label, 2 to parent and 3 to custom registered user; any other value
     * gives an empty string.
     */
    public static String getType(int type) {

        String s = "";
        switch (type) {

            case 1:
                s = "老师";
                break;
            case 2:
                s = "家长";
                break;
            case 3 :
            	s = "自定义注册用户";
            break;
        }
        return s;
    }
    
    public List<Clazz> clazz;

    public boolean isOrdered(){
        return true;
    }

    public static User fromJsonObject(JSONObject obj) throws JSONException {
        User user = new User();
        user.id = obj.optLong("id");
        user.name = obj.optString("name");
        user.type = obj.optInt("type");
        if (!obj.isNull("classes")) {
        	JSONArray clazzJsonArr = obj.optJSONArray("classes");       
	        int clazzNum = clazzJsonArr.length();
	        List<Clazz> clazzs = new ArrayList<Clazz>(
	                clazzNum);
	        for (int i = 0; i < clazzNum; i++) {
	            JSONObject clazzJson = clazzJsonArr.optJSONObject(i).optJSONObject("clazz");
	            clazzs.add(Clazz.fromJsonObject(clazzJson));
	        }
	        user.clazz = clazzs;
        }else{	  
        	// Without a classes key the list is empty, never null.
        	user.clazz = new ArrayList<Clazz>(0);
        }
        return user;
    }

    private boolean isSelected;

    public boolean isSelected() {

        return isSelected;
    }

    public void setSelected(boolean isSelected) {

        this.isSelected = isSelected;
    }
    
}
