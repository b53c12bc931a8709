/*
 * Holds one class taught by a teacher as an id and a name, both set through setters.
 */
package com.ralsarex.mobile72.ah.data;

/**
 * 老师所带班级
 */
public class TeacherClass extends BaseData {

    private static final long serialVersionUID = 3706541792413328546L;
    private long id;
    private String name;

    @Override
    public String toString() {
        // Puts no separator between label and value: id 12 and name "3A" give
        // "id12\r\nname3A\r\n", and a name that was never set prints as "null".
        StringBuilder sb = new StringBuilder();
        sb.append("id").append(id).append("\r\n");
        sb.append("name").append(name).append("\r\n");
        return sb.toString();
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
}
