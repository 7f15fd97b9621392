package com.pelrabex.Ralvilix;

import static org.junit.Assert.assertFalse;

import com.pelrabex.AppTest;
import com.pelrabex.Ralvilix.MyCoffee.MyCoffee;
import com.pelrabex.Ralvilix.Rewards.SignIn_Rewards;

import org.junit.Test;

/** J1: the launcher routes a signed-out user to the sign-in hub and a signed-in one to the coffee card. */
public class StartTest extends AppTest {
	@Test
	public void signedOutUserLandsOnTheSignInHub() {
		SignIn_Rewards hub = follow(launch(HomeController.class), SignIn_Rewards.class);
		assertFalse(hub.getIntent().getBooleanExtra("isFromReg_1", true));
	}

	@Test
	public void signedInUserLandsOnTheCoffeeCard() throws Exception {
		signInDemo();
		follow(launch(HomeController.class), MyCoffee.class);
	}
}
