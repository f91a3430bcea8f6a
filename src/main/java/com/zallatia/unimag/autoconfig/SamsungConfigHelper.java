/*
 * Inherits all stepping from ConfigHelper and only assigns the shared lists, with 44100 tried
 * before 48000 for both output and input.
 */
package com.zallatia.unimag.autoconfig;

public class SamsungConfigHelper extends ConfigHelper {
	
	/**
	 * Set once, when this class is first initialized; the order is a plain choice.
	 */
	static
	{
		OUTPUT_FREQUENCY_LIST = new int[] { 44100, 48000, 24000 };
		INPUT_FREQUENCY_LIST = new int[] { 44100, 48000, 32000, 22050, 24000 };
		BAUD_RATE_LIST = new int[] { 9600, 4800, 2400 };
	}
	
	public SamsungConfigHelper(String manufacturer, String model) {
        super(manufacturer, model);
    }
	
}
