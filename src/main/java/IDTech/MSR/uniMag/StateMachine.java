/*
 * Holds no instances, only static volatile fields that every reader thread reads and writes
 * directly. A write made on one thread is seen by the others, but a read followed by a write is
 * not one atomic step.
 */
package IDTech.MSR.uniMag;

/**
 * State of the reader shared by CommandManage, DataManage, the helper and the timer. commandID 0
 * means no command is pending; 1 is connect, 2 set baud rate, 8 a swipe, 10 the health check and
 * 3 to 21 the other commands. commandRequireType selects DataManage's format check for the reply.
 * The parser, timer and command threads all touch these, so they are volatile.
 */
public class StateMachine {
	public static volatile int commandID = 0;
	public static volatile int commandRequireType = 0;
	/** 0 unknown, 1 answered the powerup with "100", 2 an "IDT"/"SPP" reader, 4 an MSR3 reader. */
	public static volatile int uniMagUnit = 0;
	/**
	 * uniMagReaderHelper starts a swipe right away only while this is true, and release sets it
	 * false.
	 */
	public static volatile boolean connectedState = false;
	public static volatile boolean isTriedSetBaudRate = false;
	/**
	 * While this is false, each retry tick for command 2 cancels the baud-rate command and sends
	 * it again.
	 */
	public static volatile boolean setBaudRateState = false;
}
