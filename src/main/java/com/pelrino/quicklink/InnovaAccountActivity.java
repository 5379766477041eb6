/*
 * Drives the account screens for the shared InnovaAccountClient by swapping among four layouts
 * chosen by page index, with the start layout picked by whether a username is stored. Clicks
 * either move between pages or call the client's login, createAccount or logout. The client's
 * answers come back through the two delegate methods on the main thread. This activity is the
 * client's delegate and display activity only while resumed, so answers that arrive while it is
 * paused are not handled here. The email and password typed for a new account are kept, so a
 * successful creation can log in with them.
 */
package com.pelrino.quicklink;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnero.DashCommand.MainActivity;
import com.telnero.DashCommand.PPE_Activity;
import com.telnero.DashCommand.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The label-2 account: log in, create an account or reach the password recovery page while
 * logged out; see who is logged in and log out otherwise. A login goes on to the screen the user
 * was heading for.
 */
public class InnovaAccountActivity extends PPE_Activity implements View.OnClickListener, InnovaAccountClient.InnovaAccountClientDelegate
{
	private static final int PAGE_START = 0;
	private static final int PAGE_LOGIN = 1;
	private static final int PAGE_CREATE = 2;
	private static final int PAGE_FORGOT = 3;
	/**
	 * Index into the layouts array built in showPage, so the page constants 0 to 3 must stay in
	 * the same order as that array.
	 */
	private int m_page = PAGE_START;
	private String m_email;
	private String m_password;

	@Override
	public void onResume()
	{
		super.onResume();
		// Set on every resume and cleared on pause, so only the screen in front receives the
		// client's answers and its failure dialogs.
		InnovaAccountClient.sharedInstance().setDelegate(this);
		InnovaAccountClient.sharedInstance().setDisplayActivity(this);
		showPage(m_page);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		InnovaAccountClient.sharedInstance().setDelegate(null);
		InnovaAccountClient.sharedInstance().setDisplayActivity(null);
	}

	@Override
	public void onBackPressed()
	{
		if (m_page != PAGE_START)
			showPage(PAGE_START);
		else
			super.onBackPressed();
	}

	private void showPage(int page)
	{
		m_page = page;
		String username = InnovaAccountClient.sharedInstance().getUsername();
		// The start page has two layouts: an empty username selects the logged-out one, and any
		// other username selects the logged-in one.
		int[] layouts = { username.equals("") ? R.layout.innova_account_logged_out : R.layout.innova_account_logged_in, R.layout.innova_account_login, R.layout.innova_account_create, R.layout.innova_forgot_password };
		setContentView(layouts[page]);
		// Each layout holds only some of these buttons, so ids that the current layout lacks are
		// skipped.
		for (int id : new int[] { R.id.button_login, R.id.button_create, R.id.button_forgot_password, R.id.button_submit, R.id.button_logout })
		{
			if (findViewById(id) != null)
				findViewById(id).setOnClickListener(this);
		}
		if (findViewById(R.id.text_username) != null)
			((TextView)findViewById(R.id.text_username)).setText(getString(R.string.innova_logged_in_as, username));
	}

	private String text(int id)
	{
		return ((EditText)findViewById(id)).getText().toString().trim();
	}

	public void onClick(View v)
	{
		int id = v.getId();
		// Login and create switch pages only from the start page. On the login or create page the
		// same ids fall through to the last branch, which reads the fields and sends the request.
		if (m_page == PAGE_START && id == R.id.button_login)
			showPage(PAGE_LOGIN);
		else if (m_page == PAGE_START && id == R.id.button_create)
			showPage(PAGE_CREATE);
		else if (id == R.id.button_forgot_password)
			showPage(PAGE_FORGOT);
		else if (id == R.id.button_logout)
		{
			InnovaAccountClient.sharedInstance().logout();
			showPage(PAGE_START);
		}
		else if (id == R.id.button_submit)
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("innovaServerBaseUrl", "https://api.vendor-two.example/") + "forgot-password")));
		else
		{
			m_email = text(R.id.edittext_email);
			m_password = text(R.id.edittext_password);
			// Both values are trimmed first, so a field holding only spaces counts as empty and no
			// request is sent.
			if (m_email.equals("") || m_password.equals(""))
				new AlertDialog.Builder(this).setMessage(R.string.innova_error_email_password_empty).setPositiveButton(R.string.ok, null).show();
			else if (m_page == PAGE_LOGIN)
				InnovaAccountClient.sharedInstance().login(m_email, m_password);
			else
				InnovaAccountClient.sharedInstance().createAccount(m_email, m_password, text(R.id.edittext_firstname), text(R.id.edittext_lastname), text(R.id.edittext_zip));
		}
	}

	/** A new account logs in at once; a login goes on to where the user was heading. */
	public void innovaServerDidRespond(int function, int status, JSONObject jsonResponseObject, JSONArray jsonResponseArray)
	{
		// Failures need nothing here, because the client has already shown any server message over
		// this activity before calling the delegate.
		if (status < 200 || status >= 300)
			return;
		if (function == InnovaAccountClient.FUNCTION_CREATE_ACCOUNT)
			InnovaAccountClient.sharedInstance().login(m_email, m_password);
		else if (function == InnovaAccountClient.FUNCTION_LOGIN)
		{
			// The screen finishes before checkDestinationView runs, so the bridge picks the next
			// screen while this one is already closing.
			finish();
			MainActivity.globalMainActivity.getInnovaAppBridge().checkDestinationView();
		}
	}

	public void innovaServerDidError(int function)
	{
		new AlertDialog.Builder(this).setMessage("The server could not be reached. Please try again.").setPositiveButton(R.string.ok, null).show();
	}
}
