/*
 * Holds one post's text, dates, links, tags, source, optional video id and bitmap, with each field
 * read and changed through its getter and setter. It is Serializable so PostsAdapter can pass it
 * in an Intent to PostView.
 */
package com.obtevik.karostartupclient;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class PostsModel implements Serializable {

    private String postAuthor;
    /**
     * Plain-text body. PostsAdapter.filter searches it along with title and excerpt, while the
     * HTML form below is not searched.
     */
    private String postContent;
    private String postContentHTML;
    private String postDate;
    /**
     * PostsAdapter shows this string on the card; postDate is kept separately and is not shown
     * there.
     */
    private String postDateToDisplay;
    private String postExcerpt;
    private String postExternalLink;
    private String postExternalLinkText;
    /**
     * PostsAdapter uses this as the Storage object name under Posts/ and sends it to PostView as
     * the postId extra.
     */
    private String postId;
    /**
     * Stored by reference in both the constructor and the setter, so later changes to the caller's
     * list show up here.
     */
    private ArrayList<String> postTags;
    private String postTitle;
    private String postFrom;
    private String postVideoId;

    /**
     * PostsAdapter.setImage fills this. android.graphics.Bitmap does not implement Serializable,
     * so serializing a PostsModel works only while this field is null.
     */
    private Bitmap postBitmap;

    /**
     * Leaves every field null.
     */
    public PostsModel() {
    }

    /**
     * Sets every field except postVideoId and postBitmap, which stay null until their setters run.
     */
    public PostsModel(String postAuthor, String postContent, String postContentHTML, String postDate, String postDateToDisplay, String postExcerpt, String postExternalLink, String postExternalLinkText, String postId, ArrayList<String> postTags, String postTitle, String postFrom) {
        this.postAuthor = postAuthor;
        this.postContent = postContent;
        this.postContentHTML = postContentHTML;
        this.postDate = postDate;
        this.postDateToDisplay = postDateToDisplay;
        this.postExcerpt = postExcerpt;
        this.postExternalLink = postExternalLink;
        this.postExternalLinkText = postExternalLinkText;
        this.postId = postId;
        this.postTags = postTags;
        this.postTitle = postTitle;
        this.postFrom = postFrom;
    }

    public String getPostAuthor() {
        return postAuthor;
    }

    public void setPostAuthor(String postAuthor) {
        this.postAuthor = postAuthor;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public String getPostDate() {
        return postDate;
    }

    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }

    public String getPostDateToDisplay() {
        return postDateToDisplay;
    }

    public String getPostContentHTML() {
        return postContentHTML;
    }

    public void setPostContentHTML(String postContentHTML) {
        this.postContentHTML = postContentHTML;
    }

    public void setPostDateToDisplay(String postDateToDisplay) {
        this.postDateToDisplay = postDateToDisplay;
    }

    public String getPostExcerpt() {
        return postExcerpt;
    }

    public void setPostExcerpt(String postExcerpt) {
        this.postExcerpt = postExcerpt;
    }

    public String getPostExternalLink() {
        return postExternalLink;
    }

    public void setPostExternalLink(String postExternalLink) {
        this.postExternalLink = postExternalLink;
    }

    public String getPostExternalLinkText() {
        return postExternalLinkText;
    }

    public void setPostExternalLinkText(String postExternalLinkText) {
        this.postExternalLinkText = postExternalLinkText;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public ArrayList<String> getPostTags() {
        return postTags;
    }

    public void setPostTags(ArrayList<String> postTags) {
        this.postTags = postTags;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public Bitmap getPostBitmap() {
        return postBitmap;
    }

    public void setPostBitmap(Bitmap postBitmap) {
        this.postBitmap = postBitmap;
    }

    public String getPostFrom() {
        return postFrom;
    }

    public void setPostFrom(String postFrom) {
        this.postFrom = postFrom;
    }

    public String getPostVideoId() {
        return postVideoId;
    }

    public void setPostVideoId(String postVideoId) {
        this.postVideoId = postVideoId;
    }
}
