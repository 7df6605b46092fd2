/*
 * Holds one activity type: its id, display name, and an isSelected string flag where "1" means
 * chosen, which ActivityTypeAdapter reads to draw its check mark.
 */
package com.lanlalor.cyclingworld.bean;

/**
 * 活动类型
 */
public class ActivityTypeBean {
    private String id;
    private String typeName;
    private String isSelected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(String isSelected) {
        this.isSelected = isSelected;
    }
}
