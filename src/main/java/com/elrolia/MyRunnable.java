package com.elrolia;

/**
 * Simple interface for every class that wants to be able to decide what to show in the ad
 */

public interface MyRunnable 
{
	/**
	 * str is the raw ad record, which MainActivity hands to MyAd.setInfo.
	 */
	public void run(String str);
}
