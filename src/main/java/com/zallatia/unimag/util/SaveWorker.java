/*
 * addByteArray can be called from any thread: it builds the file name and puts the bytes on an
 * unbounded queue without blocking. run takes entries one at a time and appends each to its file,
 * so repeated reads for one setting join into one file in queue order. The thread is a daemon and
 * ends when it is interrupted while waiting.
 */
package com.zallatia.unimag.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.AbstractMap.SimpleEntry;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writes recorded audio to the SD card on its own thread, for studying a device later: the raw
 * 16-bit PCM of each recording setting goes to one file named after the maker, model and setting.
 */
public class SaveWorker extends Thread {
	private static final String LOG_TAG = "SaveWorker";
	private String manufacturer;
	private String model;
	private LinkedBlockingQueue<SimpleEntry<File, byte[]>> queue = new LinkedBlockingQueue<SimpleEntry<File, byte[]>>();

	public SaveWorker(String manufacturer, String model) {
		this.manufacturer = manufacturer;
		this.model = model;
		setName("SaveWorker");
		setDaemon(true);
	}

	public void addByteArray(byte[] data, int inputFrequency, int audioRecordBufferSize, int readDataSize,
			int outputFrequency, int baudRate) {
		// For example, input 44100, output 48000, baud 9600, buffer 14112 and read 4096 give
		// "<maker>_<model>_in44100_out48000_baud9600_buf14112_read4096.pcm".
		String name = String.format("%s_%s_in%d_out%d_baud%d_buf%d_read%d.pcm", manufacturer, model,
				inputFrequency, outputFrequency, baudRate, audioRecordBufferSize, readDataSize);
		File dir = new File(Environment.getExternalStorageDirectory(), "UniMagAutoConfig");
		// The array is queued by reference, so the caller must not change it until it has been
		// written.
		queue.add(new SimpleEntry<File, byte[]>(new File(dir, name), data));
	}

	@Override
	public void run() {
		try {
			while (true) {
				// Blocks until an entry arrives; an interrupt here ends the loop.
				SimpleEntry<File, byte[]> entry = queue.take();
				try {
					entry.getKey().getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(entry.getKey(), true);
					try {
						out.write(entry.getValue());
					} finally {
						out.close();
					}
				} catch (IOException e) {
					// A failed write is logged and only that entry is dropped; the loop goes on.
					Log.w(LOG_TAG, e.getMessage());
				}
			}
		} catch (InterruptedException e) {
			Log.d(LOG_TAG, "stopped");
		}
	}
}
