package com.telnero.DashCommand;

/**
 * Redeems a coupon for the logged-in account.
 */
public class AccountRedeemActivity extends PPE_Activity
{
}
