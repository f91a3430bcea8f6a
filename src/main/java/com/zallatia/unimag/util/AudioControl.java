/*
 * One process-wide volatile flag, so a value set on one thread is seen by readers on other threads
 * without locking.
 */
package com.zallatia.unimag.util;

/**
 * Whether a command or tone is still playing, shared by the player, recorder and parser threads.
 */
public class AudioControl {
	private static volatile boolean stillPlayingAudio = false;

	public static void setStillPlayingAudio(boolean playing) {
		stillPlayingAudio = playing;
	}

	public static boolean isStillPlayingAudio() {
		return stillPlayingAudio;
	}
}
