/*
 * Holds a question with its author, text, timestamp, clap and reply data, and an optional poll.
 * The poll keeps its options as a list and its voters as a map from each option's index, written
 * as a decimal string such as "0", to the user IDs who chose it. getMyVote, getVoteCountForAll and
 * totalVotes walk indexes 0 to pollOptions.size() - 1 through that map, and addVote appends to one
 * entry.
 */
package com.obtevik.karostartupclient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionModel {

    private String QuestionID;
    private String QuestionText;
    private String QuestionDescription;
    private String UserUID;
    private String Username;
    private String UserPhotoURL;
    private String Timestamp;
    private Boolean containsImage;
    private Boolean containsPoll;
    private int ClapsCount;
    private int RepliesCount;
    private List<String> Clappers;
    private List<String> pollOptions;
    /**
     * Every key from "0" up to the option count minus one must be present with a non-null list, or
     * the poll methods below throw NullPointerException.
     */
    private Map<String, ArrayList<String>> pollVoters;

    /**
     * The lists and the map are stored as given, not copied, and the raw Map is accepted
     * unchecked.
     */
    public QuestionModel(String questionID, String questionText, String questionDescription, String userUID, String username, String userPhotoURL, String timestamp,
                         Boolean containsImage, Boolean containsPoll, int clapsCount, int repliesCount, List<String> clappers, List<String> pollOptions, Map pollVoters) {
        QuestionID = questionID;
        QuestionText = questionText;
        QuestionDescription=questionDescription;
        UserUID = userUID;
        Username = username;
        UserPhotoURL = userPhotoURL;
        Timestamp = timestamp;
        this.containsImage = containsImage;
        this.containsPoll = containsPoll;
        ClapsCount = clapsCount;
        RepliesCount = repliesCount;
        Clappers = clappers;
        this.pollOptions = pollOptions;
        this.pollVoters=pollVoters;
    }

    public QuestionModel() {
    }

    public Boolean getContainsImage() {
        return containsImage;
    }

    public void setContainsImage(Boolean containsImage) {
        this.containsImage = containsImage;
    }

    public String getQuestionDescription() {
        return QuestionDescription;
    }

    public void setQuestionDescription(String questionDescription) {
        QuestionDescription = questionDescription;
    }

    public Boolean getContainsPoll() {
        return containsPoll;
    }

    public void setContainsPoll(Boolean containsPoll) {
        this.containsPoll = containsPoll;
    }

    public String getQuestionID() {
        return QuestionID;
    }

    public void setQuestionID(String questionID) {
        QuestionID = questionID;
    }

    public String getQuestionText() {
        return QuestionText;
    }

    public void setQuestionText(String questionText) {
        QuestionText = questionText;
    }

    public String getUserUID() {
        return UserUID;
    }

    public void setUserUID(String userUID) {
        UserUID = userUID;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getUserPhotoURL() {
        return UserPhotoURL;
    }

    public void setUserPhotoURL(String userPhotoURL) {
        UserPhotoURL = userPhotoURL;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String timestamp) {
        Timestamp = timestamp;
    }

    /**
     * Returns the size of Clappers, not the stored ClapsCount, so Clappers must be non-null.
     */
    public int getClapsCount() {
        return Clappers.size();
    }

    public void setClapsCount(int clapsCount) {
        ClapsCount = clapsCount;
    }

    public int getRepliesCount() {
        return RepliesCount;
    }

    public void setRepliesCount(int repliesCount) {
        RepliesCount = repliesCount;
    }

    public List<String> getClappers() {
        return Clappers;
    }

    public void setClappers(List<String> clappers) {
        Clappers = clappers;
    }

    /**
     * Also needs a non-null Clappers; matching uses equals.
     */
    public boolean isClapper(String clapper){
        return Clappers.contains(clapper);
    }

    public List<String> getPollOptions() {
        return pollOptions;
    }

    public void setPollOptions(List<String> pollOptions) {
        this.pollOptions = pollOptions;
    }

    public Map<String, ArrayList<String>> getPollVoters() {
        return pollVoters;
    }

    public void setPollVoters(Map<String, ArrayList<String>> pollVoters) {
        this.pollVoters = pollVoters;
    }


    /**
     * Returns the first option index whose voters include uid, or -1 if none do. With voters {"0":
     * [u1], "1": [u2]}, u2 gives 1 and u3 gives -1.
     */
    public int getMyVote(String uid){

        int size = getPollOptions().size();
        for(int vote=0; vote<size; vote++){
            if(pollVoters.get(Integer.toString(vote)).contains(uid))
                return vote;
        }
        return -1;
    }

    /**
     * Gives one count per option, in option order; for the same voters the result is [1, 1].
     */
    public List<Integer> getVoteCountForAll(){

        int size = getPollOptions().size();
        List<Integer> votesCount = new ArrayList<>();
        for (int vote = 0; vote < size; vote++) {
            int voteCount = pollVoters.get(Integer.toString(vote)).size();
            votesCount.add(voteCount);
        }
        return votesCount;
    }

    /**
     * Sums every option's voter count, so a uid listed under two options counts twice; the example
     * above totals 2.
     */
    public int totalVotes(){
        int total=0;
        int size = getPollOptions().size();
        for (int vote = 0 ; vote<size;vote++){
            total+=pollVoters.get(Integer.toString(vote)).size();
        }
        return total;
    }

    /**
     * vote is the map key, e.g. "1". uid is appended without checking whether it already appears
     * under this or another option, and a key missing from the map throws NullPointerException.
     */
    public void addVote(String uid, String vote){
        pollVoters.get(vote).add(uid);
    }

}
