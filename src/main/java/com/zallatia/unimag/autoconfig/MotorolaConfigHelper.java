/*
 * Loading this class replaces the inherited static frequency and baud-rate lists, which all
 * ConfigHelper users share.
 */
package com.zallatia.unimag.autoconfig;

public class MotorolaConfigHelper extends ConfigHelper {
	
	static
	{
		OUTPUT_FREQUENCY_LIST = new int[] { 44100, 48000, 24000 };
		INPUT_FREQUENCY_LIST = new int[] { 32000, 24000, 22050, 48000, 44100 };
		BAUD_RATE_LIST = new int[] { 4800, 9600, 2400 };
	}
	
	public MotorolaConfigHelper(String manufacturer, String model) {
        super(manufacturer, model);
    }
	
}
