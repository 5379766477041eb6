package com.telnero.DashCommand;

/**
 * Lists the features the store app sells.
 */
public class AccountPurchaseWelneRelActivity extends PPE_Activity
{
	public void ReceivedPurchasableFeatures()
	{
	}

	public void ReceivedValidateResponse()
	{
	}
}
