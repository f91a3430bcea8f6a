/*
 * Contract a firmware tool implements, so the reader side can pass it settings and plug events,
 * ask it to stop, and share one Lock so only one of them drives the reader at a time.
 */
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

import java.util.concurrent.locks.Lock;

/**
 * What a tool working the same reader takes from the reader side: its settings, headset plug
 * events, a stop request and the lock that keeps the two from sending at once.
 */
public interface uniMagReaderToolProxy {
	public void setCfgParas(StructConfigParameters cfgParams);

	public void msgHeadsetPlugIn();

	public void msgHeadsetPlugOut();

	public void stopSendCommand();

	public void setCommandSyncSignal(Lock sync);
}
