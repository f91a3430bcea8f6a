package com.welverex.android.tablet_generic;

/**
 * For some functionality to behave differently
 * even for the same organization
 */
public class AlternateConstant {
	// set which organization the source it built for
	public static final boolean GENERIC = true;
	/**
	 * Compile-time constants that callers inline, so switching the target organization needs a
	 * full rebuild.
	 */
	public static final boolean HYDE = false;
	public static final boolean SEAT = false;
	public static final boolean POOL = false;
}
