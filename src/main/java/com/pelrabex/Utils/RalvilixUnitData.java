package com.pelrabex.Utils;

/**
 * A member token as the sign-in calls answer it (Token, Expires, ID, ApplicationID, MemberID, ResourceUUID).
 */
public class RalvilixUnitData {
	public String token, ExpiryTime, ID, ApplicationID, memberID, ResourceUUID;
}
