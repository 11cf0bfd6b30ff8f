/*
 * Holds one search hit as nine private strings, all set once by the constructor and never changed
 * afterwards, since the class has no setters. Callers read them back through the getters below.
 */
package com.obtevik.karostartupclient;

/**
 * One search hit, with the attributes that SearchActivity asks the "SearchItems" index for.
 */
public class SearchModel {
    private String itemTitle, itemType, postAuthor, postContent, postTags, questionDescription, itemID, imageURL, contentImageURL;

    /**
     * Every parameter is a String, so arguments in the wrong order still compile. Callers must
     * pass them in exactly the order the fields are declared.
     */
    public SearchModel(String itemTitle, String itemType, String postAuthor, String postContent, String postTags, String questionDescription, String itemID, String imageURL, String contentImageURL) {
        this.itemTitle = itemTitle;
        this.itemType = itemType;
        this.postAuthor = postAuthor;
        this.postContent = postContent;
        this.postTags = postTags;
        this.questionDescription = questionDescription;
        this.itemID = itemID;
        this.imageURL = imageURL;
        this.contentImageURL = contentImageURL;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getItemType() {
        return itemType;
    }

    public String getPostAuthor() {
        return postAuthor;
    }

    public String getPostTags() {
        return postTags;
    }

    public String getItemID() {
        return itemID;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getContentImageURL() {
        return contentImageURL;
    }
}
