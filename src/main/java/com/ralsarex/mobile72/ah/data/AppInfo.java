/*
 * Plain holder for one entry's name, description, file URL and image. Each field is read and
 * written through its own getter and setter, with no checks; all four stay null until their setter
 * runs, since no constructor fills them.
 */
package com.ralsarex.mobile72.ah.data;

/**
 * 推荐应用 (filled from the appinfo_* resource arrays)
 */
public class AppInfo {

    private String name;
    private String description;
    private String fileurl;
    private String img;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
