/*
 * Stand-in for the adapter SDK's error (see Automatic).
 */
package com.automatic.android.sdk;

public class SdkError
{
	private final String m_message;

	SdkError(String message)
	{
		m_message = message;
	}

	@Override
	public String toString()
	{
		return m_message;
	}
}
