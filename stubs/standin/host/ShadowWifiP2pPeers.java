// Stand-in for the device's Wi-Fi Direct service when Robolectric hosts the app: Robolectric's
// WifiP2pManager hands out a channel with no context and no connection to the service, so
// WifiP2pManager.discoverPeers fails there (NullPointerException). This Robolectric shadow of
// WifiP2pManager opens a plain channel and discovers as a device does: it announces the Wi-Fi Direct
// devices in range (inRange) with the system's peers-changed broadcast. Registered in
// src/test/resources/robolectric.properties (shadows=).
package standin.host;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(WifiP2pManager.class)
public class ShadowWifiP2pPeers {

    /** The Wi-Fi Direct devices in range of this tablet. */
    public final ArrayList<WifiP2pDevice> inRange = new ArrayList<>();

    private Context context;

    @Implementation
    protected WifiP2pManager.Channel initialize(Context srcContext, Looper srcLooper,
            WifiP2pManager.ChannelListener listener) {
        context = srcContext;
        return new WifiP2pManager.Channel(srcContext, srcLooper, listener, null, null);
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        // Unlike a device, where peers arrive later from a background scan that can fail, this
        // broadcasts inRange at once, ignores the channel and always reports success.
        context.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(inRange)));
        if (listener != null)
            listener.onSuccess();
    }
}
