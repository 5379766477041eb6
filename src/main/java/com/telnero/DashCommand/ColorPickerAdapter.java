/*
 * Supplies the color picker grid with one plain colored square per color, taken from a
 * caller-supplied list of hex strings or, when that is null, from a built-in 16-entry palette.
 * getItemColor hands back the parsed color for a grid position.
 */
package com.telnero.DashCommand;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends BaseAdapter 
{
	private Context context;
	private List<Integer> colorList = new ArrayList<Integer>();
	private GridView m_gridView;
	private final int m_numColumns = 8;
	private final int m_separatorSize = 4;
	
	
	/**
	 * Each string is prefixed with "#" and parsed by Color.parseColor, so entries must be six or
	 * eight hex digits; a malformed entry makes parseColor throw during construction.
	 */
	public ColorPickerAdapter(GridView gridView, Context c, String[] allowedColors) 
	{
		context = c;
		m_gridView = gridView;
		
		String [] colors = new String [] { 
				"FFFFFF",
				"C0C0C0",
				"808080",
				"000000",
				"FF0000",
				"800000",
				"FFFF00",
				"FF8000",
				"00FF00",
				"008000",
				"00FFFF",
				"008080",
				"0000FF",
				"000080",
				"FF00FF",
				"800080",
		};
		
		colorList = new ArrayList<Integer>();
		
		if(allowedColors != null)
			colors = allowedColors;
			
		for(int i = 0; i < colors.length; i++)
			colorList.add(Color.parseColor("#" + colors[i]));
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ImageView imageView = new ImageView(context);
		// Splits the grid width across 8 columns after reserving 4 pixels per column; an 800-pixel
		// grid gives (800 - 32) / 8 = 96 pixels per square, each 50 pixels tall.
		int width = (m_gridView.getWidth() - (m_separatorSize * m_numColumns)) / m_numColumns;
		int height = 50;
		imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
			
		imageView.setBackgroundColor(colorList.get(position));
		imageView.setId(position);
		return imageView;
	}

	public int getCount() 
	{
		return colorList.size();
	}

	/**
	 * Callers read colors through getItemColor instead.
	 */
	public Object getItem(int position) 
	{
		return null;
	}

	public long getItemId(int position) 
	{
	    return 0;
	}
	 
	public int getItemColor(int position) 
	{
		return colorList.get(position);
	}
}
