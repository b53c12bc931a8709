/*
 * Holder for one saved favorite: its id, the id of the user who saved it, the content with its
 * author's id and name, and a time. Every field is filled through a setter; the class has no
 * factory method.
 */
package com.ralsarex.mobile72.ah.data;

/**
 * 收藏
 */
public class Favorite extends BaseData {

    private static final long serialVersionUID = -4556391087047938167L;
    private long id;
    private long favoriter;
    private String content;
    private String contentUserId;
    private String contentUserName;
    private String time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * favoriter and contentUserId have setters but no getters, so this class only writes them.
     */
    public void setFavoriter(long favoriter) {
        this.favoriter = favoriter;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentUserId(String contentUserId) {
        this.contentUserId = contentUserId;
    }

    public String getContentUserName() {
        return contentUserName;
    }

    public void setContentUserName(String contentUserName) {
        this.contentUserName = contentUserName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
