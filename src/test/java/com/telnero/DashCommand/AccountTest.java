/*
 * Drives the account screens end to end under Robolectric while the app talks to AccountServer, a
 * test server whose static maps hold accounts, devices and the requests it received. Tests seed
 * the server directly, open screens through Host, type into fields and click. After each step they
 * pump or wait until the expected activity or dialog shows. AccountServer fields and
 * MainActivity.s_accountCallApi are static, so their state carries across the steps and relaunches
 * of a test. closeApp restores reachability and closes the host after each test.
 */
package com.telnero.DashCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Native graphics mode has views draw with real graphics under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest
{
	/**
	 * Set by openAccount or directly by a test, and closed after each test.
	 */
	private Host m_host;

	@After
	public void closeApp()
	{
		// Undoes the unreachable server set by reconnectAfterTheServerWasOutOfReach, so a failing
		// test does not leave it off for the next one.
		AccountServer.s_reachable = true;
		// Null when a test failed before the app was launched.
		if (m_host != null)
			m_host.close();
	}

	private static void serverAccount(String username, String password)
	{
		Map<String, String> request = new HashMap<String, String>();
		request.put("username", username);
		request.put("password", password);
		request.put("email", username + "@mail.example");
		AccountServer.handle("createaccount", request);
	}

	private static void serverDevice(String username, String uuid)
	{
		// Appends a device of id, uuid and display name directly to the server account. Ids come
		// from a counter shared across calls. Throws if the account was not created first.
		AccountServer.s_accounts.get(username).devices.add(new String[] { String.valueOf(AccountServer.s_nextDeviceId++), uuid, "Tablet " + uuid });
	}

	private AccountActivity openAccount()
	{
		// Every test that starts here pays for a full launch to the main menu.
		m_host = Host.launchToMainMenu();
		m_host.tapMenu(11);
		return m_host.waitForActivity(AccountActivity.class);
	}

	private void type(Activity activity, int id, String text)
	{
		((EditText)activity.findViewById(id)).setText(text);
	}

	private void click(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
		// Pumping runs the work the click queued, so the next step can find the screen or dialog
		// it opened.
		m_host.pump();
	}

	private static String message(AlertDialog dialog)
	{
		// String.valueOf turns a missing message into the text null, so comparing it never throws.
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Waits for a dialog with that message and presses its first button. */
	private void acknowledge(String text)
	{
		// A one-slot array lets the lambda pass the dialog out, since a lambda may capture only
		// effectively final locals.
		AlertDialog[] found = new AlertDialog[1];
		m_host.waitFor(() ->
		{
			for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
			{
				// Only dialogs still showing count, so an earlier dismissed dialog with the same
				// text is skipped; the last match wins.
				if (dialog.isShowing() && dialog instanceof AlertDialog && message((AlertDialog)dialog).equals(text))
					found[0] = (AlertDialog)dialog;
			}
			return found[0] != null;
		});
		m_host.click(found[0], DialogInterface.BUTTON_POSITIVE);
	}

	private void logIn(AccountActivity account, String username, String password)
	{
		// Opens the login screen from the account screen; after the login click, nothing waits for
		// a result, so callers wait for what they expect next.
		click(account, R.id.footer_button1);
		AccountLoginActivity login = m_host.waitForActivity(AccountLoginActivity.class);
		type(login, R.id.edittext_username, username);
		type(login, R.id.edittext_password, password);
		click(login, R.id.button_login);
	}

	private ListView accountRows()
	{
		ListView rows = (ListView)m_host.waitForActivity(AccountActivity.class).findViewById(R.id.list);
		// More than three rows means the account screen has filled its list; row 1 is the
		// logged-in status row that several tests read or long-press.
		m_host.waitFor(() -> rows != null && rows.getAdapter() != null && rows.getAdapter().getCount() > 3);
		return rows;
	}

	@Test
	public void createAnAccountAndAddThisDevice()
	{
		AccountActivity account = openAccount();
		click(account, R.id.footer_button2);
		AccountCreateActivity create = m_host.waitForActivity(AccountCreateActivity.class);
		type(create, R.id.edittext_email, "sam@mail.example");
		type(create, R.id.edittext_username, "sam");
		type(create, R.id.edittext_password, "secret");
		type(create, R.id.edittext_verify_password, "secret");
		type(create, R.id.edittext_name, "Sam Driver");
		click(create, R.id.button_create_account);
		// The dialogs must be confirmed in this order: first the creation notice, then the offer
		// to add this device, which leads to the add-device screen.
		m_host.click(m_host.waitForDialog("Account Created!"), DialogInterface.BUTTON_POSITIVE);
		m_host.click(m_host.waitForDialog("Add device"), DialogInterface.BUTTON_POSITIVE);
		AccountAddDeviceActivity add = m_host.waitForActivity(AccountAddDeviceActivity.class);
		click(add, R.id.button_add_device);
		m_host.waitForActivity(AccountActivity.class);
		assertEquals("Sam Driver", AccountServer.s_accounts.get("sam").details.get("name"));
		// The device the app registered carries, as its second field, the value engine call 70
		// returns.
		assertEquals(MainActivity.JniCall(70, null), AccountServer.s_accounts.get("sam").devices.get(0)[1]);
		assertEquals("Logged in as: sam", ((PListItem)accountRows().getAdapter().getItem(1)).labelText);
	}

	@Test
	public void createRefusesMismatchedPasswordsAndABadEmail()
	{
		AccountActivity account = openAccount();
		click(account, R.id.footer_button2);
		AccountCreateActivity create = m_host.waitForActivity(AccountCreateActivity.class);
		type(create, R.id.edittext_username, "sam");
		type(create, R.id.edittext_password, "secret");
		// The verify password differs by one letter, so the first refusal is the mismatch; the
		// final assert shows that neither refusal reached the server.
		type(create, R.id.edittext_verify_password, "secrets");
		type(create, R.id.edittext_email, "sam@mail.example");
		click(create, R.id.button_create_account);
		acknowledge("The passwords do not match.");
		type(create, R.id.edittext_verify_password, "secret");
		// With the passwords now equal, an empty email triggers the format refusal.
		type(create, R.id.edittext_email, "");
		click(create, R.id.button_create_account);
		acknowledge("The email is not formatted correctly.");
		assertTrue(AccountServer.s_accounts.isEmpty());
	}

	@Test
	public void logInAndLogInSilentlyAtTheNextStart()
	{
		AccountActivity account = openAccount();
		serverAccount("sam", "secret");
		AccountServer.s_accounts.get("sam").details.put("optin", "");
		// This device is registered up front, so login does not offer to add it, unlike in
		// manageDevicesListRemoveAndMakeRoom.
		serverDevice("sam", (String)MainActivity.JniCall(70, null));
		logIn(account, "sam", "secret");
		// Waits for both the login and the device list before closing, so the relaunch starts from
		// a completed login.
		m_host.waitFor(() -> MainActivity.s_accountCallApi.getIsLoggedIn() && MainActivity.s_accountCallApi.getDeviceCount() == 1);
		m_host.close();

		// Clearing the log makes index 0 the first request of the relaunched app, which must carry
		// isauto 1.
		AccountServer.s_requests.clear();
		m_host.relaunch();
		m_host.waitFor(() -> MainActivity.s_accountCallApi.getIsLoggedIn());
		assertEquals("1", AccountServer.s_requests.get(0).get("isauto"));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage()
	{
		AccountActivity account = openAccount();
		serverAccount("sam", "secret");
		logIn(account, "sam", "guess");
		acknowledge("The username or password is incorrect.");
		assertFalse(MainActivity.s_accountCallApi.getIsLoggedIn());
	}

	@Test
	public void cancellingTheBusyIndicatorAbortsTheRequest()
	{
		AccountActivity account = openAccount();
		serverAccount("sam", "secret");
		// A latch with count 1 holds the server's reply until countDown, which keeps the busy
		// dialog up long enough to cancel it.
		AccountServer.s_hold = new CountDownLatch(1);
		logIn(account, "sam", "secret");
		ShadowDialog.getLatestDialog().cancel();
		m_host.pump();
		AccountServer.s_hold.countDown();
		// After the reply is released, the host runs for a while, giving a late response time to
		// log in if the cancel had not stopped it.
		m_host.run(300);
		assertFalse(MainActivity.s_accountCallApi.getIsLoggedIn());
	}

	@Test
	public void reconnectAfterTheServerWasOutOfReach()
	{
		m_host = Host.launchToMainMenu();
		serverAccount("sam", "secret");
		serverDevice("sam", (String)MainActivity.JniCall(70, null));
		// These engine calls receive the username and then the password before the app closes, so
		// the relaunch tries to log in on its own.
		MainActivity.JniCall(60, new Object[] { "sam" });
		MainActivity.JniCall(61, new Object[] { "secret" });
		m_host.close();
		AccountServer.s_reachable = false;
		m_host.relaunch();
		// Waits until the server has refused at least one request, showing the automatic login was
		// tried while unreachable.
		m_host.waitFor(() -> AccountServer.s_refused > 0);
		AccountServer.s_reachable = true;
		// Reachability is back, yet the login still has to be retried through the reconnect
		// button.
		m_host.run(200);
		m_host.tapMenu(11);
		click(m_host.waitForActivity(AccountActivity.class), R.id.button_reconnect);
		m_host.waitFor(() -> MainActivity.s_accountCallApi.getIsLoggedIn());
	}

	@Test
	public void logOutWithALongPress()
	{
		AccountActivity account = openAccount();
		serverAccount("sam", "secret");
		serverDevice("sam", (String)MainActivity.JniCall(70, null));
		logIn(account, "sam", "secret");
		ListView rows = accountRows();
		// Calls the long-click listener directly for row 1 with no view; the negative button of
		// the warning then performs the logout.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
		m_host.click(m_host.waitForDialog("WARNING!"), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(MainActivity.s_accountCallApi.getIsLoggedIn());
		// After logout, engine call 63 returns an empty string.
		assertEquals("", MainActivity.JniCall(63, null));
	}

	@Test
	public void manageDevicesListRemoveAndMakeRoom()
	{
		AccountActivity account = openAccount();
		serverAccount("sam", "secret");
		// Two other devices fill the account, so adding this one must first remove one, as the
		// message that follows states.
		serverDevice("sam", "other-1");
		serverDevice("sam", "other-2");
		logIn(account, "sam", "secret");
		m_host.click(m_host.waitForDialog("Add device"), DialogInterface.BUTTON_POSITIVE);
		click(m_host.waitForActivity(AccountAddDeviceActivity.class), R.id.button_add_device);
		acknowledge("Your account already has 2 devices. Remove one to add this device.");
		AlertDialog full = m_host.waitForDialog("Select a device to remove");
		// Picks the first seeded device by its display name, which serverDevice builds as Tablet
		// plus the uuid.
		m_host.pickRow(Host.find(full.getWindow().getDecorView(), ListView.class), "Tablet other-1");
		m_host.click(full, DialogInterface.BUTTON_POSITIVE);
		m_host.waitForActivity(AccountActivity.class);

		m_host.pickRow(accountRows(), "Manage account");
		m_host.pickRow((ListView)m_host.waitForActivity(AccountManageActivity.class).findViewById(R.id.list), "Manage Devices");
		ListView devices = (ListView)m_host.waitForActivity(AccountDevicesActivity.class).findViewById(R.id.list);
		// Two devices remain, the other seeded one and this one; this one is at position 1.
		m_host.waitFor(() -> devices.getAdapter().getCount() == 2);
		PListItem mine = (PListItem)devices.getAdapter().getItem(1);
		assertEquals("This is your device.", mine.label2Text);

		// The context menu for the first row appears as a list dialog, and its first entry removes
		// that device.
		devices.showContextMenuForChild(devices.getChildAt(0));
		m_host.pump();
		m_host.pickRow(((AlertDialog)ShadowDialog.getLatestDialog()).getListView(), 0);
		m_host.waitFor(() -> devices.getAdapter().getCount() == 1);
		// The removal reaches the server, which keeps only this device.
		assertEquals(1, AccountServer.s_accounts.get("sam").devices.size());
	}

	/**
	 * Shared setup that logs in with this device already registered, then goes through Manage
	 * account to the edit screen.
	 */
	private AccountEditDetailsActivity openDetails()
	{
		AccountActivity account = openAccount();
		serverAccount("sam", "secret");
		serverDevice("sam", (String)MainActivity.JniCall(70, null));
		logIn(account, "sam", "secret");
		m_host.pickRow(accountRows(), "Manage account");
		m_host.pickRow((ListView)m_host.waitForActivity(AccountManageActivity.class).findViewById(R.id.list), "Edit Account Info");
		return m_host.waitForActivity(AccountEditDetailsActivity.class);
	}

	@Test
	public void editDetailsChangePasswordAndEmail()
	{
		AccountEditDetailsActivity details = openDetails();
		type(details, R.id.edittext_company, "Garage Ltd");
		click(details, R.id.button_save);
		acknowledge("Your information has been updated");
		assertEquals("Garage Ltd", AccountServer.s_accounts.get("sam").details.get("company"));

		click(details, R.id.button_change_password);
		AccountChangePasswordActivity password = m_host.waitForActivity(AccountChangePasswordActivity.class);
		type(password, R.id.edittext_password, "better");
		type(password, R.id.edittext_confirm_password, "better");
		click(password, R.id.button_save);
		acknowledge("Your password has been changed.");
		assertEquals("better", AccountServer.s_accounts.get("sam").password);
		// Back leaves the password screen for the details screen, which the next step waits for.
		m_host.pressBack();

		click(m_host.waitForActivity(AccountEditDetailsActivity.class), R.id.button_change_email);
		AccountChangeEmailActivity email = m_host.waitForActivity(AccountChangeEmailActivity.class);
		type(email, R.id.edittext_email, "sam@garage.example");
		click(email, R.id.button_save);
		acknowledge("Your email address has been changed.");
		assertEquals("sam@garage.example", AccountServer.s_accounts.get("sam").details.get("email"));
	}

	@Test
	public void redeemACouponIsRefused()
	{
		AccountActivity account = openAccount();
		serverAccount("sam", "secret");
		serverDevice("sam", (String)MainActivity.JniCall(70, null));
		logIn(account, "sam", "secret");
		m_host.pickRow(accountRows(), "Redeem coupon");
		AccountRedeemActivity redeem = m_host.waitForActivity(AccountRedeemActivity.class);
		type(redeem, R.id.edittext_coupon, "FREE-FOREVER");
		click(redeem, R.id.button_redeem);
		acknowledge("The coupon code is not valid.");
		// A refused coupon keeps the redeem screen open, and engine call 66 stays false.
		assertFalse(redeem.isFinishing());
		assertFalse((Boolean)MainActivity.JniCall(66, null));
	}

	@Test
	public void thePriceListAndTheForgotPasswordLink()
	{
		AccountActivity account = openAccount();
		ExpandableListView prices = (ExpandableListView)account.findViewById(R.id.list);
		// Without a login, the account screen shows prices in an expandable list that is expected
		// to hold exactly one group.
		m_host.waitFor(() -> prices.getExpandableListAdapter() != null && prices.getExpandableListAdapter().getGroupCount() == 1);
		PriceListAdapter.PriceInfo item = ((PriceListAdapter)prices.getExpandableListAdapter()).getChildPriceInfo(0, 0);
		assertEquals("Full version", item.getDescription());
		click(account, R.id.footer_button3);
		// The link opens an intent built from the accountServerBaseUrl system property, and Host
		// collects it in externalIntents.
		assertEquals(System.getProperty("accountServerBaseUrl") + "forgot-password.php", m_host.externalIntents.get(0).getDataString());
	}

	@Test
	public void tryingToBuyUnlocksNothing()
	{
		AccountActivity account = openAccount();
		serverAccount("sam", "secret");
		serverDevice("sam", (String)MainActivity.JniCall(70, null));
		logIn(account, "sam", "secret");
		m_host.pickRow(accountRows(), "Purchase");
		AccountPurchaseActivity purchase = m_host.waitForActivity(AccountPurchaseActivity.class);
		ExpandableListView prices = (ExpandableListView)purchase.findViewById(R.id.list);
		m_host.waitFor(() -> prices.getExpandableListAdapter().getGroupCount() == 1);
		// onChildClick is called directly for the first entry instead of clicking a row view.
		purchase.onChildClick(prices, null, 0, 0, 0);
		AccountPurchaseItemActivity item = m_host.waitForActivity(AccountPurchaseItemActivity.class);
		click(item, R.id.button_buy);
		m_host.waitFor(() -> ShadowDialog.getLatestDialog() != null && message((AlertDialog)ShadowDialog.getLatestDialog()).equals("Unable to purchase item. This item is not available."));
		// The failed purchase leaves engine call 66 false.
		assertFalse((Boolean)MainActivity.JniCall(66, null));
	}
}
