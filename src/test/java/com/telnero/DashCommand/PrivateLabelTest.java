/*
 * Runs the app under Robolectric with the app.labelType system property set to 3 or 4, and checks
 * how each label changes the start-up dialogs, the settings rows, the outgoing links and the
 * account store. Each test sets the property before Host.launch so that the launched app runs as
 * that label. The @After method closes the host and clears the property. The store tests share
 * openLabel4Store and openLabel4Item. These walk from the licence dialog through sign-in to the
 * purchase screens, after seeding AccountServer with an account and a device.
 */
package com.telnero.DashCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivateLabelTest
{
	/**
	 * Holds the app launched by the current test. It stays null if a test fails before launching,
	 * which is why closeApp checks it.
	 */
	private Host m_host;

	@After
	public void closeApp()
	{
		if (m_host != null)
			m_host.close();
		// The property is cleared even when no host was launched, so a label set by one test
		// cannot reach the next test that runs in the same JVM.
		System.clearProperty("app.labelType");
	}

	/**
	 * Compares the labelText of every adapter row with the given text. Every item must be a
	 * PListItem, or the cast throws. An empty adapter gives false.
	 */
	private static boolean hasRow(ListView list, String label)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			if (label.equals(((PListItem)list.getAdapter().getItem(i)).labelText))
				return true;
		}
		return false;
	}

	@Test
	public void label3StartsWithoutTheInterfacePromptAndDropsItsSettingsRows()
	{
		System.setProperty("app.labelType", "3");
		m_host = Host.launch();
		m_host.click(m_host.waitForDialog("License Agreement"), DialogInterface.BUTTON_POSITIVE);
		m_host.click(m_host.waitForDialog("Add Your Vehicle"), DialogInterface.BUTTON_NEGATIVE);
		// Between the vehicle dialog and the evaluation dialog, no interface-selection dialog may
		// be showing.
		assertNull(m_host.findDialog("Select hardware interface"));
		m_host.click(m_host.waitForDialog("Evaluation Mode"), DialogInterface.BUTTON_NEGATIVE);
		m_host.tapMenu(6);
		ListView settings = (ListView)m_host.waitForActivity(Settings.class).findViewById(R.id.settings_list_view);
		// The three removed rows are joined with ||, so any one of them being present fails the
		// test. The resolution row must still be listed.
		assertFalse(hasRow(settings, "Select dashboard") || hasRow(settings, "OBD-II interface type") || hasRow(settings, "User manual"));
		assertTrue(hasRow(settings, "Dashboard resolution"));
		// The whole start-up and settings walk must send no request to the account server.
		assertTrue(AccountServer.s_requests.isEmpty());
	}

	@Test
	public void label4OpensTheGettingStartedScreen()
	{
		System.setProperty("app.labelType", "4");
		m_host = Host.launch();
		m_host.click(m_host.waitForDialog("License Agreement"), DialogInterface.BUTTON_POSITIVE);
		RandMcNallyGettingStarted start = m_host.waitForActivity(RandMcNallyGettingStarted.class);
		start.findViewById(R.id.button_learn_more).performClick();
		start.findViewById(R.id.button_buy_dongle).performClick();
		// pump runs the pending work so that both clicks' intents are recorded in externalIntents,
		// in click order, before they are read by index.
		m_host.pump();
		assertEquals("http://www.vendor.example/support-page", m_host.externalIntents.get(0).getDataString());
		assertEquals("http://www.vendor.example/buy-adapter", m_host.externalIntents.get(1).getDataString());
		start.findViewById(R.id.button_buy).performClick();
		m_host.waitForActivity(AccountActivity.class);
		m_host.pressBack();
		m_host.waitFor(() -> m_host.top() == m_host.main());
		// Going back from the account screen must land on the main activity with no interface
		// prompt.
		assertNull(m_host.findDialog("Select hardware interface"));

		m_host.tapMenu(6);
		ListView settings = (ListView)m_host.waitForActivity(Settings.class).findViewById(R.id.settings_list_view);
		m_host.pickRow(settings, "FAQ");
		// The index is 2 because the two getting-started links took positions 0 and 1.
		assertEquals("http://www.vendor-one.example/support", m_host.externalIntents.get(2).getDataString());
	}

	/** Starts label 4 with an account on the server, signs in and opens the store. */
	private AccountPurchaseWelneRelActivity openLabel4Store()
	{
		System.setProperty("app.labelType", "4");
		m_host = Host.launch();
		m_host.click(m_host.waitForDialog("License Agreement"), DialogInterface.BUTTON_POSITIVE);
		// Continue leaves the getting-started screen without opening any link, and the wait makes
		// sure main is on top before the server is seeded.
		m_host.waitForActivity(RandMcNallyGettingStarted.class).findViewById(R.id.button_continue).performClick();
		m_host.waitFor(() -> m_host.top() == m_host.main());
		Map<String, String> request = new HashMap<String, String>();
		request.put("username", "sam");
		request.put("password", "secret");
		// Creates the account directly on the test server instead of through the UI.
		AccountServer.handle("createaccount", request);
		// Gives the new account a device entry whose second field is the value that the running
		// app returns for JniCall(70).
		AccountServer.s_accounts.get("sam").devices.add(new String[] { "1", (String)MainActivity.JniCall(70, null), "Phone" });
		m_host.tapMenu(11);
		AccountActivity account = m_host.waitForActivity(AccountActivity.class);
		account.findViewById(R.id.footer_button1).performClick();
		AccountLoginActivity login = m_host.waitForActivity(AccountLoginActivity.class);
		((EditText)login.findViewById(R.id.edittext_username)).setText("sam");
		((EditText)login.findViewById(R.id.edittext_password)).setText("secret");
		login.findViewById(R.id.button_login).performClick();
		ListView rows = (ListView)m_host.waitForActivity(AccountActivity.class).findViewById(R.id.list);
		// The list fills after login completes. Its adapter is null or short until then, so the
		// wait requires more than three rows before Purchase is picked.
		m_host.waitFor(() -> rows != null && rows.getAdapter() != null && rows.getAdapter().getCount() > 3);
		m_host.pickRow(rows, "Purchase");

		AccountPurchaseWelneRelActivity store = m_host.waitForActivity(AccountPurchaseWelneRelActivity.class);
		// The store opens with a Store dialog, which must be accepted before its list is used.
		m_host.click(m_host.waitForDialog("Store"), DialogInterface.BUTTON_POSITIVE);
		return store;
	}

	/** Opens the store's first item, "Full version". */
	private AccountPurchaseItemWelneRelActivity openLabel4Item()
	{
		AccountPurchaseWelneRelActivity store = openLabel4Store();
		ExpandableListView prices = (ExpandableListView)store.findViewById(R.id.list);
		// Waits until the price list has exactly one group. Then onChildClick is called directly
		// for group 0, child 0, id 0, passing null for the view, instead of a real tap.
		m_host.waitFor(() -> prices.getExpandableListAdapter().getGroupCount() == 1);
		store.onChildClick(prices, null, 0, 0, 0);
		AccountPurchaseItemWelneRelActivity item = m_host.waitForActivity(AccountPurchaseItemWelneRelActivity.class);
		m_host.click(m_host.waitForDialog("Store"), DialogInterface.BUTTON_POSITIVE);
		return item;
	}

	@Test
	public void label4StoreAttemptUnlocksNothing()
	{
		AccountPurchaseItemWelneRelActivity item = openLabel4Item();
		item.findViewById(R.id.button_buy).performClick();
		m_host.waitForDialog("Store");

		// Hands the app a receipt and a signature as if a purchase had completed, which leads it
		// to send a validation request.
		MainActivity.globalMainActivity.ValidateWelneRelPurchase("{\"iapId\":\"full_version\"}", "signature");
		// Waits until the last recorded request's function is the validation call. Then it runs
		// 300 ms more, so that anything the app does next has happened before the checks.
		m_host.waitFor(() -> !AccountServer.s_requests.isEmpty() && "validateslidemepurchase".equals(AccountServer.s_requests.get(AccountServer.s_requests.size() - 1).get("function")));
		m_host.run(300);
		// The item screen stays open, and JniCall(66) still returns false.
		assertFalse(item.isFinishing());
		assertFalse((Boolean)MainActivity.JniCall(66, null));
	}

	@Test
	public void label4StoreOpensWithItsFirstGroupExpanded()
	{
		ExpandableListView prices = (ExpandableListView)openLabel4Store().findViewById(R.id.list);
		m_host.waitFor(() -> prices.getExpandableListAdapter().getGroupCount() == 1);
		assertTrue(prices.isGroupExpanded(0));
	}

	@Test
	public void label4ItemPurchasedStaysUntilOk()
	{
		AccountPurchaseItemWelneRelActivity item = openLabel4Item();
		// What the app does once the account server validates a purchase, which the stand-in never does.
		item.onPurchaseValidated();
		// pump lets the validated handler show its Done dialog. The screen must stay open until
		// that dialog's OK button is pressed.
		m_host.pump();
		assertFalse(item.isFinishing());
		m_host.click(m_host.waitForDialog("Done"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(item.isFinishing());
	}
}
