/*
 * Serializable class record holding ids, name, template id, display order, type, available space
 * and its school.
 */
package com.ralsarex.mobile72.ah.data.shequ;

import java.io.Serializable;

/**
 * Description: 班级实体
 */
public class Clazz implements Serializable {

    public long id;//班级id
    public String name;//班级名称
    public long remote_id;
    public int template_id;
    public int display_order;
    public int type;
    public int available_space;

    public School school;

}
