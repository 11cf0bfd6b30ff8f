/*
 * Holds one question post: its id, title text, topic, author id, name and photo, timestamp string,
 * upvote count and reshare details, plus a list of answers. The full constructor starts the answer
 * list empty; the no-arg constructor leaves every field at its default, so answers is null until
 * setAnswers is called and addAnswer must not be used before then.
 */
package com.obtevik.karostartupclient;

import java.util.ArrayList;
import java.util.List;

public class PostModel {

    private String questionID;
    private String question;
    private String topic;
    private String userID;
    private String photoURL;
    private String userName;
    private String timestamp;
    private long upvotes;
    private boolean isReshared;
    private String resharerID;
    private String resharerName;
    private String resharerPhotoURL;

    private List<AnswerModel> answers;

    public PostModel(String questionID, String questionTitle,String topic, String userID, String userName, String photoURL,  String timestamp, long upvotes, boolean isReshared, String resharerID, String resharerName, String resharerPhotoURL) {
        this.questionID = questionID;
        // The questionTitle argument is stored in the question field, which getQuestion returns.
        this.question = questionTitle;
        this.topic = topic;
        this.userID = userID;
        this.userName = userName;
        this.photoURL = photoURL;
        this.timestamp = timestamp;
        this.upvotes = upvotes;
        // Every post built through this constructor starts with an empty, mutable answer list.
        answers = new ArrayList<>();

        this.isReshared = isReshared;
        this.resharerID = resharerID;
        this.resharerName = resharerName;
        this.resharerPhotoURL = resharerPhotoURL;
    }

    /**
     * Leaves all strings and answers null, upvotes 0 and isReshared false.
     */
    public PostModel() {
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public List<AnswerModel> getAnswers() {
        return answers;
    }

    public void addAnswer(AnswerModel answer) {
        // Appends to whatever list answers refers to, including one passed to setAnswers, so the
        // caller who passed it sees the addition.
        answers.add(answer);
    }

    public String getQuestionID() {
        return questionID;
    }

    public void setQuestionID(String questionID) {
        this.questionID = questionID;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public long getUpvotes() {
        return upvotes;
    }

    public void setUpvotes(long upvotes) {
        this.upvotes = upvotes;
    }

    public void upvote() {
        // Changes the local count by exactly one; nothing here limits it or writes it anywhere
        // else.
        this.upvotes += 1;
    }

    public void undoUpvote() {
        // Not bounded at zero, e.g. from 0 it gives -1.
        this.upvotes -= 1;
    }

    public void setAnswers(List<AnswerModel> answersModels){
        // Keeps the given list itself, not a copy, and accepts null.
        answers = answersModels;
    }

    public boolean isReshared() {
        return isReshared;
    }

    public void setReshared(boolean isReshared) {
        this.isReshared = isReshared;
    }

    public String getResharerID() {
        return resharerID;
    }

    public void setResharerID(String resharerID) {
        this.resharerID = resharerID;
    }

    public String getResharerName() {
        return resharerName;
    }

    public void setResharerName(String resharerName) {
        this.resharerName = resharerName;
    }

    public String getResharerPhotoURL() {
        return resharerPhotoURL;
    }

    public void setResharerPhotoURL(String resharerPhotoURL) {
        this.resharerPhotoURL = resharerPhotoURL;
    }
}
