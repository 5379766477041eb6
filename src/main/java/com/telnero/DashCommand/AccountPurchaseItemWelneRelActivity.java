package com.telnero.DashCommand;

/**
 * Buys one feature through the store app.
 */
public class AccountPurchaseItemWelneRelActivity extends PPE_Activity
{
	public void onPurchaseValidated()
	{
	}
}
