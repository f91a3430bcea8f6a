/*
 * Runs at most one AutoConfig at a time. startAutoConfig builds a fresh AutoConfig from the stored
 * client, context and mutex and starts it. The lock-guarded threadStoped flag refuses any further
 * start until setThreadStoped is called.
 */
package IDTech.MSR.uniMag;

import android.content.Context;

import com.zallatia.unimag.autoconfig.AutoConfig;
import com.zallatia.unimag.autoconfig.AutoConfigClient;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AutoConfigAdapter {

	private AutoConfig autoConfig = null;

	/**
	 * True while no run is active. startAutoConfig clears it and only setThreadStoped sets it
	 * back, so a run never reported as finished blocks every later start.
	 */
	private boolean threadStoped = true;

	private Lock lockThreadStoped = new ReentrantLock();
	
	private AutoConfigClient client;
	private Context context;
	private Object mutex;

	public AutoConfigAdapter(AutoConfigClient client, Context context, Object mutex) {
		this.client = client;
		this.context = context;
		this.mutex = mutex;
		threadStoped = true;
	}

	// Starts a new auto-config run unless one is already running
	public boolean startAutoConfig(boolean overwriteSavedConfig) {
		boolean bRet = false;
		lockThreadStoped.lock();
		if (!threadStoped) {
			lockThreadStoped.unlock();
		}
		else {
			threadStoped = false;
			lockThreadStoped.unlock();

			autoConfig = null;
			autoConfig = new AutoConfig(client, context, mutex);
			autoConfig.startAutoConfig(overwriteSavedConfig);
			bRet = true;
		}
		return bRet;
	}

	public void stopAutoConfig() {
		autoConfig.interrupt();
		autoConfig.safeStop();
	}

	public void setThreadStoped() {
		lockThreadStoped.lock();
		threadStoped = true;
		lockThreadStoped.unlock();
	}
}
