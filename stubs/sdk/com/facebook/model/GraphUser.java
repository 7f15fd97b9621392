// Stand-in for the Facebook SDK 3.x sign-in service: the Graph user, a map of its "/me" properties.
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

public class GraphUser {

	private final Map<String, Object> properties = new HashMap<String, Object>();

	/** birthday as Graph sends it, MM/dd/yyyy; gender as "male" or "female"; null leaves a property out. */
	public GraphUser(String id, String firstName, String lastName, String birthday, String gender, String email) {
		properties.put("id", id);
		properties.put("first_name", firstName);
		properties.put("last_name", lastName);
		properties.put("birthday", birthday);
		properties.put("gender", gender);
		properties.put("email", email);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public String getId() {
		return (String) properties.get("id");
	}

	public String getFirstName() {
		return (String) properties.get("first_name");
	}

	public String getLastName() {
		return (String) properties.get("last_name");
	}

	public String getBirthday() {
		return (String) properties.get("birthday");
	}
}
