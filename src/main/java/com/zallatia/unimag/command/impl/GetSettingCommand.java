/*
 * Builds the GET_SETTINGS command with a timeout value of 10000 passed to Command.
 */
package com.zallatia.unimag.command.impl;

import com.zallatia.unimag.command.Command;

public class GetSettingCommand extends Command {

	public GetSettingCommand() {
		// same timeout as SetBaudRateCommand
		super(Command.GET_SETTINGS, 10000);
	}

}
