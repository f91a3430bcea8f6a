/*
 * The flag is volatile, so a stop set by another thread reaches the running loop.
 */
package com.zallatia.unimag.command;

/**
 * A sender or receiver that runs on its own thread while okToRun stays true.
 */
public abstract class CommandWorker implements Runnable {
	protected volatile boolean okToRun = true;
}
