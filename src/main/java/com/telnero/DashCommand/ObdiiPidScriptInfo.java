/*
 * Holds one PID script's id, name and manufacturer; the manage screen shows the name and
 * manufacturer on each row.
 */
package com.telnero.DashCommand;

public class ObdiiPidScriptInfo {
	public String uniqueId;
	public String name;
	public String manufacturer;
	ObdiiPidScriptInfo (String uniqueId, String name, String manufacturer){
		this.uniqueId=uniqueId;
		this.name=name;
		this.manufacturer=manufacturer;
	}
}
