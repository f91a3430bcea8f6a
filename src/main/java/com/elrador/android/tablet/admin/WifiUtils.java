/*
 * Keeps the device on the strongest Wi-Fi network it already has a configuration for. The
 * constructor turns Wi-Fi on and reconnects. doWifiScan schedules a timer task that first runs
 * after 10 s and then every 60 s. Each run posts a scan to the handler's thread, picks the
 * strongest result, looks up a saved configuration with that SSID and enables it.
 */
package com.elrador.android.tablet.admin;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiUtils  {
	private WifiManager wifiManager;
	private List<ScanResult> sResults;
	private TimerTask scanTask;

	/**
	 * Bound to the thread that constructs this object, which must have a Looper. Scan work posted
	 * here runs on that thread rather than on the Timer thread.
	 */
	private final Handler handler = new Handler();
	private Timer t = new Timer();

	public WifiUtils(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled())
			wifiManager.setWifiEnabled(true);

		wifiManager.reconnect();
	}

	/**
	 * Each call schedules another repeating task on the same Timer; scanTask keeps only the
	 * newest.
	 */
	public void doWifiScan() {
		scanTask = new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						// startScan only requests a scan. getScanResults returns the latest
						// results already available, which may come from an earlier scan.
						wifiManager.startScan();
						sResults = wifiManager.getScanResults();
						if (sResults != null) {
							Log.d("TIMER", "sResults count" + sResults.size());
							ScanResult scan = calculateBestAP(sResults);
							if (scan != null) {
								addNewAccessPoint(scan);
							}
						}

					}
				});
			}
		};
		// second parameter is when task should start, third parameter is
		// frequency that it repeats
		t.schedule(scanTask, 10000, 60000);
	}

	/**
	 * Keeps the first result unless a later one is stronger. compareSignalLevel is negative when
	 * the first level is weaker, so levels -70 then -55 pick the -55 result. An empty list gives
	 * null.
	 */
	private ScanResult calculateBestAP(List<ScanResult> sResults) {
		ScanResult bestSignal = null;
		for (ScanResult result : sResults) {
			if (bestSignal == null || WifiManager.compareSignalLevel(bestSignal.level, result.level) < 0) {
				bestSignal = result;
			}
		}
		return bestSignal;
	}

	/**
	 * Returns null when no configured network matches the scan result's SSID.
	 */
	private WifiConfiguration getBestSignalConfig(ScanResult scanResult) {
		WifiConfiguration bestSigConfig = null;
		List<WifiConfiguration> wifiConfigList = wifiManager.getConfiguredNetworks();
		if (wifiConfigList != null) {
			for (int i = 0; i < wifiConfigList.size(); i++) {
				WifiConfiguration config = wifiConfigList.get(i);
				// Saved SSIDs are often wrapped in double quotes, so both the bare and the quoted
				// form are compared. The first match wins.
				if (config.SSID.equalsIgnoreCase(scanResult.SSID)
						|| config.SSID.equalsIgnoreCase("\"" + scanResult.SSID + "\"")) {
					bestSigConfig = config;
					break;
				}

			}
		}
		return bestSigConfig;

	}

	private void addNewAccessPoint(ScanResult scanResult) {

		WifiConfiguration wc = getBestSignalConfig(scanResult);
		if (wc != null) {
			// addNetwork returns the new network id or -1. Passing true to enableNetwork also
			// disables every other configured network, so the system connects to this one.
			int res = wifiManager.addNetwork(wc);
			Log.d("WifiPreference", "add Network returned " + res);
			boolean b = wifiManager.enableNetwork(res, true);
			Log.d("WifiPreference", "enableNetwork returned " + b);
		}

	}

}
