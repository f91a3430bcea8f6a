/*
 * Inherits all stepping from ConfigHelper and only assigns the shared lists: baud starts at 4800,
 * and input 32000 comes second.
 */
package com.zallatia.unimag.autoconfig;

public class ToshibaConfigHelper extends ConfigHelper {
	
	/**
	 * Set once, when this class is first initialized; the order is a plain choice.
	 */
	static
	{
		OUTPUT_FREQUENCY_LIST = new int[] { 44100, 48000, 24000 };
		INPUT_FREQUENCY_LIST = new int[] { 44100, 32000, 48000, 22050, 24000 };
		BAUD_RATE_LIST = new int[] { 4800, 9600, 2400 };
	}
	
	public ToshibaConfigHelper(String manufacturer, String model) {
        super(manufacturer, model);
    }
	
}
