/*
 * Adds two double fields to UserSession, settable but with no getters here.
 */
package com.elralio.test.Class;

public class UserTremorSession extends UserSession {
    private double Q1,Q2;

    public void setQ1(double q1){
        Q1=q1;
    }
    public void setQ2(double q2){
        Q2=q2;
    }
}
