/*
 * Article record with title, category, author, images, click count, publish time and content, all
 * kept as strings.
 */
package com.ps.zhiruan.domain;

public class QuestionBean {
    public String title;
    public String cat_id;
    public String description;
    public String keywords;
    public String author;
    public String bigimg;
    public String img;
    public String clicknum;
    public String pubtime;
    public String content;
    public String article_id;
}
