/*
 * Holds the values common to every kind of session; the stored JSON checked by the tests uses the
 * field names state, hashUser, date and fileName as keys, so renaming a field changes what is
 * written.
 */
package com.elralio.test.Class;

import java.util.Date;

/**
 * Common data of a phonation, tremor or vocal session, serialized with Gson
 */
public class UserSession {

    private Date date;
    private int state;
    private String hashUser;
    private int status;
    private String fileName;

    public Date getDate() { return date; }

    public void setDate(Date date) { this.date = date; }

    public int getState() { return state; }

    public void setState(int state) { this.state = state; }

    public String getHashUser() { return hashUser; }

    public void setHashUser(String hashUser) { this.hashUser = hashUser; }

    public int getStatus() { return status; }

    public void setFileName(String fileName) { this.fileName = fileName; }
}
