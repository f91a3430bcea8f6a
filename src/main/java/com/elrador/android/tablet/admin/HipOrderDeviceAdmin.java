package com.elrador.android.tablet.admin;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device administrator component. DeviceAdmin asks the system to activate it and makes
 * every DevicePolicyManager call on its behalf; the policies it may use are listed in
 * xml/device_admin_pos.
 */
public class HipOrderDeviceAdmin extends DeviceAdminReceiver {
}
