/*
 * Thin static wrappers around the reader library's helpers. Each call builds a fresh helper
 * instance, so no helper state carries from one call to the next. The framing methods return the
 * packaged command as a string, and the wave methods return the bytes to play.
 */
package com.zallatia.unimag.util;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.Common;
import IDTech.MSR.uniMag.CommandManageHelper;
import IDTech.MSR.uniMag.CommandManageXCommHelper;

/**
 * Command framing and the 8-bit stereo waves played to the reader, made by the reader's own
 * CommandManageHelper and CommandManageXCommHelper.
 */
public class CommUtil {

	/**
	 * The powerup tones, numbered as CommandManageHelper numbers them.
	 */
	public static class PowerUpFrequency {
		public static final int PowerupWith2_4K = 1;
		public static final int PowerupWith2K = 2;
	}

	public static String packageCommand(int powerupLastPreCmd, String strCmd, int powerupLastFlwCmd) {
		return new CommandManageHelper(null).packageCommand(powerupLastPreCmd, strCmd, powerupLastFlwCmd);
	}

	/**
	 * The baud byte carries the default shuttle channel, 0.
	 */
	public static String packageCommandSetBaudRate(int powerupLastPreCmd, String strCmd, String strBaudRate,
			int powerupLastFlwCmd) {
		CommandManageHelper helper = new CommandManageHelper(null);
		helper.setConfigParams(new StructConfigParameters());
		return helper.packageCommandSetBaudRate(powerupLastPreCmd, strCmd, strBaudRate, powerupLastFlwCmd);
	}

	/**
	 * XOR of all bytes; data must not be empty.
	 */
	public static byte getLRC(byte[] data) {
		// The bytes go in as a hex string and the result comes back as hex text. Parsing it in
		// base 16 and casting keeps the low 8 bits; for example, "a5" becomes 165, which becomes
		// (byte) -91.
		String lrc = new CommandManageHelper(null).getLRC(Common.getHexStringFromBytes(data));
		return (byte) Integer.parseInt(lrc, 16);
	}

	public static byte[] createPowerUpFrame(int outputFrequency, int waveFrequency) {
		return new CommandManageHelper(null).createPowerupFrame(outputFrequency, waveFrequency);
	}

	public static byte[] createCommandWaveData(String command, int outputFrequency, int outputWaveDirection) {
		StructConfigParameters cfg = new StructConfigParameters();
		// Only the output rate and the wave direction are set; every other setting keeps its
		// StructConfigParameters default.
		cfg.setFrequenceOutput(outputFrequency);
		cfg.setDirectionOutputWave(outputWaveDirection);
		CommandManageXCommHelper helper = new CommandManageXCommHelper();
		helper.setConfigParams(cfg);
		return helper.createWaveData(command);
	}
}
