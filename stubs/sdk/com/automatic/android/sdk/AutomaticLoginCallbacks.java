/*
 * Stand-in for the adapter SDK's login callbacks (see Automatic).
 */
package com.automatic.android.sdk;

public interface AutomaticLoginCallbacks
{
	void onLoginSuccess();

	void onLoginFailure(SdkError sdkError);
}
