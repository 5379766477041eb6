/*
 * Stand-in for the head-unit kit's listener type (the kit is not served by any registry). The kit
 * tells its listener when the app enters or leaves the head unit's advanced mode.
 */
package jp.pioneer.mbg.pioneerkit;

public interface PioneerKitListener
{
	void onAdvancedModeChanged(boolean isAdvancedMode);
}
