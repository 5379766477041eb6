/*
 * Runs the app as label 2 against test account and vehicle servers. It checks sign-in, adding a
 * vehicle from its VIN, reading trouble codes, the forgot-password page, adapter serial checks and
 * a failed login. start launches the app and creates an account on the server. signIn enters that
 * account's credentials. choose fills one vehicle-description row from the list it opens. closeApp
 * logs the shared account client out before closing, so that a signed-in user does not carry into
 * the next test, and it always clears the label property.
 */
package com.telnero.DashCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrino.quicklink.EnterVinActivity;
import com.pelrino.quicklink.InnovaAccountActivity;
import com.pelrino.quicklink.InnovaAccountClient;
import com.pelrino.quicklink.InnovaDiagnosticFixActivity;
import com.pelrino.quicklink.InnovaDiagnosticHomeActivity;
import com.pelrino.quicklink.InnovaMyGarageActivity;
import com.pelrino.quicklink.InnovaVehicleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickLinkTest
{
	private Host m_host;

	@After
	public void closeApp()
	{
		if (m_host != null)
		{
			// The account client is shared, so its login would outlive the app if it were not
			// logged out here.
			InnovaAccountClient.sharedInstance().logout();
			m_host.close();
		}
		System.clearProperty("app.labelType");
	}

	/** Starts label 2, which shows no start-up dialogs, with an account on the server. */
	private void start() throws Exception
	{
		System.setProperty("app.labelType", "2");
		m_host = Host.launch();
		// Runs 500 ms so that any start-up dialog would have appeared. The assertion message lists
		// the titles of the dialogs that were shown.
		m_host.run(500);
		assertTrue(m_host.shownDialogTitles().toString(), m_host.findDialog("License Agreement") == null);
		Map<String, String> request = new HashMap<String, String>();
		request.put("function", "createaccount");
		request.put("email", "sam@mail.example");
		request.put("password", "secret");
		// This server takes the operation inside the map under the function key, and creates the
		// account that signIn later uses.
		InnovaServer.handle(request);
	}

	private void signIn()
	{
		InnovaAccountActivity account = m_host.waitForActivity(InnovaAccountActivity.class);
		// The login button is clicked once before the fields are filled and once after. Only the
		// second click follows entered credentials.
		account.findViewById(R.id.button_login).performClick();
		((EditText)account.findViewById(R.id.edittext_email)).setText("sam@mail.example");
		((EditText)account.findViewById(R.id.edittext_password)).setText("secret");
		account.findViewById(R.id.button_login).performClick();
	}

	private void choose(ListView rows, int row, String value)
	{
		// Picks a description row by index, then a value on the edit screen. It waits for the
		// description screen again before the next choice.
		m_host.pickRow(rows, row);
		m_host.pickRow((ListView)m_host.waitForActivity(VehicleDescEditActivity.class).findViewById(R.id.list), value);
		m_host.waitForActivity(VehicleDescriptionActivity.class);
	}

	@Test
	public void signInAndAddAVehicleThroughTheVinAndTheServersLists() throws Exception
	{
		start();
		// Set before the garage opens; the VIN field is later expected to hold this exact value.
		SimulatedVehicle.setVin("1FAHP3F20CL000001");
		m_host.tapMenu(10);
		signIn();
		InnovaMyGarageActivity garage = m_host.waitForActivity(InnovaMyGarageActivity.class);
		assertEquals("sam@mail.example", InnovaAccountClient.sharedInstance().getUsername());
		garage.findViewById(R.id.footer_button1).performClick();
		m_host.waitForActivity(VehicleSelectedActivity.class).findViewById(R.id.footer_button1).performClick();
		EnterVinActivity vin = m_host.waitForActivity(EnterVinActivity.class);
		assertEquals("1FAHP3F20CL000001", ((EditText)vin.findViewById(R.id.edittext_vin)).getText().toString());
		vin.findViewById(R.id.button_submit).performClick();
		VehicleDescriptionActivity description = m_host.waitForActivity(VehicleDescriptionActivity.class);
		ListView rows = (ListView)description.findViewById(R.id.vehicle_desc_list);
		// Row 1 already holds 2012 before any choice is made. Rows 0, 2 and 3 are then chosen in
		// turn.
		assertEquals("2012", ((PListItem)rows.getAdapter().getItem(1)).labelText);
		choose(rows, 0, "Ford");
		choose(rows, 2, "Focus");
		choose(rows, 3, "2.0L I4");
		description.findViewById(R.id.vehicle_desc_save).performClick();
		InnovaVehicleActivity vehicle = m_host.waitForActivity(InnovaVehicleActivity.class);
		assertEquals("1FAHP3F20CL000001", ((TextView)vehicle.findViewById(R.id.text_vin)).getText().toString());
		((EditText)vehicle.findViewById(R.id.edit_mileage)).setText("42000");
		vehicle.findViewById(R.id.button_submit).performClick();
		m_host.waitFor(vehicle::isFinishing);
		// The server keeps vehicles under the account email and then the VIN, and the saved
		// mileage is the text that was typed.
		assertEquals("42000", InnovaServer.s_vehicles.get("sam@mail.example").get("1FAHP3F20CL000001").get("mileage"));

		m_host.waitFor(() -> m_host.top() instanceof VehicleSelectedActivity);
		m_host.pressBack();
		InnovaMyGarageActivity shown = m_host.waitForActivity(InnovaMyGarageActivity.class);
		ListView vehicles = (ListView)shown.findViewById(R.id.list);
		m_host.waitFor(() -> vehicles.getAdapter().getCount() == 1);
		// After going back, the garage must list exactly one vehicle, labelled with year, make and
		// model.
		assertEquals("2012 Ford Focus", ((PListItem)vehicles.getAdapter().getItem(0)).labelText);
	}

	@Test
	public void readCodesFromTheDiagnosticHomeWhileClearingAndMonitorsNeedAPurchase() throws Exception
	{
		start();
		SimulatedVehicle.addCode(SimulatedVehicle.STORED, "P0301", "Cylinder 1 misfire detected");
		// Connecting only after the code and monitors are set lets the first read see them. The
		// wait makes sure the app reports the connection before the menu is used.
		SimulatedVehicle.setMonitors(new int[] { 2, 2, 3, 1, 2, 1, 1, 1, 1, 1, 1, 1 });
		SimulatedVehicle.setConnected(true);
		m_host.waitFor(() -> MainActivity.IsConnected());
		m_host.tapMenu(5);
		signIn();
		InnovaDiagnosticHomeActivity home = m_host.waitForActivity(InnovaDiagnosticHomeActivity.class);
		ListView codes = (ListView)home.findViewById(R.id.list);
		// Four rows are expected, with the stored code at position 1.
		m_host.waitFor(() -> codes.getAdapter().getCount() == 4);
		assertEquals("P0301", ((PListItem)codes.getAdapter().getItem(1)).labelText);
		m_host.waitFor(() -> ((TextView)home.findViewById(R.id.text_message)).getText().toString().equals("Purchase " + Engine.PRODUCT_NAME + " to view Readiness Monitors"));
		home.findViewById(R.id.footer_button2).performClick();
		InnovaDiagnosticFixActivity fix = m_host.waitForActivity(InnovaDiagnosticFixActivity.class);
		fix.findViewById(R.id.footer_button1).performClick();
		String message = shadowOf(m_host.waitForDialog("Evaluation Mode")).getMessage().toString();
		assertTrue(message.startsWith("You must purchase " + Engine.PRODUCT_NAME + " to clear the codes."));
		// The refused clear must leave the one stored code in place.
		assertEquals(1, ((String[])SimulatedVehicle.codes(SimulatedVehicle.STORED)[0]).length);
	}

	@Test
	public void theForgotPasswordLinkOpensAPage() throws Exception
	{
		start();
		m_host.tapMenu(5);
		InnovaAccountActivity account = m_host.waitForActivity(InnovaAccountActivity.class);
		account.findViewById(R.id.button_forgot_password).performClick();
		account.findViewById(R.id.button_submit).performClick();
		m_host.pump();
		// Opens a real HTTP connection to the URL that the app sent out, so this test needs a
		// reachable page returning HTML.
		HttpURLConnection page = (HttpURLConnection)new URL(m_host.externalIntents.get(0).getDataString()).openConnection();
		assertEquals(200, page.getResponseCode());
		assertTrue(page.getContentType().startsWith("text/html"));
	}

	@Test
	public void onlyAKnownAdapterVerifiesTheConnection() throws Exception
	{
		start();
		m_host.tapMenu(5);
		signIn();
		m_host.waitForActivity(InnovaDiagnosticHomeActivity.class);
		// Sends a serial check for an arbitrary value. Once the server has recorded it and 300 ms
		// more have run, no vehicle picker may be open.
		InnovaAccountClient.sharedInstance().callCheckDeviceSerial("00:00:00:00:00:00");
		m_host.waitFor(() -> InnovaServer.s_serialsChecked.contains("00:00:00:00:00:00"));
		m_host.run(300);
		assertFalse(m_host.isRunning(VehicleSelectedActivity.class));

		// The simulated vehicle's adapter is known; its VIN is in no garage, so the vehicle picker opens.
		SimulatedVehicle.setConnected(true);
		VehicleSelectedActivity picker = m_host.waitForActivity(VehicleSelectedActivity.class);
		// The picker must be opened in selecting mode; the extra defaults to false when it is
		// absent.
		assertTrue(picker.getIntent().getBooleanExtra("isSelectingVehicle", false));
	}

	@Test
	public void aWrongPasswordKeepsTheUserLoggedOut() throws Exception
	{
		start();
		m_host.tapMenu(5);
		InnovaAccountActivity account = m_host.waitForActivity(InnovaAccountActivity.class);
		account.findViewById(R.id.button_login).performClick();
		((EditText)account.findViewById(R.id.edittext_email)).setText("sam@mail.example");
		((EditText)account.findViewById(R.id.edittext_password)).setText("guess");
		account.findViewById(R.id.button_login).performClick();
		// Waits for the latest dialog to carry this exact error message. String.valueOf guards
		// against a null message.
		m_host.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
			&& "The email or password is incorrect.".equals(String.valueOf(org.robolectric.Shadows.shadowOf((android.app.AlertDialog)org.robolectric.shadows.ShadowDialog.getLatestDialog()).getMessage())));
		// After the failed login the shared client holds an empty username, and the add-vehicle
		// dialog never appears.
		assertEquals("", InnovaAccountClient.sharedInstance().getUsername());
		assertNull(m_host.findDialog("Add Your Vehicle"));
	}
}
