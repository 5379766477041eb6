/*
 * Welcome screen with four buttons: two open web pages, one starts the purchase flow and one
 * closes the screen. setup inflates the layout and wires every button to onClick; it runs in
 * onCreate and again on each configuration change, so the layout is reloaded for the new
 * configuration.
 */
package com.telnero.DashCommand;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class RandMcNallyGettingStarted extends Activity implements View.OnClickListener
	{
	@Override
	public void onCreate(Bundle savedInstanceState) 
		{
		super.onCreate(savedInstanceState);
		setup();
		}

	@Override
	public void onConfigurationChanged(Configuration c)
 		{
		super.onConfigurationChanged(c);
		setup();
		}
		
	private void setup()
		{
		setContentView(R.layout.rand_mcnally_getting_started);
		
		Button buttonLearnMore = (Button)findViewById(R.id.button_learn_more);
		Button buttonBuyDongle = (Button)findViewById(R.id.button_buy_dongle);
		Button buttonBuyApp = (Button)findViewById(R.id.button_buy);
		Button buttonContinue = (Button)findViewById(R.id.button_continue);
		
		buttonLearnMore.setOnClickListener(this);
		buttonBuyDongle.setOnClickListener(this);
		buttonBuyApp.setOnClickListener(this);
		buttonContinue.setOnClickListener(this);
		}
	
    /**
     * Logged-in users go straight to the purchase screen with feature "generic" and an empty year;
     * others go to the account screen first. Either way this screen finishes.
     */
    public void LaunchPurchasePage() 
	    {
		if (MainActivity.s_accountCallApi.getIsLoggedIn())
	    	{
   			Intent intent = new Intent(this, AccountPurchaseWelneRelActivity.class);
   			intent.putExtra("feature", "generic");
   			intent.putExtra("year", "");
   			startActivity(intent);
	    	}
		else
	    	{
   			Intent intent = new Intent(this, AccountActivity.class);
   			startActivity(intent);
	    	}
		
		finish();
	    }	

	public void onClick(View v) 
		{
        if (v.getId() == R.id.button_learn_more)
    		{
            // ACTION_VIEW hands the address to whichever app handles web links.
            String url = "http://www.vendor.example/support-page";
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
    		}
        else if (v.getId() == R.id.button_buy_dongle)
    		{
            String url = "http://www.vendor.example/buy-adapter";
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
    		}
        else if (v.getId() == R.id.button_buy)
        	{
        	LaunchPurchasePage();
        	}
        else if (v.getId() == R.id.button_continue)
        	{
        	finish();
        	}
		}	
	}
