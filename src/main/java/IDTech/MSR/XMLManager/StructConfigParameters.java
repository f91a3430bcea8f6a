/*
 * Plain holder for the reader's audio settings, with private fields and getters; only the output
 * rate and the output wave direction have setters. uniMagReaderHelper copies the decode levels and
 * rates into its wavParser once, in its constructor. It hands this same object to CommandManage,
 * so a later setter call reaches the wavParser only if the values are copied into it again.
 */
package IDTech.MSR.XMLManager;

/**
 * Audio settings of the reader: playback and recording rates, baud rate, powerup timing and the
 * levels wavParser decodes with. The defaults are plain starting values: 48000 Hz both ways and 9600
 * baud give 5 samples per bit; the levels and run lengths are the ones PreambleDetector starts from
 * (start +-10000, end +-5000, data +-15000, amplitude 30000, 2 to 8 samples per bit), and the
 * wavParser recalibrates the amplitude from the peak when a preamble is missed.
 */
public class StructConfigParameters {

	/**
	 * Playback rate; it has a setter, unlike the recording rate below.
	 */
	private int frequenceOutput = 48000;
	/**
	 * The helper passes this value to wavParser twice, as its audio frequency and as its sample
	 * rate, so the two always start out equal.
	 */
	private int frequenceInput = 48000;
	/**
	 * The 5 samples per bit that 48000 / 9600 gives lie inside the run-length window of min 2 to
	 * max 8 set below.
	 */
	private int baudRate = 9600;
	/** Powerup lead before a command, in the units packageCommand divides by 20; 800 as in Command. */
	private int powerupLastBeforeCMD = 800;
	/** Channel bits ORed into the baud-rate byte; 0 leaves the baud code as it is. */
	private int shuttleChannel = 0;
	/** 1 inverts the polarity of the played command wave. */
	private int directionOutputWave = 0;
	/** 0 means derive it from AudioRecord.getMinBufferSize. */
	private int recordBufferSize = 0;
	private int recordReadBufferSize = 0;
	/** wavParser switch: 0 = wavDataParser2SUpDown, 1 = wavDataParser2S. */
	private int waveDirection = 0;
	/**
	 * The helper feeds get_High and get_Low into set_High and set_Low, and get__High and get__Low
	 * into set__High and set__Low; each pair is symmetric around zero.
	 */
	private short _High = 10000;
	private short _Low = -10000;
	private short __High = 5000;
	private short __Low = -5000;
	/**
	 * Outermost pair of levels: it lies beyond both pairs above.
	 */
	private short highThreshold = 15000;
	private short lowThreshold = -15000;
	/**
	 * The one double setting, handed to setdevice_Apm_Base unchanged.
	 */
	private double device_Apm_Base = 30000;
	private short min = 2;
	private short max = 8;
	/**
	 * Passed unchanged to wavParser.setPreAmbleFactor.
	 */
	private short preAmbleFactor = 10;

	public int getFrequenceOutput() {
		return frequenceOutput;
	}

	public void setFrequenceOutput(int frequenceOutput) {
		this.frequenceOutput = frequenceOutput;
	}

	public int getFrequenceInput() {
		return frequenceInput;
	}

	public int getBaudRate() {
		return baudRate;
	}

	public int getPowerupLastBeforeCMD() {
		return powerupLastBeforeCMD;
	}

	public int getShuttleChannel() {
		return shuttleChannel;
	}

	public int getDirectionOutputWave() {
		return directionOutputWave;
	}

	public void setDirectionOutputWave(int directionOutputWave) {
		this.directionOutputWave = directionOutputWave;
	}

	public int getRecordBufferSize() {
		return recordBufferSize;
	}

	public int getRecordReadBufferSize() {
		return recordReadBufferSize;
	}

	public int getWaveDirection() {
		return waveDirection;
	}

	public short get_High() {
		return _High;
	}

	public short get_Low() {
		return _Low;
	}

	public short get__High() {
		return __High;
	}

	public short get__Low() {
		return __Low;
	}

	public short gethighThreshold() {
		return highThreshold;
	}

	public short getlowThreshold() {
		return lowThreshold;
	}

	public double getdevice_Apm_Base() {
		return device_Apm_Base;
	}

	public short getMin() {
		return min;
	}

	public short getMax() {
		return max;
	}

	public short getPreAmbleFactor() {
		return preAmbleFactor;
	}
}
