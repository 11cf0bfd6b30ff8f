/*
 * Data holder for one comment. It has a no-argument constructor and getter/setter pairs so that
 * Firestore can convert it to and from documents, as PostView does when it lists and posts
 * comments. The clapper list starts empty, so a newly built comment has zero claps.
 */
package com.obtevik.karostartupclient;

import java.util.ArrayList;

/**
 * A comment on a post, stored at Posts/{postId}/Comments/{commentId}. The clappers list holds the
 * ids of the users who clapped, so the claps count is its size.
 */
public class CommentsModel {
    private String commentId, postId, userId, userName, userComment, timestamp;
    /**
     * Initialised here so that getClaps and hasClapped work on a comment that has just been built.
     * setClappers replaces the list outright.
     */
    private ArrayList<String> clappers = new ArrayList<>();

    public CommentsModel() {
    }

    public CommentsModel(String commentId, String postId, String userId, String userName, String userComment, String timestamp) {
        this.commentId = commentId;
        this.postId = postId;
        this.userId = userId;
        this.userName = userName;
        this.userComment = userComment;
        this.timestamp = timestamp;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserComment() {
        return userComment;
    }

    public void setUserComment(String userComment) {
        this.userComment = userComment;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public ArrayList<String> getClappers() {
        return clappers;
    }

    public void setClappers(ArrayList<String> clappers) {
        this.clappers = clappers;
    }

    /**
     * The count is derived rather than stored. For example, clappers ["a","b","c"] give 3.
     */
    public long getClaps() {
        return clappers.size();
    }

    public boolean hasClapped(String userId) {
        return clappers.contains(userId);
    }

    /**
     * Adding an id that is already present does nothing, so each user counts once and getClaps
     * cannot be inflated by repeated claps.
     */
    public void addClapper(String userId) {
        if (!clappers.contains(userId)) {
            clappers.add(userId);
        }
    }

    /**
     * Removes by value, so an absent id leaves the list unchanged. Because addClapper keeps ids
     * unique, one removal is enough.
     */
    public void removeClapper(String userId) {
        clappers.remove(userId);
    }
}
