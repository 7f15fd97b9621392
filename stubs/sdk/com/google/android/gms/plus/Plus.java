// Stand-in for Google Play services (Google+ sign-in): hands back the person and account held in Plus.person / Plus.accountName.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

	/** The signed-in person and account name (a test may replace them; null: none known). */
	public static Person person = new Person("109876543210987654321", "Sam", "Taylor", "1988-07-15", 1);
	public static String accountName = "sam.taylor@example.com";

	public static final Object API = new Object();
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	public static final class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			return client.isConnected() ? person : null;
		}
	}

	public static final class Account {
		public String getAccountName(GoogleApiClient client) {
			return client.isConnected() ? accountName : null;
		}
	}

	private Plus() {
	}
}
