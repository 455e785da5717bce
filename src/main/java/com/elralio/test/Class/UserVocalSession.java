package com.elralio.test.Class;

import java.util.ArrayList;

public class UserVocalSession extends UserSession {

    private Double mark;
    private final ArrayList<Word> userPerf =new ArrayList<>();

    /**
     * Get mark.
     *
     * @return null if the mark is not calculated.
     */
    public Double getMark() {
        return mark;
    }

    /**
     * Set mark.
     *
     * @param mark mark of this session
     */
    public void setMark(Double mark) {
        this.mark = mark;
    }

    /**
     * Get the words of this session.
     */
    public ArrayList<Word> getUserPerf() {
        return userPerf;
    }


    /**
     * Add a new word to this session and his user attempt.
     */
    public void addWordToUserSession(Word w) {
        if (w != null) {
            this.userPerf.add(w);
        }
    }

    public boolean isEmpty(){
        return this.userPerf.isEmpty();
    }
}
