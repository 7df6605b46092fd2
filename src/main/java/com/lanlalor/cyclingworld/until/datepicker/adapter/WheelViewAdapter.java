package com.lanlalor.cyclingworld.until.datepicker.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 可循环数据的Adapter接口
 */
public interface WheelViewAdapter {

    /**
     * item个数
     */
    int getItemsCount();

    /**
     * 获取视图
     * @param index 索引
     * @param convertView View
     * @param parent ViewGroup
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取空视图
     * @param convertView View
     * @param parent ViewGroup
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册数据观察者
     * @param observer 观察者
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 注销数据观察者
     * @param observer 观察者
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
