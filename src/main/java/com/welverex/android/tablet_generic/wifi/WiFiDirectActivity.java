/*
 * Keeps the screen in step with Wi-Fi Direct through one BroadcastReceiver. The receiver is
 * registered only between onResume and onPause, so broadcasts sent while the screen is paused are
 * never seen. onCreate must run first, because it builds the views, the peers adapter and the
 * manager channel that the receiver and onClick use. The receiver sets p2pEnabled from state
 * broadcasts, and onClick reads it to choose between starting discovery and showing a warning.
 * Each peers broadcast replaces the whole list.
 */
package com.welverex.android.tablet_generic.wifi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.http.ViewUtils;

/**
 * Wi-Fi Direct screen: this device's name, whether Wi-Fi Direct is on, and the peers that
 * WifiP2pManager reports. P2P on/off opens the system Wi-Fi settings, because an app cannot switch
 * Wi-Fi Direct itself; Discover asks WifiP2pManager to look for peers; Back closes the screen.
 */
public class WiFiDirectActivity extends Activity implements View.OnClickListener {

	private WifiP2pManager manager;
	private WifiP2pManager.Channel channel;
	/**
	 * Stays false until the first state broadcast arrives. It is read and written only on the main
	 * thread, because onClick runs there and so does a receiver registered without a Handler.
	 */
	private boolean p2pEnabled;
	private TextView myName, myStatus;
	private ArrayAdapter<WifiP2pDevice> peers;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
				// A missing extra yields -1, which is not WIFI_P2P_STATE_ENABLED, so an unknown
				// state counts as off.
				p2pEnabled = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1) == WifiP2pManager.WIFI_P2P_STATE_ENABLED;
				myStatus.setText(p2pEnabled ? "" : getString(R.string.p2p_off_warning));
				// Peers are cleared here so that none from before stay listed while P2P is off.
				if (!p2pEnabled)
					peers.clear();
			} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
				WifiP2pDeviceList list = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
				// The list is replaced rather than merged, so a peer that has gone drops out; a
				// null list leaves it empty.
				peers.clear();
				if (list != null)
					peers.addAll(list.getDeviceList());
			} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
				WifiP2pDevice me = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
				myName.setText(me.deviceName);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_wifi_direct);

		myName = findViewById(R.id.my_name);
		myStatus = findViewById(R.id.my_status);
		findViewById(R.id.btnP2POnOff).setOnClickListener(this);
		findViewById(R.id.btnDiscover).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);

		// Each row shows the peer's name and its address.
		peers = new ArrayAdapter<WifiP2pDevice>(this, R.layout.row_devices) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				// A recycled row is reused as it is. A new one is inflated with attachToRoot
				// false, because the ListView adds the row itself.
				if (row == null)
					row = getLayoutInflater().inflate(R.layout.row_devices, parent, false);
				WifiP2pDevice device = getItem(position);
				((TextView) row.findViewById(R.id.device_name)).setText(device.deviceName);
				((TextView) row.findViewById(R.id.device_details)).setText(device.deviceAddress);
				return row;
			}
		};
		((ListView) findViewById(R.id.frag_list)).setAdapter(peers);

		manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
		// The channel uses the main looper, so the manager's callbacks run on the UI thread. No
		// listener is given for a lost channel.
		channel = manager.initialize(this, getMainLooper(), null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The state broadcast is sticky, so the on/off line is filled in as soon as the receiver
		// is registered; peers come with the next peers-changed broadcast.
		IntentFilter filter = new IntentFilter(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
		// Registered only after onCreate has made myStatus, myName and peers, which onReceive
		// writes to.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the register in onResume, so the receiver is registered once per resume and
		// never updates a paused screen.
		unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnP2POnOff:
			// Any change the user makes in settings comes back as a state broadcast once this
			// screen resumes.
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			break;
		// discoverPeers gets no ActionListener, so its success or failure is never reported here.
		case R.id.btnDiscover:
			// Found peers arrive through the peers-changed broadcast.
			if (p2pEnabled)
				manager.discoverPeers(channel, null);
			else
				ViewUtils.showToast(this, R.string.p2p_off_warning);
			break;
		case R.id.btnBack:
			finish();
			break;
		}
	}
}
