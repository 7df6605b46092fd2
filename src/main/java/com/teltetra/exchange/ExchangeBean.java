/*
 * Carries one request and its outcome between a caller and ExchangeBase: action, url and optional
 * post content go in, and the response text and a status come back. attachObject and
 * parseBeanClass ride along untouched by the shown code. Most fields start as empty strings rather
 * than null; ExchangeBase works on a copy made by clone().
 */
package com.teltetra.exchange;

import java.util.HashMap;

/**
 * 网络连接对象，存放相关连接所需东东
 * 
 * 
 */
public class ExchangeBean implements Cloneable {
    private Object attachObject = "";// 附加对象
    private String action = "";// 网络连接动作编号
    private String url = "";// 连接地址
    private String postContent = "";// 当此次为post获取时需要的post信息，若为get请求则留空
    /**
     * ExchangeBase sets it to -1 when a request fails or its type is unknown.
     */
    private int status = 0;// 网络连接状态，初始化时设置为0
    private String callBackContent = "";// 回调函数，将获取到的信息仍然赋予此地方。
    private Object parseBeanClass ="";
    /**
     * Files for the form request (type 4), passed to NetWorkUtils.requestForm; a clone shares this
     * same map.
     */
    private HashMap fileMap = new HashMap<String, Object>();

    public ExchangeBean() {

    }

    /**
     * 设置action与url默认 postContent 设置为空
     * 
     * @param action
     * @param url
     */
    public ExchangeBean(String action, String url) {
        this();
        this.action = action;
        this.url = url;
    }

    /**
     * 设置action、url、postContent
     * 
     * @param action
     * @param url
     * @param postContent
     */
    public ExchangeBean(String action, String url, String postContent) {
        this(action, url);
        this.postContent = postContent;
    }

    /**
     * Object.clone copies field by field, so a copy shares fileMap, attachObject and every other
     * referenced object. Because the class implements Cloneable the exception is not expected; if
     * it were thrown, null would be returned.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    public String getAction() {
        return action;
    }

    public Object getAttachObject() {
        return attachObject;
    }

    /**
     * 执行post获取到后的回调函数 初始化为空
     * 
     * @return
     */
    public String getCallBackContent() {
        return callBackContent;
    }

    /**
     * The object that started the request; ExchangeBase.start() sets it just before cloning, so
     * the copy carries it.
     */
    private Object contextObj;

    public Object getContextObj() {
        return contextObj;
    }

    public HashMap getFileMap() {
        return fileMap;
    }

    public Object getParseBeanClass() {
        return parseBeanClass;
    }

    public String getPostContent() {
        return postContent;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAttachObject(Object attachObject) {
        this.attachObject = attachObject;
    }

    public void setCallBackContent(String callBackContent) {
        this.callBackContent = callBackContent;
    }

    /**
     * 设置上下文对象
     * 
     * @param contextObj
     */
    public void setContextObj(Object contextObj) {
        this.contextObj = contextObj;
    }

    public void setFileMap(HashMap fileMap) {
        this.fileMap = fileMap;
    }

    /**
     * 设置parseBeanClass
     * 
     * @param parseBeanClass
     */
    public void setParseBeanClass(Object parseBeanClass) {
        this.parseBeanClass = parseBeanClass;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
