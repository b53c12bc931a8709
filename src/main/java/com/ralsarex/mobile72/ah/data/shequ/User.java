/*
 * Serializable user record for display, with helpers that build log-style text, map the type code
 * to a Chinese label and pick a name to show. Its type codes differ from the class-work User: here
 * 2 means student and 3 parent.
 */
package com.ralsarex.mobile72.ah.data.shequ;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Description: 用户实体
 */
public class User implements Serializable {

    public static final int FmlNumTypeBase = 10;


    public long id;
    public String name;
    public int type;

    public int iscommon = 0;
    public long remote_id;
    public String province_add;
    public String school;
    public String sex;
    public String tel;
    public long accountId;
    public String profile_url;
    public String nickname;
    public String timestamp;
    public String classname;
    public long groupId;
    public boolean checked;
    
    public String toString() {

        return "{\n" + "  id:" + id + "," + "\n" + "  name:" + name + "," + "\n" + "  type:" + type + "," + "\n" + "  remoteId:" + remote_id
        		+ "," + "\n" + "  provinceAdd:" + province_add + "," + "\n" + "  nickname:" + nickname + "," + "\n" + "  profileUrl:" + profile_url + "," + "\n" + "}";
    }

    public static String parserList(List<User> userList) {

        if (userList != null) {
            StringBuffer sb = new StringBuffer("[\n");
            for (User item : userList) {
                // The buffer exceeds the opening bracket only after the first item, so commas go
                // between items, never before the first.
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
 
    public static String getType(int type) {
  	  String s = "";
  	  switch(type){
  	  
  	  case 1:
  		  s = "教师";
  		  break;
  	  case 2:
  		  s = "学生";
  		  break;
  	  case 3:
  		  s = "家长";
  	  break;
  	  }
  	  return s;  	
    }
    
    /**
     * Prefers name, then nickname; empty values and the literal text null are skipped, and if both
     * fail an empty string is returned.
     */
    public static String getName(User user){
    	if(!TextUtils.isEmpty(user.name) && !"null".equals(user.name))
    		return user.name;
    	else if (!TextUtils.isEmpty(user.nickname) && !"null".equals(user.nickname))
    		return user.nickname;
    	else
    		return "";
    }
    
    public List<Clazz> clazz;

    public String getDetailInfo(){
    	return sex+" "+getType(type)+" "+school;
    }
    
    public String getDetailInfo2(){
    	// Only type 2, the student code, gets sex, school and class name; every other type returns
    	// just its label, empty for unknown codes.
    	if(type == 2){//学生
    		return sex+" "+school+" "+classname;
    	}else{
    		return getType(type);
    	}
    }
    
}
