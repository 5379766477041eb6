/*
 * Lists ways to contact support, always email and a forum link only for one private label type,
 * and acts on the chosen row. Rows carry fixed ids, and the click handler switches on the id
 * rather than on the position. Composing a mail reads product, version and address strings from
 * the native layer on a separate thread, then opens a mail chooser. Every action is blocked with
 * an alert while the head unit radio connection check reports connected.
 */
package com.telnero.DashCommand;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class ContactActivity extends PPE_Activity implements AdapterView.OnItemClickListener
{
	ListView listView = null;
	
	/**
	 * Row ids passed to addItemWithId and returned as the click id, so reordering the rows does
	 * not change them.
	 */
	private final int ID_EMAIL = 1;
	private final int ID_FORUM = 2;
	private final int ID_USER_SURVEY = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_plain);
        
        // Get the private label type
        int privateLabelType = (Integer) MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_LABEL_TYPE, null);
        
        listView = (ListView)findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        PListAdapter adapter = new PListAdapter(this);
        // Added first and unconditionally; the forum row follows only for the matching label type.
        adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Email support"), ID_EMAIL);
        if(privateLabelType == MainActivity.PRIVATELABEL_TYPE_DASHCOMMAND)
        	adapter.addItemWithId(new PListItem(PListAdapter.ITEM_TYPE_LABEL, "Visit the DashCommand forum"), ID_FORUM);
        listView.setAdapter(adapter);
    }

	/**
	 * The long id is narrowed to int for the switch; an id with no matching case does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id)
	{
	    // Not while connected to Pioneer
	    if( MainActivity.globalMainActivity.IsPioneerAppRadioConnected() )
	        MainActivity.globalMainActivity.ShowAlertCallback("", "This feature is disabled while connected to the Pioneer head unit.");
	    else
        {
            switch((int)id)
            {
                case ID_USER_SURVEY:
                {
                    // Open URL for user survey
                    Intent updateIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse((String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_USER_SURVEY_URL, null)));
                    startActivity(updateIntent);
                    break;
                }
                case ID_EMAIL:
                {
                    // Send email thread
                    ContactEmailThread SendEmail = new ContactEmailThread();
                    SendEmail.start();
                    break;
                }
                case ID_FORUM:
                {
                    // Open URL for forum
                    Intent updateIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse((String)MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_FORUM_URL, null)));
                    startActivity(updateIntent);
                    break;
                }
            }
        }
    }
    
    /**
     * Builds a plain text support mail with no attachment; the subject is the product name plus
     * the local time, and the body adds the version and device model.
     */
    public class ContactEmailThread extends Thread
    {
        public void run()
        {
            // Launch email app
            String timeStr = MainActivity.GetLocalTimeString();
            String versionStr = (String) MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_SOFTWARE_VERSION_STRING, null);
            String productStr = (String) MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_PRODUCT_NAME_NO_TRADEMARK, null);
            String emailAddressStr = (String) MainActivity.JniCall(JniCallObject.METHOD_PRIVATELABEL_GET_VENDOR_SUPPORT_EMAIL, null);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("application/octet-stream");
            String[] email = new String[] {emailAddressStr};
            sendIntent.putExtra(Intent.EXTRA_EMAIL, email);
            String subjectString = productStr + " " + timeStr;
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectString);
            String bodyString = "Date/Time: " + timeStr + "\n\nSent from " + productStr + " " + versionStr + " on my " + Build.MODEL + ".\n\n";
            sendIntent.putExtra(Intent.EXTRA_TEXT, bodyString);
            startActivity(Intent.createChooser(sendIntent, "Send mail..."));
        }
    }
}
