/*
 * Holds one article as string fields with getters and setters. ScienceAdapter reads icon,
 * articleTitle, summarysummary and pubTime to build a list row.
 */
package com.lanlalor.cyclingworld.bean;

/**
 * 文章
 */
public class ArtBean {
    private String id;
    private String content;
    /**
     * Image URI that ScienceAdapter loads into the row, falling back to a placeholder when it is
     * empty.
     */
    private String icon;
    private String createTime;
    private String articleTitle;
    /**
     * Shown as the summary line in ScienceAdapter rows.
     */
    private String summarysummary;
    private String articleFrom;
    private String articleAuthor;
    private String isRecommend;
    private String articleStatus;
    /**
     * The time ScienceAdapter formats and displays; createTime is a separate field that the
     * adapter does not use.
     */
    private String pubTime;
    private String collectSum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getSummarysummary() {
        return summarysummary;
    }

    public void setSummarysummary(String summarysummary) {
        this.summarysummary = summarysummary;
    }

    public String getArticleFrom() {
        return articleFrom;
    }

    public void setArticleFrom(String articleFrom) {
        this.articleFrom = articleFrom;
    }

    public String getArticleAuthor() {
        return articleAuthor;
    }

    public void setArticleAuthor(String articleAuthor) {
        this.articleAuthor = articleAuthor;
    }

    public String getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(String isRecommend) {
        this.isRecommend = isRecommend;
    }

    public String getArticleStatus() {
        return articleStatus;
    }

    public void setArticleStatus(String articleStatus) {
        this.articleStatus = articleStatus;
    }

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public String getCollectSum() {
        return collectSum;
    }

    public void setCollectSum(String collectSum) {
        this.collectSum = collectSum;
    }
}
