/*
 * Builds the SET_BAUD_RATE command for a given rate. createSendCommand hands the base command and
 * the rate, as decimal text, to CommUtil to form the string that is sent.
 */
package com.zallatia.unimag.command.impl;

import com.zallatia.unimag.command.Command;
import com.zallatia.unimag.util.CommUtil;

public class SetBaudRateCommand extends Command {
	private int baudRate = 0;

	public SetBaudRateCommand(int baudRate) {
		super(Command.SET_BAUD_RATE, 10000);
		this.baudRate = baudRate;
	}

	@Override
	public String createSendCommand() {
		return CommUtil.packageCommandSetBaudRate(200, getBaseCommand(),
				Integer.toString(baudRate), 50000);
	}

}
