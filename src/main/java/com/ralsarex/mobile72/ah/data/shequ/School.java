/*
 * Serializable school record with ids, name, province, city name, type and a school path.
 */
package com.ralsarex.mobile72.ah.data.shequ;

import java.io.Serializable;

/**
 * Description: 学校实体
 */
public class School implements Serializable{

public long id;
public String name;
public long remote_id;
public String province_add;
public String city_name;
public int type;
public String school_path;

}
