/*
 * Client for a remote account service, run from the app's activities. Each public request method
 * builds a list of form fields, appends product details and hands it to sendRequest, which posts
 * it to the account server on a background RequestThread. The thread returns the HTTP status and
 * body to RequestHandler on the thread that built this object. RequestHandler parses the XML,
 * shows any server messages one by one, and then dispatches on the ApiResponse attribute to a
 * per-function handler. That handler updates the cached account state here and refreshes the
 * current activity. After that, one queued server action may start a follow-up request. Most
 * requests send the cached m_username and m_password, so a login or account creation must have
 * stored them first.
 */
package com.telnero.DashCommand;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Listens for cancellation of the busy indicator that sendRequest shows, and uses it to abort
 * requests that are still running.
 */
public class AccountCallAPI implements DialogInterface.OnCancelListener {
	
	/**
	 * Compared with the Result attribute of the response root. Most handlers act only on an exact
	 * match; the change-password and redeem-coupon handlers instead treat any value other than
	 * STRING_FAILURE as success.
	 */
	private final String STRING_SUCCESS = "Success";
	private final String STRING_FAILURE = "Failure";
	
	/**
	 * sendRequest adds each post here, RequestThread removes it after a response arrives, and
	 * onCancel aborts and drains whatever is left.
	 */
	ArrayList<HttpPost> outstandingHttpPosts = new ArrayList<HttpPost>();
	
	/**
	 * These lists are created once in the constructor and never replaced. Response handlers clear
	 * and refill them, so references taken from the getters show later refreshes.
	 */
	private List<AccountDevice> m_devices = null;
	private List<AccountPurchase> m_purchases = null;
	private List<PurchasableFeature> m_purchasableFeatures = null;
	/**
	 * Filled from UserAction and UserMessage elements while a response is parsed, and consumed
	 * from index 0. Messages are all shown before the response is handled; only one action is
	 * taken per response.
	 */
	private List<String> m_queuedUserActions = null;
	private List<String> m_queuedUserMessages = null;
	/**
	 * Set when any device in the account's list has a uuid equal to this device's system
	 * identifier, or after adddevice succeeds.
	 */
	private boolean m_deviceIsAdded = false;
	/**
	 * Reset by every doLogin and set only after listdevices succeeds, so shouldPromptToAddDevice
	 * stays false until a fresh device list has arrived.
	 */
	private boolean m_receivedDevices = false;
	private boolean m_isLoggedIn = false;
	/**
	 * An empty string means no credentials are held; getNeedsReconnect and SilentLogin test for
	 * this.
	 */
	private String m_password = "";
	private String m_username = "";
	private String m_email = "";
	private String m_name = "";
	private String m_company = "";
	private String m_address = "";
	private String m_phone = "";
	private boolean m_optin = false;
	/**
	 * Pending values that are copied into m_email and m_password only when the matching change
	 * request gets its response.
	 */
	private String m_newEmail = "";
	private String m_newPassword = "";
	
	private final String STRING_ERROR_MALFORMED_RESPONSE = "Invalid response received from server. Please try again.";
	
	/**
	 * While true, error dialogs, connection alerts and the busy indicator are suppressed, and the
	 * login is sent with isauto=1. Set only by SilentLogin. Cleared by Login, Logout and most
	 * user-started requests, but not by AddPurchase, the two validate calls, ListDevices or
	 * ListPurchases.
	 */
	private boolean m_isSilentLogin = false;
	
	/**
	 * One entry of the account's device list, filled from the id, uuid and description children of
	 * a device element.
	 */
	public class AccountDevice {
		int id;
		String uuid;
		String description;
	}
	
	/**
	 * One entry of the account's purchase list, each field set from the child element of the same
	 * name; numeric fields are parsed with Integer or Long.
	 */
	public class AccountPurchase {
		int purchase_id;
		long purchase_time_utc;
		long expiration_time_utc;
		String feature_type;
		String google_product_id;
		String model_years;
		int subscription_length;
		String subscription_units;
		String retail_price;
		String currency;
		String description;
	}
	
	/**
	 * An item offered for sale, as listed by listpurchasablefeatures. Unlike AccountPurchase,
	 * every field here is kept as the raw text, subscription_length included.
	 */
	public class PurchasableFeature {
		String feature_type;
		String group_description;
		String google_product_id;
		String model_years;
		String subscription_length;
		String subscription_units;
		String description;
		String retail_price;
	}
	
	/**
	 * Both handlers are built with the no-argument Handler constructor, so they bind to the Looper
	 * of the constructing thread. That thread must have a Looper, and it is where responses,
	 * dialogs and activity updates run.
	 */
	public AccountCallAPI() {
		m_requestHandler = new RequestHandler();
		m_devices = new ArrayList<AccountDevice>();
		m_purchases = new ArrayList<AccountPurchase>();
		m_purchasableFeatures = new ArrayList<PurchasableFeature>();
		m_queuedUserActions = new ArrayList<String>();
		m_queuedUserMessages = new ArrayList<String>();
		m_handler = new AccountHandler();
	}
	
	/**
	 * Appends six more pairs (application, version, build number, platform, build type, language),
	 * taking most values from native calls. Callers add their function-specific pairs first, so
	 * every request ends with these fields; the initial list capacities are only hints.
	 */
	void AddProductInfoToRequest(List<NameValuePair> requestVars) {
		String application = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_PRODUCT_NAME_NO_TRADEMARK, null);
		String version = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_SOFTWARE_VERSION_STRING, null);
		String buildType = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_BUILD_TYPE_STRING, null);
		String buildNumber = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_SOFTWARE_BUILD_NUMBER_STRING, null);
		String language = (String)MainActivity.JniCall(JniCallObject.METHOD_GET_SYSTEM_LANGUAGE, null);
		requestVars.add(new BasicNameValuePair("application", application));
		requestVars.add(new BasicNameValuePair("version", version));
		requestVars.add(new BasicNameValuePair("build_number", buildNumber));
		requestVars.add(new BasicNameValuePair("platform", "Android"));
		requestVars.add(new BasicNameValuePair("build_type", buildType));
		requestVars.add(new BasicNameValuePair("language", language));
		
	}
	
	public boolean getIsLoggedIn() {
		return m_isLoggedIn;
	}
	
	private boolean m_requiresManagementLogin = true;
	public boolean getRequiresManagementLogin() {
		return m_requiresManagementLogin;
	}
	public void setRequiresManagementLogin(boolean required) {
		m_requiresManagementLogin = required;
	}

	public String getUsername() {
		return m_username;
	}
	
	/**
	 * True when a password is still cached but no login has succeeded. For example, after a failed
	 * network request, or while a silent login is waiting for its answer.
	 */
	public boolean getNeedsReconnect() {
		return !getIsLoggedIn() && !m_password.equalsIgnoreCase("");
	}
	
	public String getName() {
		return m_name;
	}
	
	public String getEmail() {
		return m_email;
	}
	
	public String getCompany() {
		return m_company;
	}
	
	public String getAddress() {
		return m_address;
	}
	
	public String getPhone() {
		return m_phone;
	}
	
	public boolean getOptin() {
		return m_optin;
	}
	
	public int getDeviceCount() {
		return m_devices.size();
	}
	
	public AccountDevice getAccountDeviceAtPosition(int position) {
		return m_devices.get(position);
	}
	
	public int getPurchaseCount() {
		return m_purchases.size();
	}
	
	public AccountPurchase getAccountPurchaseAtPosition(int position) {
		return m_purchases.get(position);
	}
	
	/**
	 * Scans the cached purchases and stops at the first one whose feature_type and model_years
	 * both match exactly (case-sensitive); returns false on an empty list.
	 */
	public boolean getFeatureIsPurchased(String feature_type, String model_years) {
		boolean isPurchased = false;
		for (int j = 0; j < getPurchaseCount(); j++) {
			AccountPurchase purchase = getAccountPurchaseAtPosition(j);
			if (purchase.feature_type.equals(feature_type)
					&& purchase.model_years.equals(model_years)) {
				isPurchased = true;
				break;
			}
		}
		return isPurchased;
	}
		
	/**
	 * All three conditions must hold: logged in, a device list received since the last login, and
	 * this device not found in it.
	 */
	public boolean shouldPromptToAddDevice() {
		return m_isLoggedIn
			&& m_receivedDevices
			&& !m_deviceIsAdded;
	}
	
	public int getPurchasableFeaturesCount() {
		return m_purchasableFeatures.size();
	}
	
	public PurchasableFeature getPurchasableFeatureAtPosition(int position) {
		return m_purchasableFeatures.get(position);
	}
	
	/**
	 * Drops the login state, the password and the device and purchase lists, but keeps m_username
	 * and the purchasable features. An empty password is also written to the native store, so a
	 * later SilentLogin reads it and sends nothing. Native calls 65 (with 0) and 69 are the same
	 * ones made while purchases are reloaded.
	 */
	public void Logout() {		
		m_isSilentLogin = false;
		m_isLoggedIn = false;
		m_password = "";
		m_devices.clear();
		m_purchases.clear();
		MainActivity.JniCall(JniCallObject.METHOD_SUBSCRIPTION_SET_PASSWORD, new Object[]{""});
		MainActivity.JniCall(65, new Object[]{new Integer(0)});
		MainActivity.JniCall(69, null);
		MainActivity.globalMainActivity.SetIsDashCommandPurchased();
	}
	
	/**
	 * Reads the credentials stored natively by a previous successful login. It sends a login only
	 * when both are non-empty, and sets the silent flag first so that doLogin sends isauto=1 and
	 * no UI is shown.
	 */
	public void SilentLogin() {
		m_username = (String)MainActivity.JniCall(JniCallObject.METHOD_SUBSCRIPTION_GET_USERNAME, null);
		m_password = (String)MainActivity.JniCall(JniCallObject.METHOD_SUBSCRIPTION_GET_PASSWORD, null);
		if (!m_username.equalsIgnoreCase("") && !m_password.equalsIgnoreCase("")) {
			m_isSilentLogin = true;
			doLogin(m_username, m_password);
		}
	}
	
	public void Login(String username, String password) {
		m_isSilentLogin = false;
		doLogin(username, password);
	}
	
	/**
	 * Leaves m_isSilentLogin unchanged, so a call made during silent mode also sends without a
	 * busy indicator. The addpurchase response triggers no follow-up here.
	 */
	public void AddPurchase(String orderId) {
		List<NameValuePair> requestVars = new ArrayList<NameValuePair>(3);
		requestVars.add(new BasicNameValuePair("function", "addpurchase"));
		requestVars.add(new BasicNameValuePair("username", m_username));
		requestVars.add(new BasicNameValuePair("password", m_password));
		requestVars.add(new BasicNameValuePair("orderid", orderId));
		AddProductInfoToRequest(requestVars);
		sendRequest(requestVars);
	}
	
	public void ValidatePurchase(String signedData, String signature) {
		List<NameValuePair> requestVars = new ArrayList<NameValuePair>(3);
		requestVars.add(new BasicNameValuePair("function", "validatepurchase"));
		requestVars.add(new BasicNameValuePair("username", m_username));
		requestVars.add(new BasicNameValuePair("password", m_password));
		requestVars.add(new BasicNameValuePair("signeddata", signedData));
		requestVars.add(new BasicNameValuePair("signature", signature));
		AddProductInfoToRequest(requestVars);
		sendRequest(requestVars);
	}
	
	public void ValidateWelneRelPurchase(String signedData, String signature) {
		List<NameValuePair> requestVars = new ArrayList<NameValuePair>(3);
		requestVars.add(new BasicNameValuePair("function", "validateslidemepurchase"));
		requestVars.add(new BasicNameValuePair("username", m_username));
		requestVars.add(new BasicNameValuePair("password", m_password));
		requestVars.add(new BasicNameValuePair("signeddata", signedData));
		requestVars.add(new BasicNameValuePair("signature", signature));
		AddProductInfoToRequest(requestVars);
		sendRequest(requestVars);
	}
	
	/**
	 * Registers this device under its native system identifier. addDeviceFromXml later compares
	 * that identifier against the uuids in the list.
	 */
	public void AddDevice(String deviceDescription) {
		m_isSilentLogin = false;
		String myDeviceUuid = (String)MainActivity.JniCall(JniCallObject.METHOD_GET_SYSTEM_IDENTIFIER_STRING, null);
		List<NameValuePair> requestVars = new ArrayList<NameValuePair>(5);
		requestVars.add(new BasicNameValuePair("function", "adddevice"));
		requestVars.add(new BasicNameValuePair("username", m_username));
		requestVars.add(new BasicNameValuePair("password", m_password));
		requestVars.add(new BasicNameValuePair("device_uuid", myDeviceUuid));
		requestVars.add(new BasicNameValuePair("description", deviceDescription));
		AddProductInfoToRequest(requestVars);
		sendRequest(requestVars);
	}
	
	public void RemoveDevice(int device_id) {
		m_isSilentLogin = false;
		List<NameValuePair> requestVars = new ArrayList<NameValuePair>(4);
		requestVars.add(new BasicNameValuePair("function", "removedevice"));
		requestVars.add(new BasicNameValuePair("username", m_username));
		requestVars.add(new BasicNameValuePair("password", m_password));
		requestVars.add(new BasicNameValuePair("device_id", "" + device_id));
		AddProductInfoToRequest(requestVars);
		sendRequest(requestVars);
	}
	
	/**
	 * The new credentials are cached before sending because the success dialog logs in with
	 * m_username and m_password; a failed response clears both again.
	 */
	public void CreateAccount(String username, String password, String email, String name, String company, String address,
			String phone, boolean optin) {
		m_isSilentLogin = false;
		m_username = username;
		m_password = password;
		List<NameValuePair> requestVars = new ArrayList<NameValuePair>(9);
		requestVars.add(new BasicNameValuePair("function", "createaccount"));
		requestVars.add(new BasicNameValuePair("username", username));
		requestVars.add(new BasicNameValuePair("password", password));
		requestVars.add(new BasicNameValuePair("email", email));
		requestVars.add(new BasicNameValuePair("name", name));
		requestVars.add(new BasicNameValuePair("company", company));
		requestVars.add(new BasicNameValuePair("address", address));
		requestVars.add(new BasicNameValuePair("phone", phone));
		requestVars.add(new BasicNameValuePair("optin", optin ? "1" : "0"));
		AddProductInfoToRequest(requestVars);
		sendRequest(requestVars);
	}

	/**
	 * The local profile fields are overwritten before the server answers, so the getters return
	 * the new values even if the server rejects the edit.
	 */
	public void EditDetails(String name, String company, String address,
			String phone, boolean optin) {
		m_isSilentLogin = false;
		List<NameValuePair> requestVars = new ArrayList<NameValuePair>(8);
		requestVars.add(new BasicNameValuePair("function", "editdetails"));
		requestVars.add(new BasicNameValuePair("username", m_username));
		requestVars.add(new BasicNameValuePair("password", m_password));
		requestVars.add(new BasicNameValuePair("name", name));
		requestVars.add(new BasicNameValuePair("company", company));
		requestVars.add(new BasicNameValuePair("address", address));
		requestVars.add(new BasicNameValuePair("phone", phone));
		requestVars.add(new BasicNameValuePair("optin", optin ? "1" : "0"));
		AddProductInfoToRequest(requestVars);
		m_name = name;
		m_company = company;
		m_address = address;
		m_phone = phone;
		m_optin = optin;
		sendRequest(requestVars);
	}

	public void RedeemCoupon(String coupon) {
		m_isSilentLogin = false;
		List<NameValuePair> requestVars = new ArrayList<NameValuePair>(4);
		requestVars.add(new BasicNameValuePair("function", "redeemcoupon"));
		requestVars.add(new BasicNameValuePair("username", m_username));
		requestVars.add(new BasicNameValuePair("password", m_password));
		requestVars.add(new BasicNameValuePair("coupon", coupon));
		AddProductInfoToRequest(requestVars);
		sendRequest(requestVars);
	}
	
	/**
	 * The only request sent without credentials; it needs just the function name and product
	 * fields.
	 */
	public void ListPurchasableFeatures() {
		m_isSilentLogin = false;
		List<NameValuePair> requestVars = new ArrayList<NameValuePair>(2);
		requestVars.add(new BasicNameValuePair("function", "listpurchasablefeatures"));
		AddProductInfoToRequest(requestVars);
		sendRequest(requestVars);		
	}
	
	/**
	 * The request still authenticates with the old m_password. The new one is held in
	 * m_newPassword until handleChangePasswordResponse decides which to keep.
	 */
	public void ChangePassword(String newPassword) {
		m_isSilentLogin = false;
		List<NameValuePair> requestVars = new ArrayList<NameValuePair>(4);
		requestVars.add(new BasicNameValuePair("function", "changepassword"));
		requestVars.add(new BasicNameValuePair("username", m_username));
		requestVars.add(new BasicNameValuePair("password", m_password));
		requestVars.add(new BasicNameValuePair("new_password", newPassword));
		AddProductInfoToRequest(requestVars);
		sendRequest(requestVars);
		m_newPassword = newPassword;
	}
	
	public void ChangeEmail(String email) {
		m_isSilentLogin = false;
		List<NameValuePair> requestVars = new ArrayList<NameValuePair>(4);
		requestVars.add(new BasicNameValuePair("function", "changeemail"));
		requestVars.add(new BasicNameValuePair("username", m_username));
		requestVars.add(new BasicNameValuePair("password", m_password));
		requestVars.add(new BasicNameValuePair("email", email));
		AddProductInfoToRequest(requestVars);
		m_newEmail = email;
		sendRequest(requestVars);
	}
	
	/**
	 * Caches the credentials before sending, so handleLoginResponse can store them natively on
	 * success, or restore the stored ones on failure.
	 */
	private void doLogin(String username, String password) {
		m_receivedDevices = false;
		m_username = username;
		m_password = password;
		List<NameValuePair> requestVars = new ArrayList<NameValuePair>(4);
		requestVars.add(new BasicNameValuePair("function", "login"));
		requestVars.add(new BasicNameValuePair("username", username));
		requestVars.add(new BasicNameValuePair("password", password));
		requestVars.add(new BasicNameValuePair("isauto", m_isSilentLogin ? "1" : "0"));
		AddProductInfoToRequest(requestVars);
		sendRequest(requestVars);
	}
	
	/**
	 * Called only from handleUserAction when the server queues a RefreshDevices action.
	 */
	private void ListDevices() {
		List<NameValuePair> requestVars = new ArrayList<NameValuePair>(3);
		requestVars.add(new BasicNameValuePair("function", "listdevices"));
		requestVars.add(new BasicNameValuePair("username", m_username));
		requestVars.add(new BasicNameValuePair("password", m_password));
		AddProductInfoToRequest(requestVars);
		sendRequest(requestVars);
	}
	
	/**
	 * Called only from handleUserAction when the server queues a RefreshPurchases action.
	 */
	private void ListPurchases() {
		List<NameValuePair> requestVars = new ArrayList<NameValuePair>(4);
		requestVars.add(new BasicNameValuePair("function", "listpurchases"));
		requestVars.add(new BasicNameValuePair("username", m_username));
		requestVars.add(new BasicNameValuePair("password", m_password));
		AddProductInfoToRequest(requestVars);
		sendRequest(requestVars);
	}
	
	/**
	 * Lets RequestThread ask for a logout check on this handler's thread after an IOException,
	 * instead of calling Logout from the background thread.
	 */
	private class AccountHandler extends Handler {
		public static final int ACTION_CHECK_SHOULD_LOGOUT = 1;
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_CHECK_SHOULD_LOGOUT:
				CheckShouldLogout();
				break;
			}
		}
	}
	
	/**
	 * Native call 68 returns a Boolean that is unboxed here; Logout runs only when it is true.
	 */
	private void CheckShouldLogout() {
		Boolean requireLogin = (Boolean) MainActivity.JniCall(68, null);
		if (requireLogin == true) {
			Logout();
		}
	}
	
	private AccountHandler m_handler = null;
	
	/**
	 * Receives every finished request from RequestThread. msg.what holds the HTTP status code and
	 * msg.obj the body. A what of 0 is the empty message the thread sends on a connection error:
	 * it only hides the busy indicator and parses nothing.
	 */
	private class RequestHandler extends Handler {		
		@Override
		public void handleMessage(Message msg) {
			MainActivity.currentActivity.HideCancelableBusyIndicatorInActivity();
			
			int statusCode = msg.what;
			if (statusCode != 0) {
				String responseData = (String)msg.obj;
				connectionDidFinishLoading( statusCode, responseData ); 
			}
		}
		
		/**
		 * The status code is not checked: any non-zero status, including error codes, has its body
		 * parsed as XML.
		 */
		void connectionDidFinishLoading( int statusCode, String responseData ) {
			handleResponseXml(responseData);
		}
		
		/**
		 * Builds a DOM from the whole response string. Any parser setup, syntax, IO or DOM error
		 * is logged and turned into null, which handleResponseXml reports as a malformed response.
		 */
		private Document getDomElement(String xml){
		        Document doc = null;
		        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		        dbf.setExpandEntityReferences(false);
		        try {
		        	// reject DOCTYPE declarations so external entities are never resolved
		        	dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		        } catch (ParserConfigurationException e) {
		        	// parser does not support this feature
		        }
		        try {

		        		String xmlRecords = xml;
		        		DocumentBuilder db = dbf.newDocumentBuilder();
		        		InputSource is = new InputSource();
		        		is.setCharacterStream(new StringReader(xmlRecords));
		        		doc = db.parse(is);

		        } catch (ParserConfigurationException e) {
		                Log.e("Error: ", e.getMessage());
		                return null;
		        } catch (SAXException e) {
		        	Log.e("Error: ", e.getMessage());
		                return null;
		        }catch (IOException e) {
		        	Log.e("Error: ", e.getMessage());
		            return null;
		        } catch (DOMException e) {
		        	Log.e("Error: ", e.getMessage());
	            return null;
		        }
		        // return DOM
		        return doc;
		}
	
		
		/**
		 * Returns the value of the element's first child: its text when that child is a text node,
		 * or "" when the element is empty.
		 */
		private String getFirstChildNodeValue(Node node) {
			String result = "";
			Node textNode = node.getFirstChild();
			if (textNode != null) {
				result = textNode.getNodeValue();
			}
			return result;
		}
		
		/**
		 * Shows the given text in a dialog with an OK button, unless a silent login is in
		 * progress.
		 */
		void showServerError(String responseData) {
			if (!m_isSilentLogin) {
				AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.currentActivity).create();
				alertDialog.setTitle("Error");
				alertDialog.setMessage(responseData);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				alertDialog.show();
			}
		}

		/**
		 * On success, the credentials are written to the native store only now, so a failed
		 * attempt can restore the previous ones from there. The login screen is closed, and the
		 * manage screen is opened when getLoginType() is 1. The username is then written to a text
		 * file in external storage, and write errors are ignored. On failure, a silent login ends
		 * in Logout and the evaluation message; an interactive one restores the stored
		 * credentials.
		 */
		void handleLoginResponse(String result, Node responseDataNode) {
			if (result.equals(STRING_SUCCESS)) {
				m_isLoggedIn = true;
				setRequiresManagementLogin(false);
				AddAccountInformation(responseDataNode);
				MainActivity.JniCall(JniCallObject.METHOD_SUBSCRIPTION_SET_USERNAME, new Object[]{m_username});
				MainActivity.JniCall(JniCallObject.METHOD_SUBSCRIPTION_SET_PASSWORD, new Object[]{m_password});
				MainActivity.JniCall(67, null);
				if (MainActivity.IsCurrentClass("AccountLoginActivity")) {
					MainActivity.currentActivity.finish();
					if (((AccountLoginActivity)MainActivity.currentActivity).getLoginType() == 1) {
						Intent manageAccountIntent = new Intent(MainActivity.currentActivity, AccountManageActivity.class);
						MainActivity.currentActivity.startActivity(manageAccountIntent);
					}
				} else if (MainActivity.IsCurrentClass("AccountCreateActivity")) {
					MainActivity.currentActivity.finish();
				} else if (MainActivity.IsCurrentClass("AccountActivity")) {
					((AccountActivity)MainActivity.currentActivity).Layout();
				}
				
				File usernameFile = new File(Environment.getExternalStorageDirectory().getPath()+"/dashcommand_user.txt");
				
				try {
					FileOutputStream oStream;
					oStream = new FileOutputStream(usernameFile);
					oStream.write(m_username.getBytes());
					oStream.flush();
					oStream.close();
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
				
			} else {
				if (m_isSilentLogin) {
					//silent login failed. log out
					Logout();
					MainActivity.globalMainActivity.ShowEvalModeMessage("");
					
				} else {
					//login failed. reset username and password
					m_username = (String)MainActivity.JniCall(JniCallObject.METHOD_SUBSCRIPTION_GET_USERNAME, null);
					m_password = (String)MainActivity.JniCall(JniCallObject.METHOD_SUBSCRIPTION_GET_PASSWORD, null);
				}
			}
		}
		
		/**
		 * Routes by the ApiResponse attribute. Unknown function names, and addpurchase, are
		 * ignored, but queued user actions still run afterwards in PostHandleResponseXML.
		 */
		void handleResponseData(String functionName, String result, Node responseDataNode) {	
			if (functionName.equals("login")) {
				handleLoginResponse(result, responseDataNode);
			} else if (functionName.equals("listdevices")) {
				handleListDevicesResponse(result, responseDataNode);
			} else if (functionName.equals("createaccount")) {
				handleCreateAccountResponse(result, responseDataNode);
			} else if (functionName.equals("editdetails")) {
				handleEditDetailsResponse(result, responseDataNode);
			} else if (functionName.equals("adddevice")) {
				handleAddDeviceResponse(result, responseDataNode);
			} else if (functionName.equals("removedevice")) {
				handleRemoveDeviceResponse(result, responseDataNode);
			} else if (functionName.equals("addpurchase")) {
				//no follow up action
			} else if (functionName.equals("listpurchasablefeatures")) {
				handleListPurchasableFeaturesResponse(result, responseDataNode);
			} else if (functionName.equals("listpurchases")) {
				handleListPurchasesResponse(result, responseDataNode);
			} else if (functionName.equals("validatepurchase")) {
				handleValidatePurchasesResponse(result, responseDataNode);
			} else if (functionName.equals("validateslidemepurchase")) {
				handleValidateWelneRelPurchasesResponse(result, responseDataNode);
			} else if (functionName.equals("changepassword")) {
				handleChangePasswordResponse(result, responseDataNode);
			} else if (functionName.equals("changeemail")) {
				handleChangeEmailResponse(result, responseDataNode);
			} else if (functionName.equals("redeemcoupon")) {
				handleRedeemCouponResponse(result, responseDataNode);
			}
			
		}
		
		/**
		 * Holds a parsed response while queued user messages are on screen. responseDataNode stays
		 * null if the response had no ResponseData element.
		 */
		class ResponseDataInformation {
			String function;
			String result;
			Node responseDataNode;
		};
		
		/**
		 * Shows one queued message per dialog; pressing OK cancels the dialog, and its cancel
		 * listener calls this method again. With two messages: dialog one, OK, dialog two, OK,
		 * queue empty, and only then PostHandleResponseXML. The response is therefore applied
		 * after every message is dismissed.
		 */
		void showNextUserMessage(final ResponseDataInformation responseDataInformation) {
			if (m_queuedUserMessages.size() == 0) {
				PostHandleResponseXML(responseDataInformation);
			} else {
				String userMessage = m_queuedUserMessages.get(0);
				m_queuedUserMessages.remove(0);
				AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.currentActivity).create();
				alertDialog.setTitle("");
				alertDialog.setMessage(userMessage);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				
				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						showNextUserMessage(responseDataInformation);
					}
				});
				alertDialog.show();
			}
		}
		
		/**
		 * Takes only the first queued action; unsupported ones are dropped by recursing until a
		 * supported one or an empty queue is found. The rest stay queued and run after the next
		 * response. For example, [RefreshDevices, RefreshPurchases] sends listdevices now, and its
		 * response pops RefreshPurchases to send listpurchases.
		 */
		void handleUserAction() {
			if (m_queuedUserActions.size() == 0) {
				return;
			}
			String action = m_queuedUserActions.get(0);
			m_queuedUserActions.remove(0);
			if (action.equals("RefreshDevices")) {
				ListDevices();
			} else if (action.equals("RefreshPurchases")) {
				ListPurchases();
			} else {
				//unsupported action
				handleUserAction();
			}
		}
		
		/**
		 * Returns null when the DOM throws IndexOutOfBoundsException, so loops treat that as the
		 * end of the siblings.
		 */
		Node getNextSibling(Node node) {
			Node nextSibling = null;
			try {
				nextSibling = node.getNextSibling();
			} catch ( IndexOutOfBoundsException ex ) {}
			
			return nextSibling;
		}
		
		/**
		 * Returns null when the node has no attribute map (non-element nodes) or lacks the named
		 * attribute, and callers treat null as malformed.
		 */
		String getAttributeValue(Node node, String attributeName) {
			String s = null;
			NamedNodeMap attributes = node.getAttributes();
			if (attributes != null) {
				Node attribute = attributes.getNamedItem(attributeName);
				if (attribute != null) {
					s = attribute.getNodeValue();
				}
			}
			return s;
		}
		
		/**
		 * Expects a top-level PPE element with ApiResponse and Result attributes. Its only
		 * children may be ResponseData, UserMessage with Message, and UserAction with Action. Any
		 * other child, including whitespace text between elements, rejects the whole response.
		 * Top-level nodes before PPE, such as comments, are skipped.
		 */
		void handleResponseXml(String responseXML) {
			Document XmlParser= getDomElement(responseXML);

			if ( XmlParser == null ) {
				showServerError(STRING_ERROR_MALFORMED_RESPONSE);
				return;
			}
			
			Node XmlRootNode = XmlParser.getFirstChild();
			
			while ( XmlRootNode != null && ! XmlRootNode.getNodeName().equals("PPE") ) {
				XmlRootNode = getNextSibling(XmlRootNode);
			}
			
			if ( XmlRootNode == null ) {
				showServerError(STRING_ERROR_MALFORMED_RESPONSE);
				return; 
			}
			
			if ( ! XmlRootNode.getNodeName().equals("PPE") ) {
				showServerError(STRING_ERROR_MALFORMED_RESPONSE);
				return;
			}
			
		    final ResponseDataInformation responseDataInformation = new ResponseDataInformation();
			
			responseDataInformation.function = getAttributeValue(XmlRootNode, "ApiResponse");
			responseDataInformation.result = getAttributeValue(XmlRootNode, "Result");
			
			if (responseDataInformation.function == null || responseDataInformation.result == null) {
				showServerError(STRING_ERROR_MALFORMED_RESPONSE);
				return;
			}
			
			for (Node childNode = XmlRootNode.getFirstChild(); childNode != null; childNode = getNextSibling(childNode)) {
				if (childNode.getNodeName().equals("ResponseData")) {
					responseDataInformation.responseDataNode = childNode;
				} else if (childNode.getNodeName().equals("UserMessage")) {
					String message = getAttributeValue(childNode, "Message");
					m_queuedUserMessages.add(message);
				} else if (childNode.getNodeName().equals("UserAction")) {
					String action = getAttributeValue(childNode, "Action");
					if (action == null) {
						showServerError(STRING_ERROR_MALFORMED_RESPONSE);
						return;
					}
					m_queuedUserActions.add(action);
				} else {
					showServerError(STRING_ERROR_MALFORMED_RESPONSE);
					return;
				}
			}
			
			if (m_queuedUserMessages.size() != 0) {
				showNextUserMessage(responseDataInformation);
			} else {
				PostHandleResponseXML(responseDataInformation);
			}
		}
		
		/**
		 * The function's handler runs before the next queued action, so state from this response
		 * is in place before a follow-up request is sent.
		 */
		void PostHandleResponseXML(final ResponseDataInformation responseDataInformation) {
			
			handleResponseData(responseDataInformation.function,
								responseDataInformation.result,
								responseDataInformation.responseDataNode);
			handleUserAction();
		}
		
		/**
		 * Requires the first child of ResponseData to be AccountDetails, otherwise it changes
		 * nothing and returns false. Unknown child elements are skipped. A non-empty optin sets
		 * m_optin true only when it parses to 1.
		 */
		boolean AddAccountInformation(Node responseDataNode) {
			boolean success = false;
			Node accountNode = responseDataNode.getFirstChild();
			if (accountNode != null && accountNode.getNodeName().equals("AccountDetails")) {
				success = true;
				Node node;
				for (node = accountNode.getFirstChild(); node != null; node = getNextSibling(node)) {
					String nodeName = node.getNodeName();
					if (nodeName.equals("username"))
						m_username = getFirstChildNodeValue(node);
					else if (nodeName.equals("email"))
						m_email = getFirstChildNodeValue(node);
					else if (nodeName.equals("name"))
						m_name = getFirstChildNodeValue(node);
					else if (nodeName.equals("company"))
						m_company = getFirstChildNodeValue(node);
					else if (nodeName.equals("address"))
						m_address = getFirstChildNodeValue(node);
					else if (nodeName.equals("phone"))
						m_phone = getFirstChildNodeValue(node);
					else if (nodeName.equals("optin")) {
						String optin = getFirstChildNodeValue(node);
						if (optin != null && optin.length() > 0) {
							m_optin =  Integer.parseInt(optin) == 1 ? true : false;
						}
					}
				}
				
			}
			return success;
		}
		
		/**
		 * m_deviceIsAdded is reset before the loop so that it ends true only if this device
		 * appears in the new list. Children not named device are skipped.
		 */
		private void addDevicesFromXml(Node devicesNode) {
			m_devices.clear();
			m_deviceIsAdded = false;
			Node node;
			for (node = devicesNode.getFirstChild(); node != null; node = getNextSibling(node)) {
				if (node.getNodeName().equals("device")) {
					addDeviceFromXml(node);
				}
			}
		}
		
		/**
		 * Appends one device. It is flagged as this one when its uuid equals the native system
		 * identifier; a device with no uuid element never matches.
		 */
		private void addDeviceFromXml(Node deviceNode) {
			String myDeviceUuid = (String)MainActivity.JniCall(JniCallObject.METHOD_GET_SYSTEM_IDENTIFIER_STRING, null);
			AccountDevice device  = new AccountDevice();
			Node xmlNode;
			for (xmlNode = deviceNode.getFirstChild(); xmlNode != null; xmlNode = getNextSibling(xmlNode)) {
				if (xmlNode.getNodeName().equals("id"))
					device.id = Integer.parseInt(getFirstChildNodeValue(xmlNode));
				else if (xmlNode.getNodeName().equals("uuid"))
					device.uuid = getFirstChildNodeValue(xmlNode);
				else if (xmlNode.getNodeName().equals("description"))
					device.description = getFirstChildNodeValue(xmlNode);
			}
			if (device.uuid != null && device.uuid.equals(myDeviceUuid)) {
				m_deviceIsAdded = true;
			}
			m_devices.add(device);
		}
		
		/**
		 * Native call 65 with 0 is made before the list is rebuilt, and each purchase is then
		 * passed on through native call 64 in addPurchaseFromXml.
		 */
		private void addPurchasesFromXml(Node purchasesNode) {
			m_purchases.clear();
			MainActivity.JniCall(65, new Object[]{new Integer(0)});
			Node node;
			for (node = purchasesNode.getFirstChild(); node != null; node = getNextSibling(node)) {
				if (node.getNodeName().equals("purchase")) {
					addPurchaseFromXml(node);
				}
			}
		}
		
		/**
		 * The mix of if and else-if tests does not change the result, because each child name can
		 * match at most one field. After the purchase is added, its feature_type, model_years and
		 * expiration time are passed to native call 64.
		 */
		private void addPurchaseFromXml(Node purchaseNode) {
			AccountPurchase purchase  = new AccountPurchase();
			Node xmlNode;
			for (xmlNode = purchaseNode.getFirstChild(); xmlNode != null; xmlNode = getNextSibling(xmlNode)) {
				if (xmlNode.getNodeName().equals("purchase_id"))
					purchase.purchase_id = Integer.parseInt(getFirstChildNodeValue(xmlNode));
				if (xmlNode.getNodeName().equals("purchase_time_utc"))
					purchase.purchase_time_utc = Long.parseLong(getFirstChildNodeValue(xmlNode));			
				if (xmlNode.getNodeName().equals("expiration_time_utc"))
					purchase.expiration_time_utc = Long.parseLong(getFirstChildNodeValue(xmlNode));
				else if (xmlNode.getNodeName().equals("feature_type"))
					purchase.feature_type = getFirstChildNodeValue(xmlNode);
				else if (xmlNode.getNodeName().equals("google_product_id"))
					purchase.google_product_id = getFirstChildNodeValue(xmlNode);
				else if (xmlNode.getNodeName().equals("model_years"))
					purchase.model_years = getFirstChildNodeValue(xmlNode);
				else if (xmlNode.getNodeName().equals("subscription_length"))
					purchase.subscription_length = Integer.parseInt(getFirstChildNodeValue(xmlNode));
				else if (xmlNode.getNodeName().equals("subscription_units"))
					purchase.subscription_units = getFirstChildNodeValue(xmlNode);
				if (xmlNode.getNodeName().equals("retail_price"))
					purchase.retail_price = getFirstChildNodeValue(xmlNode);
				if (xmlNode.getNodeName().equals("currency"))
					purchase.currency = getFirstChildNodeValue(xmlNode);
				else if (xmlNode.getNodeName().equals("description"))
					purchase.description = getFirstChildNodeValue(xmlNode);
			}
			
			m_purchases.add(purchase);
			
			MainActivity.JniCall(64, new Object[]{new String(purchase.feature_type), new String(purchase.model_years), new Long(purchase.expiration_time_utc)});
		}
		
		/**
		 * Rebuilds the list from the first child of ResponseData and marks the list as received.
		 * In a silent login, a list without this device logs the user out and shows the evaluation
		 * message. Either screen that shows devices is redrawn if it is current.
		 */
		private void handleListDevicesResponse(String result, Node responseDataNode) {
			if (result.equals(STRING_SUCCESS)) {
				Node devicesNode = responseDataNode.getFirstChild();
				addDevicesFromXml(devicesNode);
				m_receivedDevices = true;
				if (m_isSilentLogin && getMyAccountDevice() == null) {
					Logout();
					MainActivity.globalMainActivity.ShowEvalModeMessage("");
				}
				if (MainActivity.IsCurrentClass("AccountActivity")) {
					((AccountActivity)MainActivity.currentActivity).Layout();
				}
				if (MainActivity.IsCurrentClass("AccountDevicesActivity")) {
					((AccountDevicesActivity)MainActivity.currentActivity).Layout();
				}
			}
		}
		
		/**
		 * Rebuilds the purchase list, refreshes the purchased state in MainActivity and redraws
		 * any purchase or account screen that is current, then makes native call 69.
		 */
		private void handleListPurchasesResponse(String result, Node responseDataNode) {
			if (result.equals(STRING_SUCCESS)) {
				m_purchases.clear();
				Node devicesNode = responseDataNode.getFirstChild();
				addPurchasesFromXml(devicesNode);
				MainActivity.globalMainActivity.SetIsDashCommandPurchased();
				if (MainActivity.IsCurrentClass("AccountPurchaseActivity")) {
					((AccountPurchaseActivity)MainActivity.currentActivity).Layout();
				}
				if (MainActivity.IsCurrentClass("AccountActivity")) {
					((AccountActivity)MainActivity.currentActivity).Layout();
				}
				MainActivity.JniCall(69, null);
			}
			
		}
		
		/**
		 * The dialog cannot be dismissed by back or outside touch, so the only way out is OK,
		 * which logs in with the credentials cached by CreateAccount. A failed creation clears
		 * those credentials instead.
		 */
		private void handleCreateAccountResponse(String result, Node responseDataNode) {
			if (result.equals(STRING_SUCCESS)) {
				AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.currentActivity).create();
				alertDialog.setTitle("Account Created!");
				alertDialog.setMessage("We will now log you in with your new account.");
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						doLogin(m_username, m_password);
					}
				});
				alertDialog.setCancelable(false);
				alertDialog.show();
			} else {
				m_username = "";
				m_password = "";
			}	
			
		}
		
		private void handleEditDetailsResponse(String result, Node responseDataNode) {
			if (result.equals(STRING_SUCCESS)) {
				MainActivity.globalMainActivity.ShowAlertCallback("", "Your information has been updated");
			}
			
		}
		
		/**
		 * On success, only the returned device is appended, not a refreshed list; the flag is set
		 * and the current screen is closed. On failure, a capacity element as the first child
		 * tells AccountAddDeviceActivity that the account's device limit was reached.
		 */
		private void handleAddDeviceResponse(String result, Node responseDataNode) {
			if (result.equals(STRING_SUCCESS)) {
				Node deviceNode = responseDataNode.getFirstChild();
				if (deviceNode != null && deviceNode.getNodeName().equals("device")) {
					addDeviceFromXml(deviceNode);
					m_deviceIsAdded = true;
					MainActivity.currentActivity.finish();
				}
			} else {
				Node deviceNode = responseDataNode.getFirstChild();
				if (deviceNode != null && deviceNode.getNodeName().equals("capacity")) {
					if (MainActivity.IsCurrentClass("AccountAddDeviceActivity")) {
						((AccountAddDeviceActivity)MainActivity.currentActivity).onCapacity();
					}
				}                                                          
			}			
		}
		
		/**
		 * An id of 0, or one that fails to parse, is ignored. After the matching device is
		 * removed, if this device is no longer listed and the user is not on the add-device
		 * screen, the user is logged out and returned to AccountActivity. Otherwise the current
		 * device screen is notified.
		 */
		private void handleRemoveDeviceResponse(String result, Node responseDataNode) {
			if (result.equals(STRING_SUCCESS)) {
				Node deviceNode = responseDataNode.getFirstChild();
				if (deviceNode != null && deviceNode.getNodeName().equals("device_id")) {
					int device_id = 0;
					try {
						device_id = Integer.parseInt(getFirstChildNodeValue(deviceNode));
					} catch (NumberFormatException e) {}			
					if (device_id != 0) {
						for (int i = 0; i < m_devices.size(); i++) {
							AccountDevice remove_device = m_devices.get(i);
							if (remove_device.id == device_id) {
								m_devices.remove(i);
								AccountDevice my_device = getMyAccountDevice();
								if (my_device == null) {
									if (!MainActivity.IsCurrentClass("AccountAddDeviceActivity")) {
										m_deviceIsAdded = false;
										Logout();
										MainActivity.globalMainActivity.RevertToActivity("com.telnero.DashCommand.AccountActivity");
										return;
									}
								}
							}
						}
						if (MainActivity.IsCurrentClass("AccountDevicesActivity")) {
							((AccountDevicesActivity)MainActivity.currentActivity).Layout();
						} else if (MainActivity.IsCurrentClass("AccountAddDeviceActivity")) {
							((AccountAddDeviceActivity)MainActivity.currentActivity).didRemoveDevice();
						}
					}
				}
			}			
		}
		
		/**
		 * Requires ResponseData's first child to be purchasable_features, with only feature
		 * children. On the first bad child an error is shown and the method stops; features parsed
		 * before it stay in the list and no screen is notified.
		 */
		public void handleListPurchasableFeaturesResponse(String result, Node responseDataNode) {
			if (result.equals(STRING_SUCCESS)) {
				m_purchasableFeatures.clear();
				Node purchasableFeaturesNode = responseDataNode.getFirstChild();
				
				if (purchasableFeaturesNode == null) {
					showServerError(STRING_ERROR_MALFORMED_RESPONSE);
					return;
				}
				if (purchasableFeaturesNode.getNodeName().equals("purchasable_features")) {
					Node featureNode;
					for (featureNode = purchasableFeaturesNode.getFirstChild(); featureNode != null; featureNode = getNextSibling(featureNode)) {
						if (!featureNode.getNodeName().equals("feature")) {
							showServerError(STRING_ERROR_MALFORMED_RESPONSE);
							return;
						}
						PurchasableFeature feature = new PurchasableFeature();
						Node dataNode;
						for (dataNode = featureNode.getFirstChild(); dataNode != null; dataNode = getNextSibling(dataNode)) {
							if (dataNode.getNodeName().equals("feature_type"))
								feature.feature_type = getFirstChildNodeValue(dataNode);
							if (dataNode.getNodeName().equals("group_description"))
								feature.group_description = getFirstChildNodeValue(dataNode);
							if (dataNode.getNodeName().equals("google_product_id"))
								feature.google_product_id = getFirstChildNodeValue(dataNode);
							if (dataNode.getNodeName().equals("model_years"))
								feature.model_years = getFirstChildNodeValue(dataNode);
							if (dataNode.getNodeName().equals("subscription_length"))
								feature.subscription_length = getFirstChildNodeValue(dataNode);
							if (dataNode.getNodeName().equals("subscription_units"))
								feature.subscription_units = getFirstChildNodeValue(dataNode);
							if (dataNode.getNodeName().equals("description"))
								feature.description = getFirstChildNodeValue(dataNode);
							if (dataNode.getNodeName().equals("retail_price"))
								feature.retail_price = getFirstChildNodeValue(dataNode);
						}
						
						m_purchasableFeatures.add(feature);
					}
					if (MainActivity.IsCurrentClass("AccountPurchaseActivity")) {
						((AccountPurchaseActivity)MainActivity.currentActivity).ReceivedPurchasableFeatures();
					} else if (MainActivity.IsCurrentClass("AccountPurchaseWelneRelActivity")) {
						((AccountPurchaseWelneRelActivity)MainActivity.currentActivity).ReceivedPurchasableFeatures();
					} else if (MainActivity.IsCurrentClass("AccountActivity")) {
						((AccountActivity)MainActivity.currentActivity).PurchaseableFeaturesReceived();
					}
					return;
				} else {
					showServerError(STRING_ERROR_MALFORMED_RESPONSE);
					return;
				}
			}
		}
		
		/**
		 * Only a success result notifies a screen, and only the two purchase screens checked here
		 * are told.
		 */
		public void handleValidatePurchasesResponse(String result, Node responseDataNode) {
			if (result.equals(STRING_SUCCESS)) {
				if (MainActivity.IsCurrentClass("AccountPurchaseItemActivity")) {
					((AccountPurchaseItemActivity)MainActivity.currentActivity).onPurchaseValidated();
				} else if (MainActivity.IsCurrentClass("AccountPurchaseActivity")) {
					((AccountPurchaseActivity)MainActivity.currentActivity).ReceivedValidateResponse();
				}
			}
		}
		
		/**
		 * Same as handleValidatePurchasesResponse, but for the validateslidemepurchase function
		 * and its own pair of screens.
		 */
		public void handleValidateWelneRelPurchasesResponse(String result, Node responseDataNode) {
			if (result.equals(STRING_SUCCESS)) {
				if (MainActivity.IsCurrentClass("AccountPurchaseItemWelneRelActivity")) {
					((AccountPurchaseItemWelneRelActivity)MainActivity.currentActivity).onPurchaseValidated();
				} else if (MainActivity.IsCurrentClass("AccountPurchaseWelneRelActivity")) {
					((AccountPurchaseWelneRelActivity)MainActivity.currentActivity).ReceivedValidateResponse();
				}
			}
		}
		
		/**
		 * Any result other than Failure keeps the new password and saves it natively; Failure
		 * restores the stored password.
		 */
		public void handleChangePasswordResponse(String result, Node responseDataNode) {
			if (result.equals(STRING_FAILURE)) {
				//reset password
				m_password = (String)MainActivity.JniCall(JniCallObject.METHOD_SUBSCRIPTION_GET_PASSWORD, null);
			} else {
				m_password = m_newPassword;
				MainActivity.JniCall(JniCallObject.METHOD_SUBSCRIPTION_SET_PASSWORD, new Object[]{m_password});
			}
		}
		
		/**
		 * The email cached by ChangeEmail is applied only on Success; any other result keeps the
		 * old one.
		 */
		public void handleChangeEmailResponse(String result, Node responseDataNode) {
			if (result.equals(STRING_SUCCESS)) {
				m_email = m_newEmail;
			}
		}
		
		/**
		 * Any result except Failure closes the current screen.
		 */
		public void handleRedeemCouponResponse(String result, Node responseDataNode) {
			if (!result.equals(STRING_FAILURE)) {
				MainActivity.currentActivity.finish();
			}
		}
		
		/**
		 * Linear search for this device by native system identifier; equals is called on the
		 * identifier, so a device with a null uuid simply doesn't match.
		 */
		AccountDevice getMyAccountDevice() {
			String myDeviceUuid = (String)MainActivity.JniCall(JniCallObject.METHOD_GET_SYSTEM_IDENTIFIER_STRING, null);
			for (int i = 0; i < m_devices.size(); i++) {
				AccountDevice device = m_devices.get(i);
				if (myDeviceUuid.equals(device.uuid)) {
					return device;
				}
			}
			return null;
		}
	};
	
	private RequestHandler m_requestHandler = null;
	
	/**
	 * Runs the blocking HTTP call off the handler's thread and returns the status code and body as
	 * a Message. On a protocol or IO error it shows a connection alert (unless silent) and sends
	 * message 0, which hides the busy indicator. Only an IOException also queues the logout check.
	 */
	private class RequestThread extends Thread {
		HttpClient m_httpClient = null;
		HttpPost m_httpPost = null;
		public RequestThread(HttpClient httpClient, HttpPost httpPost) {
			m_httpClient = httpClient;
			m_httpPost = httpPost;
		}
		
		public void run() {
			HttpResponse response;
			String responseData;
			try {
				response = m_httpClient.execute(m_httpPost);
				HttpEntity httpEntity = response.getEntity();
				responseData = EntityUtils.toString(httpEntity);
				Message responseMessage = Message.obtain();
				responseMessage.what = response.getStatusLine().getStatusCode();
				responseMessage.obj = responseData;
				m_requestHandler.sendMessage(responseMessage);
				outstandingHttpPosts.remove(m_httpPost);
			} catch ( ClientProtocolException ex ) {
				if (!m_isSilentLogin) {
					String vendorName = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_VENDOR_NAME, null);
					MainActivity.globalMainActivity.ShowAlertCallback("", "Failed to connect to the " + vendorName + " server.");
				}
				m_requestHandler.sendEmptyMessage(0);
			} catch ( IOException ex2 ) {
				if (!m_isSilentLogin) {
					String vendorName = (String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_VENDOR_NAME, null);
					MainActivity.globalMainActivity.ShowAlertCallback("", "Failed to connect to the " + vendorName + " server. Please check your Internet connection and try again. " + ex2.getMessage());
				}
				m_requestHandler.sendEmptyMessage(0);
				m_handler.sendEmptyMessage(AccountHandler.ACTION_CHECK_SHOULD_LOGOUT);
			}
		}
	};
	
	/**
	 * Hides any indicator already shown, then posts the fields form-encoded to the base URL plus
	 * "api.php" on a new RequestThread. Only non-silent requests show the cancelable indicator,
	 * whose cancel listener is this object. Each call uses a new client instance.
	 */
	public void sendRequest(List<NameValuePair> requestVars) {
		MainActivity.currentActivity.HideCancelableBusyIndicatorInActivity();
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(MainActivity.getAccountServerBaseUrl() + "api.php");

		try {
			httppost.setEntity(new UrlEncodedFormEntity(requestVars));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// Listed so that cancelling the busy indicator aborts it.
		outstandingHttpPosts.add(httppost);
		Thread request = new RequestThread(httpclient, httppost);
		request.start();
		
		if (!m_isSilentLogin) {
			MainActivity.currentActivity.ShowCancelableBusyIndicatorInActivity("Contacting server...", this);
		}
		
	}

	/**
	 * Aborts every post still listed, emptying the list from index 0, then hides the indicator.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		while (!outstandingHttpPosts.isEmpty()) {
			outstandingHttpPosts.get(0).abort();
			outstandingHttpPosts.remove(0);
		}
		MainActivity.currentActivity.HideCancelableBusyIndicatorInActivity();
	}

}
