/*
 * Adds no members to UserSession and serves only as a distinct subtype.
 */
package com.elralio.test.Class;

public class UserPhonationSession extends UserSession {
}
