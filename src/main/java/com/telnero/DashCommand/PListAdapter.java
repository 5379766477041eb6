/*
 * An Android list adapter that keeps an ordered list of PListItem records and builds one row view
 * per item, picking the layout and the fields to fill from the item's integer type. A recycled row
 * is reused only when the Integer tag saved on it records the same type; otherwise a new row is
 * inflated from the parent activity. Items of the five radio types form one single-choice group
 * that RadioSelected and GetSelectedRadioPosition manage, optionally with an outside radio button
 * that stands for one past the last item. Dashboard rows with no bitmap start a UrlImageThread,
 * which downloads and decodes the image and posts the item and bitmap to the Handler made in the
 * constructor; the Handler is bound to the constructing thread's looper, so it applies the image
 * there by finding the item's current index. Only RadioSelected, setChecked and UpdateRowImage
 * call notifyDataSetChanged themselves, so callers of the add, remove and clear methods must
 * refresh the list themselves.
 */
package com.telnero.DashCommand;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

// Provides abstraction for building a list view from an array of labels
public class PListAdapter extends BaseAdapter {
	/**
	 * Backing store in display order; every position argument in this class is an index into it.
	 */
	private ArrayList<PListItem> items = new ArrayList<PListItem>();
	/**
	 * Radio button outside the list; RadioSelected checks it only when the position equals
	 * getCount().
	 */
	private RadioButton extraRadioButton = null;
	/**
	 * Background threads reach the adapter only through this handler, by posting messages.
	 */
	public ListAdapterHandler handler = null;
	private Activity parentActivity;
	/**
	 * When true, dashboard rows show label4Text as a view count; when false they show label3Text
	 * as a download count.
	 */
	private boolean useViews = false;
	/**
	 * Attached to every checkbox and radio button bound by getView; each such button carries its
	 * row position as an Integer tag, so the listener can map a click back to an item.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = null;

    /**
     * Type codes read from PListItem.getType(); getView switches on them and also saves the code
     * as each row's tag for reuse.
     */
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_LABEL = 1;
    public static final int ITEM_TYPE_LABEL_CHECKBOX = 2;
    public static final int ITEM_TYPE_LABEL_SUBLABEL = 3;
    public static final int ITEM_TYPE_LABEL_RIGHTLABEL = 4;
    public static final int ITEM_TYPE_VIEW_DASHBOARD = 5;
    public static final int ITEM_TYPE_LABEL_RADIO = 6;
    public static final int ITEM_TYPE_PID_CHECKBOX = 7;
    public static final int ITEM_TYPE_LABEL_SUBLABEL_HINT = 8;
    public static final int ITEM_TYPE_VEHICLE_DESCRIPTION = 10;
    public static final int ITEM_TYPE_VEHICLE_SELECTION = 11;
    public static final int ITEM_TYPE_3LABEL_RIGHTIMAGE = 12;
    public static final int ITEM_TYPE_LABEL_RIGHTIMAGE = 13;
    public static final int ITEM_TYPE_DATA_LOG_OVERVIEW = 14;
    public static final int ITEM_TYPE_LABEL_SUBLABEL_RADIO = 15;
    public static final int ITEM_TYPE_LABEL_RIGHTLABEL_LEFTIMAGE = 17;
    public static final int ITEM_TYPE_4LABEL_RIGHTIMAGE = 18;
    public static final int ITEM_TYPE_LIST_FOOTER_2_BUTTON = 19;
    public static final int ITEM_TYPE_LABEL_SUBLABEL_RADIO_DIALOG = 20;
    public static final int ITEM_TYPE_LABEL_DIALOG = 21;
    public static final int ITEM_TYPE_LABEL_RIGHTLABEL_RADIO = 22;
    public static final int ITEM_TYPE_LABEL_RIGHTCOLOR = 23;
    public static final int ITEM_TYPE_4LABEL = 24;

	/**
	 * The parent's layout inflater builds every row, and some row types cast the parent to
	 * View.OnClickListener, so the activity must implement that interface if those types are used.
	 */
	public PListAdapter(Activity parent){
		super();
	    
	    parentActivity = parent;
	    
	    // Threads can't update the UI, so they send us messages instead
	    handler = new ListAdapterHandler(this);
	}
	
	/**
	 * Read on the next getView bind; this call does not refresh rows already on screen.
	 */
	public void UseDashboardViews(boolean useViews)
	{
		this.useViews = useViews;
	}
	
    public void RadioSetExtra(RadioButton rb)
    {
    	this.extraRadioButton = rb;
    }	
		
    /**
     * Applies only to rows bound after the call, since getView attaches the listener at bind time.
     */
    public void SetOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
    {
    	this.onCheckedChangeListener = listener;
    }
		
    /**
     * Exactly these five types belong to the single-choice group; the radio methods skip every
     * other item.
     */
    private boolean IsRadioType(PListItem pi)
    {
    	if (pi.getType() == ITEM_TYPE_LABEL_RADIO
    		|| pi.getType() == ITEM_TYPE_LABEL_SUBLABEL_RADIO
    		|| pi.getType() == ITEM_TYPE_LABEL_SUBLABEL_RADIO_DIALOG 
    		|| pi.getType() == ITEM_TYPE_VEHICLE_SELECTION
    		|| pi.getType() == ITEM_TYPE_LABEL_RIGHTLABEL_RADIO)
    		return true;
    	else
    		return false;
    }
    
    /**
     * Scans in list order and returns the index of the first checked radio item, e.g. header,
     * unchecked radio, checked radio gives 2; returns -1 when none is checked, which includes the
     * case where only the extra button is selected.
     */
    public int GetSelectedRadioPosition()
    {
    	for(int i = 0; i < this.getCount(); i++)
    	{
    		PListItem pi = (PListItem)this.getItem(i);
    		if (IsRadioType(pi))
    		{
    			if (pi.checked)
    				return i;
    		}
    	}
    	return -1;
    }
		
	// The extra radio button stands for the position just past the last item
    public void RadioSelected(int position)
    {
    	for(int i = 0; i < this.getCount(); i++)
    	{
    		PListItem pi = (PListItem)this.getItem(i);
    		if (IsRadioType(pi))
    		{
    			if (i == position){
    				pi.checked = true;
    			}
    			else
    			{
    				pi.checked = false;
    			}
    		}
    	}
    	
    	if (this.extraRadioButton != null)
    	{
    		boolean otherSelected = false;
    		if (position == this.getCount())
    			otherSelected = true;
    		
    		this.extraRadioButton.setChecked(otherSelected);
    	}
    	
    	// Refresh so visible rows rebind and show the new checked states.
    	this.notifyDataSetChanged();
    }
    
    /**
     * Sets only this item and leaves the other radios as they are, unlike RadioSelected; non-radio
     * items are unchanged, but the list is still refreshed. A position out of range throws from
     * the ArrayList.
     */
    public void setChecked(int position, boolean checked)
    {
    	PListItem pi = (PListItem)this.getItem(position);
		if (IsRadioType(pi))
		{
			pi.checked = checked;
		}
    	
    	this.notifyDataSetChanged();
    }

    // Listener needs to call this after image loads
    // TODO: how could this be generalized?  It would need to handle any type of row changing
    public void UpdateRowImage(int position, Bitmap bmp)
    {
    	// position is the item's current index; the handler looks it up when the load ends.
    	PListItem pi = (PListItem)this.getItem(position);
    	// Once the item holds a bitmap, later binds show it and start no further download.
    	pi.image = bmp;
    	notifyDataSetChanged();
    }
    
    /**
     * Later items shift down one index, so position tags on rows already bound are out of date
     * until getView runs again.
     */
    public void RemoveItem(int position)
    {
    	items.remove(position);
    }
	
    public void Clear()
    {
    	items.clear();
    }
    
	public void addItem(PListItem item){
		items.add(item);
	}

	/**
	 * Sets the id that getItemId returns and getItemById searches for; addItem keeps whatever id
	 * the item already has.
	 */
	public void addItemWithId(PListItem item, long id){
		item.id = id;
		items.add(item);
	}
	
	 /**
	  * Returning false makes the ListView ask isEnabled for each row.
	  */
	 @Override
	 public boolean areAllItemsEnabled(){
		 return false;
	}

	 /**
	  * Positions at or past the end return false instead of throwing; a negative position still
	  * throws from the ArrayList.
	  */
	 public boolean isEnabled(int position){
		if (position < items.size())
			return items.get(position).isEnabled;
		else
			return false;
	}
	
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Linear scan that returns the first item with a matching id, so with duplicate ids the
	 * earliest one wins; returns null when nothing matches.
	 */
	public Object getItemById(long id) {		
		PListItem item;
		
		for(int i = 0; i < items.size(); i++)
		{
			item = items.get(i);
			if (item.id == id)
				return item;
		}
		
		return null;
	}
	
	public long getItemId(int position) {
		return items.get(position).id;
	}

	// TODO: need some unexpected error handling all over this file
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each case inflates its layout only when no matching recycled row is available, then sets
		// every field it uses, because a reused row still shows the previous item's values.
		View v = null;
		PListItem pi = items.get(position);
		
		// It is faster to reuse views if possible.  
		int itemType = pi.getType();
		// Re-use the old view if the new one is the same type.
		// The type is stored in a tag in the old view.
		if (convertView != null)
		{
			// This reads the Integer type tag saved on the row itself at the end of this method;
			// the position tags on checkboxes, radios and buttons are set on child views, so they
			// do not collide with it.
			int oldItemType = ((Integer)convertView.getTag()).intValue();
			if (itemType == oldItemType)
				v = convertView;
		}
		else
			v = null;
		
	    switch (itemType)
	    {
	        case PListAdapter.ITEM_TYPE_HEADER:
	    		if (v == null)
	    		{
	    			// The header layout's root is the TextView itself, which the cast on the next
	    			// line relies on.
	    			v = parentActivity.getLayoutInflater().inflate(R.layout.list_header, null);
	    		}
	    		((TextView)v).setText(pi.labelText);
	    		
	        break;
	
	        case PListAdapter.ITEM_TYPE_LABEL:
	    		if (v == null)
	    		{
	    			// label2Text is set as a hint, so it only shows when labelText is empty.
	    			LayoutInflater li = parentActivity.getLayoutInflater();
	    			v = li.inflate(R.layout.label, null);
	    		}
	    		((TextView)v.findViewById(R.id.label_text)).setHint(pi.label2Text);
	    		((TextView)v.findViewById(R.id.label_text)).setText(pi.labelText);

	        break;

	        case PListAdapter.ITEM_TYPE_LABEL_CHECKBOX:
	    		if (v == null)
	    			v = parentActivity.getLayoutInflater().inflate(R.layout.label_checkbox, null);

	    		((TextView)v.findViewById(R.id.label_checkbox_text)).setText(pi.labelText);
	    		CheckBox cBox = (CheckBox)v.findViewById(R.id.label_checkbox_check);
	    		// The listener is removed before setChecked so that restoring a recycled box's
	    		// state does not fire a change event for this row, and it is attached again
	    		// afterwards.
	    		cBox.setOnCheckedChangeListener(null);
	    		cBox.setChecked(pi.checked);
	    		cBox.setOnCheckedChangeListener(onCheckedChangeListener);
	    		cBox.setTag(new Integer(position));
	        break;

	        case PListAdapter.ITEM_TYPE_LABEL_SUBLABEL:
	    		if (v == null)
	    			v = parentActivity.getLayoutInflater().inflate(R.layout.label_sublabel, null);

	    		((TextView)v.findViewById(R.id.label_text)).setText(pi.labelText);
	    		((TextView)v.findViewById(R.id.sublabel_text)).setText(pi.label2Text);
	    		
	    		// The top padding is forced to 30 pixels on every bind, while the other sides keep
	    		// the layout's values.
	    		v.setPadding(v.getPaddingLeft(), 30, v.getPaddingRight(), v.getPaddingBottom());	    		
	        break;
	    	
	        // This case falls through into the right-image case and shares its layout, and
	        // imageResource holds a color for it. A row built for one of these two types is never
	        // reused for the other, because the type tags differ, so the width change made below
	        // does not carry over.
	        case PListAdapter.ITEM_TYPE_LABEL_RIGHTCOLOR:

	        	
	        case PListAdapter.ITEM_TYPE_LABEL_RIGHTIMAGE:
	    		if (v == null)
	    			v = parentActivity.getLayoutInflater().inflate(R.layout.label_rightimage, null);

	    		((TextView)v.findViewById(R.id.label_text)).setText(pi.labelText);
	    		
	    		// Right color box - set width, then color
	    		if (pi.getType() == PListAdapter.ITEM_TYPE_LABEL_RIGHTCOLOR)
	    		{
	    			((ImageView)v.findViewById(R.id.image)).setLayoutParams(new LinearLayout.LayoutParams(90, LinearLayout.LayoutParams.FILL_PARENT));
	    			((ImageView)v.findViewById(R.id.image)).setBackgroundColor(pi.imageResource);
	    		}
	    		else
	    		{
		    		((ImageView)v.findViewById(R.id.image)).setImageResource(pi.imageResource);	    			
	    		}
	        break;
	    	
	        case PListAdapter.ITEM_TYPE_LABEL_RIGHTLABEL_LEFTIMAGE:
	    		if (v == null)
	    			v = parentActivity.getLayoutInflater().inflate(R.layout.label_rightlabel_leftimage, null);

	    		((TextView)v.findViewById(R.id.label_text)).setText(pi.labelText);
	    		((TextView)v.findViewById(R.id.label_rightlabel)).setText(pi.label2Text);

	    		// Declared once in the switch block so that the PID checkbox case can assign it
	    		// again.
	    		int imageResource;
	    		if (pi.checked)
		    		imageResource = R.drawable.checkbox_on_background;
	    		else
	    			imageResource = R.drawable.checkbox_off_background;

	    		((ImageView)v.findViewById(R.id.image)).setImageResource(imageResource);	    		
	        break;
	    
	        case PListAdapter.ITEM_TYPE_LABEL_RIGHTLABEL:
	    		if (v == null)
	    			v = parentActivity.getLayoutInflater().inflate(R.layout.label_rightlabel, null);

	    		((TextView)v.findViewById(R.id.label_text)).setText(pi.labelText);
	    		((TextView)v.findViewById(R.id.label_rightlabel)).setText(pi.label2Text);
	        break;

	        case PListAdapter.ITEM_TYPE_VIEW_DASHBOARD:
	    		if (v == null)
	    			v = parentActivity.getLayoutInflater().inflate(R.layout.view_dashboards_cell, null);

	    		// A thread starts on every bind while the image is null, so scrolling a row back
	    		// in before its load ends starts another download. The result comes back through
	    		// the handler and goes to the item wherever the list has moved it.
	    		// A recycled row shows no picture until this item's image has loaded.
	    		((ImageView)v.findViewById(R.id.dashboard_thumbnail)).setImageBitmap(pi.image);
	    		if (pi.image == null)
	    			new UrlImageThread(this, pi.imageUrl, pi).start();
	    		
	    		((TextView)v.findViewById(R.id.dashboard_title)).setText(pi.dashTitle);
	    		
	    		RatingBar rating = (RatingBar)v.findViewById(R.id.dashboard_rating);
	    		// float1 holds the star rating.
	    		rating.setRating(pi.float1);
	    		
	    		if (this.useViews)
	    			((TextView)v.findViewById(R.id.dashboard_downloads)).setText(pi.label4Text + " views");
	    		else
	    			((TextView)v.findViewById(R.id.dashboard_downloads)).setText(pi.label3Text + " downloads");
	    		
	    		// long1 is read as epoch milliseconds and formatted with a three-letter month, an
	    		// unpadded day and a four-digit year, in the default locale and time zone; a new
	    		// formatter is made on every bind.
	    		String pattern = "MMM d, yyyy";
	    		SimpleDateFormat format = new SimpleDateFormat(pattern);
	    			    		
	    		((TextView)v.findViewById(R.id.dashboard_date)).setText(format.format(new Date(pi.long1)));	    		
	    		((TextView)v.findViewById(R.id.dashboard_size)).setText(pi.dashSize);
	    		
	        break;

	        case PListAdapter.ITEM_TYPE_3LABEL_RIGHTIMAGE:
	    		if (v == null)
	    			v = parentActivity.getLayoutInflater().inflate(R.layout.label_2sublabel_rightimage, null);

	    		((TextView)v.findViewById(R.id.label1_text)).setText(pi.labelText);
	    		((TextView)v.findViewById(R.id.label2_text)).setText(pi.label2Text);
	    		((TextView)v.findViewById(R.id.label3_text)).setText(pi.label3Text);
	    		((ImageView)v.findViewById(R.id.image)).setImageResource(pi.imageResource);
	        break;

	        // Same fields as the three-label case, plus label4Text in the fourth view.
	        case PListAdapter.ITEM_TYPE_4LABEL_RIGHTIMAGE:
	    		if (v == null)
	    			v = parentActivity.getLayoutInflater().inflate(R.layout.label_3sublabel_rightimage, null);

	    		((TextView)v.findViewById(R.id.label1_text)).setText(pi.labelText);
	    		((TextView)v.findViewById(R.id.label2_text)).setText(pi.label2Text);
	    		((TextView)v.findViewById(R.id.label3_text)).setText(pi.label3Text);
	    		((TextView)v.findViewById(R.id.label4_text)).setText(pi.label4Text);
	    		((ImageView)v.findViewById(R.id.image)).setImageResource(pi.imageResource);
	        break;

	        case PListAdapter.ITEM_TYPE_4LABEL:
	    		if (v == null)
	    			v = parentActivity.getLayoutInflater().inflate(R.layout.labels4, null);

	    		((TextView)v.findViewById(R.id.label1_text)).setText(pi.labelText);
	    		((TextView)v.findViewById(R.id.label2_text)).setText(pi.label2Text);
	    		((TextView)v.findViewById(R.id.label3_text)).setText(pi.label3Text);
	    		((TextView)v.findViewById(R.id.label4_text)).setText(pi.label4Text);
	        break;

	        case PListAdapter.ITEM_TYPE_LABEL_RADIO:
	    		if (v == null)
	    			v = parentActivity.getLayoutInflater().inflate(R.layout.label_radio, null);

	    		((TextView)v.findViewById(R.id.label)).setText(pi.labelText);
	    		// The same detach, set, reattach order as the checkbox case keeps binding from
	    		// firing the listener; the tag carries the row position.
	    		RadioButton rbrl = (RadioButton)v.findViewById(R.id.radio);
	    		rbrl.setOnCheckedChangeListener(null);
	    		rbrl.setChecked(pi.checked);
	    		rbrl.setOnCheckedChangeListener(onCheckedChangeListener);
	    		rbrl.setTag(Integer.valueOf(position));
	        break;

	        case PListAdapter.ITEM_TYPE_LABEL_RIGHTLABEL_RADIO:
	    		if (v == null)
	    			v = parentActivity.getLayoutInflater().inflate(R.layout.label_rightlabel_radio, null);

	    		((TextView)v.findViewById(R.id.label)).setText(pi.labelText);
	    		((TextView)v.findViewById(R.id.label_rightlabel)).setText(pi.label2Text);
	    		// Same binding pattern as the plain radio row, with a right-hand label as well.
	    		RadioButton rbrl2 = (RadioButton)v.findViewById(R.id.radio);
	    		rbrl2.setOnCheckedChangeListener(null);
	    		rbrl2.setChecked(pi.checked);
	    		rbrl2.setOnCheckedChangeListener(onCheckedChangeListener);
	    		rbrl2.setTag(Integer.valueOf(position));
	        break;

	        case PListAdapter.ITEM_TYPE_PID_CHECKBOX:
	    		// The checked state is shown with an image
	    		if (v == null)
	    			v = parentActivity.getLayoutInflater().inflate(R.layout.label_sublabel_leftimage, null);

	    		((TextView)v.findViewById(R.id.label_text)).setText(pi.labelText);
	    		((TextView)v.findViewById(R.id.sublabel_text)).setText(pi.label2Text);

	    		// Same checked-to-drawable mapping as the right-label, left-image case.
	    		if (pi.checked)
		    		imageResource = R.drawable.checkbox_on_background;
	    		else
	    			imageResource = R.drawable.checkbox_off_background;

	    		((ImageView)v.findViewById(R.id.image)).setImageResource(imageResource);	    		
	        break;

	        // This case shares the label_sublabel layout with the plain sublabel type but sets
	        // sizes (in sp) and color on every bind; because the type tags differ, such a row is
	        // only ever reused for another hint row.
	        case PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_HINT:
	    		if (v == null)
	    			v = parentActivity.getLayoutInflater().inflate(R.layout.label_sublabel, null);

	    		((TextView)v.findViewById(R.id.label_text)).setText(pi.labelText);
	    		((TextView)v.findViewById(R.id.label_text)).setTextSize(14);
	    		((TextView)v.findViewById(R.id.sublabel_text)).setHint(pi.hint);
	    		((TextView)v.findViewById(R.id.sublabel_text)).setText(pi.label2Text);
	    		((TextView)v.findViewById(R.id.sublabel_text)).setTextSize(22);
	    		((TextView)v.findViewById(R.id.sublabel_text)).setTextColor(Color.WHITE);
	    		
	        break;
	    
	        // Shares its layout with the vehicle selection type; this type hides the radio, and
	        // the differing type tags keep the two from recycling into each other.
	        case PListAdapter.ITEM_TYPE_VEHICLE_DESCRIPTION:
	    		if (v == null)
	    			v = parentActivity.getLayoutInflater().inflate(R.layout.vehicle_description_row, null);
	    		
	    		v.findViewById(R.id.radio).setVisibility(View.GONE);
	    		
	    		v.setBackgroundResource(R.layout.white_background_drawable);
	    		
	    		ImageView imageView = (ImageView)v.findViewById(R.id.vehicle_image);
	    		// Image clicks go to the activity's onClick with the ImageView as the source; no
	    		// position tag is set on it here.
	    		imageView.setOnClickListener((View.OnClickListener)parentActivity);
	    		
	    		// Opaque grey in ARGB; vehicle selection uses white.
	    		imageView.setBackgroundColor(0xffbbbbbb);
	    		// Without a bitmap, an add icon is shown; no download is started for this type.
	    		if (pi.image != null)
	    			imageView.setImageBitmap(pi.image);
	    		else
	    			imageView.setImageResource(R.drawable.ic_menu_add);
	    		
	    		TextView tView = (TextView)v.findViewById(R.id.year_make);
	    		tView.setText(pi.labelText + " " + pi.label2Text);
	    		tView.setTextColor(Color.BLACK);
	    		
	    		tView = (TextView)v.findViewById(R.id.model);
	    		tView.setTextColor(Color.BLACK);
	    		tView.setText(pi.label3Text);
	    		
	    		tView = (TextView)v.findViewById(R.id.type);
	    		tView.setText(pi.label4Text);
	    		tView.setTextColor(Color.BLACK);
	        break;
	
	        // The text colors are left at the layout's defaults here, and the radio stays as the
	        // layout shows it.
	        case PListAdapter.ITEM_TYPE_VEHICLE_SELECTION:
	    		if (v == null)
	    			v = parentActivity.getLayoutInflater().inflate(R.layout.vehicle_description_row, null);
	    		
	    		imageView = (ImageView)v.findViewById(R.id.vehicle_image);
	    		
	    		// White background behind transparent images
	    		imageView.setBackgroundColor(Color.WHITE);
	    		if (pi.image != null)
	    			imageView.setImageBitmap(pi.image);
	    		else
	    			imageView.setImageResource(R.drawable.ic_menu_add);
	    		    		
	    		tView = (TextView)v.findViewById(R.id.year_make);
	    		tView.setText(pi.labelText + " " + pi.label2Text);
	    		
	    		tView = (TextView)v.findViewById(R.id.model);
	    		tView.setText(pi.label3Text);

	    		tView = (TextView)v.findViewById(R.id.type);
	    		tView.setText(pi.label4Text);
	    		
	    		// Reuses the RadioButton variable declared in the plain radio case, with the same
	    		// binding pattern.
	    		rbrl = (RadioButton)v.findViewById(R.id.radio);
	    		rbrl.setOnCheckedChangeListener(null);
	    		rbrl.setChecked(pi.checked);
	    		rbrl.setOnCheckedChangeListener(onCheckedChangeListener);

	    		rbrl.setTag(Integer.valueOf(position));
	        break;
	    
	        case PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_RADIO:
	    		if (v == null)
	    			v = parentActivity.getLayoutInflater().inflate(R.layout.label_sublabel_radio, null);

	    		((TextView)v.findViewById(R.id.label_text)).setText(pi.labelText);
	    		((TextView)v.findViewById(R.id.sublabel_text)).setText(pi.label2Text);
	    		rbrl = (RadioButton)v.findViewById(R.id.radio);
	    		rbrl.setOnCheckedChangeListener(null);
	    		rbrl.setChecked(pi.checked);
	    		rbrl.setOnCheckedChangeListener(onCheckedChangeListener);
	    		rbrl.setTag(Integer.valueOf(position));
	        break;
	    
	    	// TODO: should make sure this only appears as the last item in the list
	    	case PListAdapter.ITEM_TYPE_LIST_FOOTER_2_BUTTON:
	    		// Both buttons send clicks to the activity and carry the same row position, so the
	    		// activity's onClick has to tell them apart by view id.
	    		if (v == null)
	    			v = parentActivity.getLayoutInflater().inflate(R.layout.list_footer_2_buttons, null);

	    		Button button = (Button)v.findViewById(R.id.list_footer_button1);
	    		button.setOnClickListener((View.OnClickListener)parentActivity);
	    		button.setTag(Integer.valueOf(position));
	    		button.setText(pi.labelText);

	    		button = (Button)v.findViewById(R.id.list_footer_button2);
	    		button.setOnClickListener((View.OnClickListener)parentActivity);
	    		button.setTag(Integer.valueOf(position));
	    		button.setText(pi.label2Text);
	    		
	        break;
	    
	        case PListAdapter.ITEM_TYPE_LABEL_SUBLABEL_RADIO_DIALOG:
	    		if (v == null)
	    			v = parentActivity.getLayoutInflater().inflate(R.layout.label_sublabel_radio_dialog, null);

	    		((TextView)v.findViewById(R.id.label_text)).setText(pi.labelText);
	    		((TextView)v.findViewById(R.id.sublabel_text)).setText(pi.label2Text);
	    		rbrl = (RadioButton)v.findViewById(R.id.radio);
	    		rbrl.setOnCheckedChangeListener(null);
	    		rbrl.setChecked(pi.checked);
	    		rbrl.setOnCheckedChangeListener(onCheckedChangeListener);
	    		rbrl.setTag(Integer.valueOf(position));
	        break;
	    	        
	        // Shows a file name, a timestamp and a duration, with an image chosen by resource id.
	        case PListAdapter.ITEM_TYPE_DATA_LOG_OVERVIEW:
	    		if (v == null)
	    			v = parentActivity.getLayoutInflater().inflate(R.layout.data_log_overview_row, null);

	    		tView = (TextView)v.findViewById(R.id.filename);
	    		tView.setText(pi.labelText);
	    		tView = (TextView)v.findViewById(R.id.timestamp);
	    		tView.setText(pi.label2Text);
	    		tView = (TextView)v.findViewById(R.id.duration);
	    		tView.setText(pi.label3Text);
	    		ImageView imageView2 = (ImageView)v.findViewById(R.id.image);
	    		imageView2.setImageResource(pi.imageResource);
	        break;

	        // Binds the same way as the plain label type, but uses the dialog layout.
	        case PListAdapter.ITEM_TYPE_LABEL_DIALOG:
	    		if (v == null)
	    			v = parentActivity.getLayoutInflater().inflate(R.layout.label_dialog, null);
	    		
	    		((TextView)v.findViewById(R.id.label_text)).setHint(pi.label2Text);
	    		((TextView)v.findViewById(R.id.label_text)).setText(pi.labelText);
	        break;
		  }

	    // Save the type in a tag
	    v.setTag(Integer.valueOf(pi.getType()));
		// The row tag set just above is what the reuse check at the top of the next bind reads.
		return v;
	}

	// Thread to load images from the internet that runs in the background
    public class UrlImageThread extends Thread {
    	/**
    	 * Its handler is the channel used to hand the finished bitmap back to the adapter.
    	 */
    	private PListAdapter parentClass = null;
    	private String imageUrl = null;
    	private PListItem item = null;
    	
    	// Takes the item, not its row, since the list may change while the image loads.
    	public UrlImageThread(PListAdapter parent, String url, PListItem item)
        {
        	parentClass = parent;
        	imageUrl = url;
        	this.item = item;
        }
	    
    	/**
    	 * Runs off the UI thread, since Android does not allow network access on the main thread.
    	 * A malformed URL or an I/O failure prints a stack trace and ends the thread without
    	 * sending a message.
    	 */
    	public void run() {
        	Bitmap bmp;
	   	    URL aURL;
	   	    InputStream is;
    		   
    		try
    		{
    		    aURL = new URL(imageUrl);
    		       
    			URLConnection conn = aURL.openConnection();
    			conn.connect();
    			is = conn.getInputStream();
    			BufferedInputStream bis = new BufferedInputStream(is);
    			// decodeStream returns null when the bytes are not a decodable image.
    			bmp = BitmapFactory.decodeStream(bis);
    			bis.close();
    			is.close();
    			
    			// Data that does not decode leaves the row without an image and sends nothing.
    			if (bmp != null) {
    				// Now ask the handler to update the row with the image
    				Message msg = parentClass.handler.obtainMessage();
    				// The message comes from the handler's pool, already targeted at it; the what
    				// code picks the image branch in handleMessage.
    				msg.what = ListAdapterHandler.ACTION_UPDATE_IMAGE;
    				// item and bitmap travel together in msg.obj, because a Message has one object
    				// slot.
    				RowToImage ri = new RowToImage(item, bmp);
    				msg.obj = ri;
    				// Queues the message on the handler's looper thread, where handleMessage runs
    				// and may touch the list.
    				parentClass.handler.sendMessage(msg);   			
    			}
    		}
    		catch (MalformedURLException e) { e.printStackTrace();}
            catch (IOException e) { e.printStackTrace();}
    	}
    }
	
	/**
	 * Inner class, so it can read the adapter's item list directly.
	 */
	class ListAdapterHandler extends Handler
	{
    	private PListAdapter parentClass = null;
	   	public static final int ACTION_UPDATE_IMAGE = 1;
		
	   	// Pass the class to the constructor so we don't have to pass it w/the mesage
		public ListAdapterHandler(PListAdapter parent)
        {
        	parentClass = parent;
        }
		
	   	/**
	   	 * Runs on the thread whose looper the handler was bound to; any what code other than
	   	 * ACTION_UPDATE_IMAGE is ignored.
	   	 */
	   	public void handleMessage(Message msg) 
	    {
	   		switch (msg.what)
	   		{
	   			case ACTION_UPDATE_IMAGE:

	   				// Carries the item and bitmap that the download thread packed together.
	   				RowToImage ri = (RowToImage)msg.obj;
	   				
	   				// only call this from uithread; an item no longer listed is passed over
	   				int row = parentClass.items.indexOf(ri.item);
	   				if (row != -1)
	   					parentClass.UpdateRowImage(row, ri.bmp);
	    		break;
	   		}
	    }		
	}
	
	// Used for passing thread data via Handler
	class RowToImage
	{
		/**
		 * The item object itself, not its row index, so the handler can find where it sits now.
		 */
		public PListItem item;
		public Bitmap bmp;
		
		RowToImage(PListItem i, Bitmap b)
		{
			item = i;
			bmp = b;
		}
	}
};
