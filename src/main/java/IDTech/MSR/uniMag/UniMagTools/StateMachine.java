/*
 * Static volatile command state of the firmware tool; it is a separate class from the reader's
 * StateMachine, so writes to one never change the other.
 */
package IDTech.MSR.uniMag.UniMagTools;

/**
 * State of the firmware tool, separate from the reader's: here commandID 5 is idle, 6 set baud
 * rate, 7 get version, 8 and 9 BIN blocks, 10 challenge and 11 bootloader mode.
 */
public class StateMachine {
	public static volatile int commandID = 0;
	public static volatile int commandRequireType = 0;
	public static volatile boolean setBaudRateState = false;
}
