/*
 * Mutable bean for one news_data row: title, content, publish time, related commodity and
 * sentiment label, with source and creation time. No field is validated here, and sentiment and
 * relatedCommodity are plain strings.
 */
package com.example.crawler.model;

import java.util.Date;

/**
 * 资讯数据（对应 news_data 表）
 */
public class NewsData {
    private Long id;
    private String title;
    /**
     * Content is not part of toString, so long article bodies stay out of log lines.
     */
    private String content;
    private Date publishTime;
    private String relatedCommodity;
    /**
     * Stored as a plain string label; CrawlTest queries rows by this label through
     * countBySentiment.
     */
    private String sentiment;
    private Date createTime;
    private String source;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public Date getPublishTime() { return publishTime; }
    public void setPublishTime(Date publishTime) { this.publishTime = publishTime; }
    public String getRelatedCommodity() { return relatedCommodity; }
    public void setRelatedCommodity(String relatedCommodity) { this.relatedCommodity = relatedCommodity; }
    public String getSentiment() { return sentiment; }
    public void setSentiment(String sentiment) { this.sentiment = sentiment; }
    public Date getCreateTime() { return createTime; }
    public void setCreateTime(Date createTime) { this.createTime = createTime; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }

    @Override
    public String toString() {
        return "NewsData{title=" + title + ", publishTime=" + publishTime + ", sentiment=" + sentiment
                + ", source=" + source + "}";
    }
}
