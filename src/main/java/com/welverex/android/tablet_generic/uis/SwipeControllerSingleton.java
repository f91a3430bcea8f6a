/*
 * getInstance creates the one instance lazily under the class lock and sets the activity on every
 * call, so a card goes to the screen that asked last. The static startSwipe links pause and
 * resume: pause releases the reader only while a swipe is pending, and resume starts that swipe
 * again.
 */
package com.welverex.android.tablet_generic.uis;

import android.os.Handler;
import android.os.Looper;

import com.welverex.android.tablet_generic.IGROAMActivity;

import java.nio.charset.StandardCharsets;

import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

/**
 * The app's one card reader. Screens hand themselves to getInstance on every use, so a swiped card
 * goes to the screen in front: CCController(activity, tracks).nextProcess(), on the main thread.
 */
public class SwipeControllerSingleton implements uniMagReaderMsg {

	private static SwipeControllerSingleton instance;
	/** A swipe was asked for and no card has come yet. */
	private static volatile boolean startSwipe = false;

	private volatile IGROAMActivity activity;
	private uniMagReader reader;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private SwipeControllerSingleton(IGROAMActivity activity) {
		// The reader gets the application context, so it holds no reference to the first screen.
		reader = new uniMagReader(this, activity.getApplicationContext());
	}

	public static synchronized SwipeControllerSingleton getInstance(IGROAMActivity activity) {
		if (instance == null) {
			instance = new SwipeControllerSingleton(activity);
		}
		instance.activity = activity;
		return instance;
	}

	public static boolean isStartSwipe() {
		return startSwipe;
	}

	/**
	 * Powers the reader and listens for one swipe; returns at once.
	 */
	public void registerAndKickOffSwipe() {
		startSwipe = true;
		// connect is queued before startSwipeCard on the reader's command thread, so the swipe
		// begins once the reader answers.
		reader.connect();
		reader.startSwipeCard();
	}

	/**
	 * The screen leaves the front: a started swipe stops until resume().
	 */
	public void pause() {
		if (startSwipe) {
			reader.release();
		}
	}

	public void resume() {
		if (startSwipe) {
			registerAndKickOffSwipe();
		}
	}

	public void stopCardReader() {
		startSwipe = false;
		reader.release();
	}

	/**
	 * Called on the reader's thread; the payment code runs on the main thread, for the screen in
	 * front when the card arrives.
	 */
	public void onReceiveMsgCardData(byte flag, byte[] cardData) {
		// Cleared first, so a resume after the card has arrived does not start another swipe.
		startSwipe = false;
		// US_ASCII decoding turns any byte above 0x7f into the replacement character.
		final String tracks = new String(cardData, StandardCharsets.US_ASCII);
		mainHandler.post(new Runnable() {
			public void run() {
				// activity is read when the task runs on the main thread, not when the card
				// arrives.
				new CCController(activity, tracks).nextProcess();
			}
		});
	}

	/**
	 * The app sends the reader no commands, so it gets no command results.
	 */
	public void onReceiveMsgCommandResult(int msgCommandId, byte[] data) {
	}
}
