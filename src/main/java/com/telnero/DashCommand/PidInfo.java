/*
 * Holds one PID's description and builds arrays of them from a single '~'-separated string.
 * PidInfoCreator reads the fields in groups of ten, in constructor order, turning the seventh and
 * eighth fields into the available and licensed flags. The constructor also builds a units label
 * from the two unit strings, and isLocked tells whether the PID may be used without a license.
 */
package com.telnero.DashCommand;

public class PidInfo
{
	public String PID;
	public String PID_name;
	public String category;
	public String english_units;
	public String metric_units;
	public String unitsStr;
	public String descriptive_text;
	public boolean available;
	public boolean licensed;
	public String parameter_type;	
	public String manufacturer;
	public int iconResourceId;
	public boolean is_selected;
	
	PidInfo(String PID, String PID_name, String category, String english_units, String metric_units, String descriptive_text, boolean available, boolean licensed, String parameter_type, String manufacturer)
	{
		this.PID = PID;
		this.PID_name = PID_name;
		this.category = category;
		this.english_units = english_units;
		this.metric_units = metric_units;
		this.descriptive_text = descriptive_text;
		this.available = available;
		this.licensed = licensed;
		this.unitsStr = "";
		this.parameter_type = parameter_type;
		this.manufacturer = manufacturer;
		// The label stays empty unless both units are non-empty; "mph","km/h" gives "[mph, km/h]",
		// while "%","%" gives "[%]".
		if(english_units.length()>0 && metric_units.length()>0)
		{
			if(english_units.equals(metric_units))
			{
				this.unitsStr = "[" + english_units + "]";
			}
			else
			{
				this.unitsStr = "[" + english_units + ", " + metric_units + "]";
			}
		}
		
		iconResourceId = 0;
		is_selected = false;
	}
	
	public static PidInfo[] PidInfoCreator(String bigString)
	{
		// A limit of -1 keeps trailing empty fields, so a record whose last fields are empty still
		// counts as ten fields.
		String[] strings = bigString.split("~", -1);
		final int NUM_INFOS_PER_PID = 10;
		// Integer division drops an incomplete last group; 25 fields give 2 records and the last 5
		// are ignored.
		int numInfos = strings.length/NUM_INFOS_PER_PID;
		PidInfo[] pInfo = new PidInfo[numInfos];
		int n=0;
		for(int i=0; i<numInfos; i++)
		{
			boolean available = true;
			// Only the exact string "0" clears a flag; any other value, even an empty one, counts
			// as true.
			if(strings[n+6].equals("0"))
			{
				available = false;
			}
			boolean isLicensed = true;
			if(strings[n+7].equals("0"))
			{
				isLicensed = false;
			}
			
			pInfo[i] = new PidInfo(strings[n], strings[n+1], strings[n+2], strings[n+3], strings[n+4], strings[n+5], available, isLicensed, strings[n+8], strings[n+9]);
			n+=NUM_INFOS_PER_PID;
		}
		return pInfo;
	}
	
	public boolean isLocked()
	{
		boolean isLocked = true;
		// A PID is unlocked when licensed or when its type is "Generic" or "Calc PID".
		if(licensed || parameter_type.equals("Generic") || parameter_type.equals("Calc PID"))
		{
			isLocked = false;
		}
		return(isLocked);
	}
	

}
