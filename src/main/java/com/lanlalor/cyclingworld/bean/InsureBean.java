/*
 * Holds one selectable item as four text fields plus a selection flag, all behind plain getters
 * and setters with no parsing or checks.
 */
package com.lanlalor.cyclingworld.bean;

/**
 * 保险套餐（也用于拒绝理由和钱包明细）
 */
public class InsureBean {
    private String insuranceMealId;
    private String mealName;
    private String price;
    private String time;
    /**
     * Starts as "0" so a newly built item reads as unselected; the setter accepts any string, not
     * only "0" or "1".
     */
    private String isSeleted = "0";//0：未选中，1：已选中

    public String getInsuranceMealId() {
        return insuranceMealId;
    }

    public void setInsuranceMealId(String insuranceMealId) {
        this.insuranceMealId = insuranceMealId;
    }

    public String getMealName() {
        return mealName;
    }

    public void setMealName(String mealName) {
        this.mealName = mealName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIsSeleted() {
        return isSeleted;
    }

    public void setIsSeleted(String isSeleted) {
        this.isSeleted = isSeleted;
    }
}
