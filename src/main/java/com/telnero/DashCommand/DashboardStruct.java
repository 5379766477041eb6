package com.telnero.DashCommand;

import android.graphics.Bitmap;

/**
 * 
 * Encapsulates basic dash info for presenting compact form of dash info on DownloadDashboards screen.
 * Contains additional fields for downloading and for showing details on DashboardDetails screen.
 * 
 */
public class DashboardStruct
{
	// from dashboard list screen
	public int    dashId      = 0;
	public int    fileId      = 0;
	public String title       = null;
	public String size        = null;
	public String date        = null;
	public String version	  = null;
	
	// from dashboard details screen
	public String description = null;
	public String author      = null;
	public Bitmap image       = null;
	public String imageUrl    = null;
	
	// for downloading:
	public String userFilename = null;
	public String skinsetName  = null;
	
	
	/**
	 * Sets only these five fields; fileId, title, size, date, author, image and skinsetName keep
	 * their values.
	 */
	public void SetExtraFields( int dashId,  String description,  String imageUrl,  String userFilename,  String version )
	{
		this.dashId       = dashId;
		this.description  = description;
		this.imageUrl     = imageUrl;
		this.userFilename = userFilename;
		this.version      = version;
	}
}
