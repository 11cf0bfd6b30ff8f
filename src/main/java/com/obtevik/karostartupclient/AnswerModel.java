/*
 * Holds one answer to a question: its text, the answering user's ID, name and photo URL, a
 * timestamp string, a clap count and the list of UIDs that clapped. The clap methods keep the
 * stored count and the list apart.
 */
package com.obtevik.karostartupclient;

import java.util.List;

public class AnswerModel {

    private String answerID;
    private String answer;
    private String userID;
    private String userName;
    private String photoURL;
    private String timestamp;
    private long claps;
    private String questionID;

    private List<String> clappers;

    public AnswerModel(String answerID, String answer, String userID, String userName, String photoURL, String questionID, String timestamp, long claps, List<String> clappers) {
        this.answerID = answerID;
        this.answer = answer;
        this.userID = userID;
        this.userName = userName;
        this.photoURL = photoURL;
        this.timestamp = timestamp;
        this.questionID = questionID;
        this.claps = claps;
        this.clappers = clappers;
    }

    /**
     * Leaves clappers null, so getClaps, hasClapped, addClapper and removeClapper throw
     * NullPointerException until setClappers is called.
     */
    public AnswerModel() {

    }

    public String getAnswerID() {
        return answerID;
    }

    public void setAnswerID(String answerID) {
        this.answerID = answerID;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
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

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getQuestionID() {
        return questionID;
    }

    public void setQuestionID(String questionID) {
        this.questionID = questionID;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Counts the entries in the clappers list, not the claps field; setClaps, clap and undoClap
     * change only that field.
     */
    public long getClaps() {
        return clappers.size();
    }

    public void setClaps(long claps) {
        this.claps = claps;
    }

    public void clap(){
        this.claps = this.claps+1;
    }

    public void undoClap(){
        this.claps = this.claps-1;
    }

    public List<String> getClappers() {
        return clappers;
    }

    public void setClappers(List<String> clappers) {
        this.clappers = clappers;
    }

    /**
     * Matches by String.equals on the user's UID.
     */
    public boolean hasClapped(String userUID){
        return clappers.contains(userUID);
    }

    public void addClapper(String userUID){
        clappers.add(userUID);
    }

    /**
     * Removes only the first match and does nothing if the UID is absent.
     */
    public void removeClapper(String userUID){
        clappers.remove(userUID);
    }
}
