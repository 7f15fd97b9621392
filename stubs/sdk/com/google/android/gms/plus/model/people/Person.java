// Stand-in for Google Play services (Google+ sign-in): the profile of the signed-in person.
package com.google.android.gms.plus.model.people;

public class Person {

	public static class Name {
		private final String givenName, familyName;

		Name(String givenName, String familyName) {
			this.givenName = givenName;
			this.familyName = familyName;
		}

		public String getGivenName() {
			return givenName;
		}

		public String getFamilyName() {
			return familyName;
		}
	}

	private final String id, birthday;
	private final Name name;
	private final int gender;

	/** birthday as yyyy-MM-dd; gender 0 male, 1 female, 2 other. */
	public Person(String id, String givenName, String familyName, String birthday, int gender) {
		this.id = id;
		this.name = new Name(givenName, familyName);
		this.birthday = birthday;
		this.gender = gender;
	}

	public String getId() {
		return id;
	}

	public Name getName() {
		return name;
	}

	public String getBirthday() {
		return birthday;
	}

	public int getGender() {
		return gender;
	}
}
