package com.zallatia.unimag.autoconfig;

/**
 * reportConfig runs on the caller's thread when a saved config is used, otherwise on the
 * AutoConfig thread. reportProgress fires once per input frequency tried.
 */
public interface AutoConfigClient {
	/**
	 * To notify the client whether or not the AutoConfig is successful with the
	 * last config
	 * 
	 * @param config
	 *            The config to be used by the future sessions. If null, it
	 *            means config is failed, may be retry AutoConfig is needed.
	 */
	public void reportConfig(ConfigParameter config);

	/**
	 * To inform the client the current testing config
	 * 
	 * @param config
	 *            The current testing config. Can be null if no test is in
	 *            progress.
	 */
	public void reportCurrentTestingConfig(ConfigParameter config);

	/**
	 * Report the progress of the AutoConfig
	 * @param percent An integer from 0 to 100 to indicate the progress of the AutoConfig
	 */
	public void reportProgress(int percent);
}
