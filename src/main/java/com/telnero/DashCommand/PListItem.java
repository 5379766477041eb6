/*
 * Carries the data for one row of a list: an int type fixed at construction, up to six label
 * strings, a hint, a checked state, and an image given as a bitmap, a URL or a resource id, plus
 * skin-download fields. Each constructor fills only the fields its arguments name and leaves the
 * rest at their declared defaults. A header item built through the two-argument text constructor
 * starts disabled; all other items start enabled.
 */
package com.telnero.DashCommand;

import android.graphics.Bitmap;

public class PListItem
{
	public String labelText = null;
	public String label2Text = null;
	public String label3Text = null;
	public String label4Text = null;
	public String label5Text = null;
	public String label6Text = null;
	public String hint = null;
	public String dashTitle = null;
	public String dashSize = null;
	public String dashAuthor = null;
	public String dashSkinsetName = null;
	public boolean checked = false;
	public Bitmap image = null;
	public String imageUrl = null;
	public int fileId = 0;
	public int imageResource = 0;
	/**
	 * float1 and long1 hold the skin rating and date when the skin constructor is used; the other
	 * constructors leave them at zero.
	 */
	public float float1 = 0.0f;
	
	public long long1 = 0L;
	public long id = 0;
	public boolean isEnabled = true;
	
	/**
	 * Only the constructors set type and there is no setter, so an item's type never changes after
	 * creation.
	 */
	private int type = 0;
	public int getType()
	{
		return type;
	}
	
	//! "Blank" constructor:
	PListItem( int item_type )
	{
		// Only the type is set; labels stay null, checked stays false and isEnabled stays true.
		type = item_type;
	}
	
	/**
	 * Only this constructor disables a header item; the others leave isEnabled true for any type.
	 */
	public PListItem( int item_type, String labeltext )
	{
		type = item_type;
		labelText = labeltext;
		
		if( item_type == PListAdapter.ITEM_TYPE_HEADER )
			isEnabled = false;
	}
	
	public PListItem( int item_type, String labeltext, int resource )
	{
		type = item_type;
		labelText = labeltext;
		imageResource = resource;
	}
	
	// This is for skins
	public PListItem( int item_type, String title, long date, float rating, String size, String downloads, String views, String image_url, String author, String skinset_name, int fileId )
	{
		// Maps the skin arguments onto generic fields: the date goes into long1, the rating into
		// float1, downloads into label3Text and views into label4Text. labelText stays null.
		type = item_type;
		
		dashTitle = title;
		long1 = date;
		float1 = rating;
		dashSize = size;
		label3Text = downloads;
		label4Text = views;
		imageUrl = image_url;
		dashAuthor = author;
		dashSkinsetName = skinset_name;
		this.fileId = fileId;
	}
	
	/**
	 * Overloads are told apart by the type of the third argument: a String picks this one, an int
	 * picks the image-resource one, and a boolean picks the one-line checkbox one.
	 */
	public PListItem( int item_type, String labeltext, String label2text )
	{
		type = item_type;
		
		label2Text = label2text;
		labelText = labeltext;
	}
	
	public PListItem( int item_type, String labeltext, String label2text, String hintText )
	{
		type = item_type;
		
		label2Text = label2text;
		labelText = labeltext;
		hint = hintText;
	}
	
	public PListItem( int item_type, String labeltext, String label2text, String label3text, int resource )
	{
		type = item_type;
		
		labelText = labeltext;
		label2Text = label2text;
		label3Text = label3text;
		imageResource = resource;
	}

	public PListItem( int item_type, String labeltext, String label2text, String label3text, String label4text )
	{
		type = item_type;
		
		labelText = labeltext;
		label2Text = label2text;
		label3Text = label3text;
		label4Text = label4text;
	}

	public PListItem( int item_type, String labeltext, String label2text, String label3text, String label4text, int resource )
	{
		type = item_type;
		
		labelText = labeltext;
		label2Text = label2text;
		label3Text = label3text;
		label4Text = label4text;
		imageResource = resource;
	}

	// This is for 6-line elements
	public PListItem( int item_type, String labeltext, String label2text, String label3text, String label4text, String label5text, String label6text )
	{
		type = item_type;

		labelText = labeltext;
		label2Text = label2text;
		label3Text = label3text;
		label4Text = label4text;
		label5Text = label5text;
		label6Text = label6text;
	}
	
	public PListItem( int item_type, String labeltext, String label2text, String label3text, String label4text, boolean hasCheckbox )
	{
		// The boolean is stored as the initial checked state, the same as in the two shorter
		// checkbox constructors.
		labelText = labeltext;
		label2Text = label2text;
		label3Text = label3text;
		label4Text = label4text;
		checked = hasCheckbox;
		
		type = item_type;
	}
	
	// This is for a 2-line item with a checkbox
	public PListItem( int item_type, String labeltext, String label2text, boolean checkbox )
	{
		type = item_type;
		
		labelText = labeltext;
		label2Text = label2text;
		checked = checkbox;
	}

	// This is for a 1-line item with a checkbox
	public PListItem( int item_type, String labeltext, boolean checkbox )
	{
		type = item_type;
		
		checked = checkbox;
		labelText = labeltext;
	}
	
	/**
	 * Changes isEnabled after construction, for example to re-enable a header made by the
	 * two-argument text constructor.
	 */
	public void setEnabled( boolean enabled )
	{
		this.isEnabled = enabled;
	}
}
