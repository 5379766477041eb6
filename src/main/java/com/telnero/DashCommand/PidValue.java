package com.telnero.DashCommand;

/**
 * A PID reading the engine hands to onPidValueScanned; Java passes it on unopened.
 */
public class PidValue
{
}
