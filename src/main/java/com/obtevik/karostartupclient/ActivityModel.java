/*
 * Holds one entry from a user's activity: the question it refers to, the activity's ID and display
 * name, and a timestamp kept as a string, each with a plain getter and setter.
 */
package com.obtevik.karostartupclient;

public class ActivityModel {
    private String QuestionID;
    private String ActivityID;
    private String ActivityName;
    private String Timestamp;

    /**
     * The arguments come in the order question ID, activity name, activity ID and timestamp, so
     * callers pass the name before the ID.
     */
    public ActivityModel(String questionID, String activityName, String activityID, String timestamp) {
        QuestionID = questionID;
        ActivityID = activityID;
        ActivityName = activityName;
        Timestamp = timestamp;
    }

    public String getQuestionID() {
        return QuestionID;
    }

    public void setQuestionID(String questionID) {
        QuestionID = questionID;
    }

    public String getActivityName() {
        return ActivityName;
    }

    public void setActivityName(String activityName) {
        this.ActivityName = activityName;
    }

    public String getActivityID() {
        return ActivityID;
    }

    public void setActivityID(String activityID) {
        ActivityID = activityID;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String timestamp) {
        Timestamp = timestamp;
    }

}
