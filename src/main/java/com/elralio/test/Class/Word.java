/*
 * Records one asked word with the user's attempts, an attempt count, a date and an output string.
 * The count is set separately and is not kept in step with the attempt list.
 */
package com.elralio.test.Class;

import java.util.ArrayList;
import java.util.Date;

public class Word {

    private String output;
    private Integer attempt;
    private Date attemptWordDate;
    private ArrayList<String> userListAttempt;
    private String wordAsked;

    //getters & setters
    public String getOutput() { return output; }

    public void setOutput(String output) { this.output = output; }
    
    /**
     * Returns true both before the first attempt creates the list and when a list that was set is
     * empty.
     */
    public boolean isEmpty(){ return this.userListAttempt == null || this.userListAttempt.isEmpty(); }

    public String getWordAsked() { return wordAsked; }

    public void setWordAsked(String wordAsked) { this.wordAsked = wordAsked; }

    public ArrayList<String> getUserListAttempt() { return userListAttempt; }

    public void setUserListAttempt(ArrayList<String> userListAttempt) { this.userListAttempt = userListAttempt; }


    /**
     * Add a new attempt to the current word
     *
     */
    public void addNewAttempt(String newAttempt){
        // The list is created lazily, so a Word built by Gson or with no attempts yet may hold
        // null here.
        if (this.userListAttempt==null){
            this.userListAttempt = new ArrayList<>();
        }
        this.userListAttempt.add(newAttempt);
    }

    public Integer getAttempt() { return attempt;}

    public void setAttempt(Integer attempt) { this.attempt = attempt;}

    public Date getAttemptWordDate() { return attemptWordDate;}

    public void setAttemptWordDate(Date attemptWordDate) { this.attemptWordDate = attemptWordDate;}




}
