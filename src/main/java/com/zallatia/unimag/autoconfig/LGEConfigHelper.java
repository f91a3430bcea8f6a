/*
 * Inherits all stepping from ConfigHelper and only assigns the shared lists: baud 2400 before
 * 4800, and input 22050 before 32000.
 */
package com.zallatia.unimag.autoconfig;

public class LGEConfigHelper extends ConfigHelper {
	
	/**
	 * Set once, when this class is first initialized; the order is a plain choice.
	 */
	static
	{
		OUTPUT_FREQUENCY_LIST = new int[] { 48000, 44100, 24000 };
		INPUT_FREQUENCY_LIST = new int[] { 48000, 44100, 22050, 32000, 24000 };
		BAUD_RATE_LIST = new int[] { 9600, 2400, 4800 };
	}
	
	public LGEConfigHelper(String manufacturer, String model) {
        super(manufacturer, model);
    }
	
}
