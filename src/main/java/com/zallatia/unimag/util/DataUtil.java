/*
 * Static helpers with no state. They turn recorded bytes into samples and bit streams into bytes,
 * join sample arrays, and format buffers as hex or bit text for logs.
 */
package com.zallatia.unimag.util;

import java.util.BitSet;
import java.util.Queue;

public class DataUtil {

	/**
	 * Little-endian 16-bit PCM bytes to samples, as DataRetrieve reads them; an odd last byte is
	 * dropped.
	 */
	public static short[] covertByteArrayToShortArray(byte[] data) {
		short[] samples = new short[data.length / 2];
		for (int i = 0; i < samples.length; i++) {
			// The low byte is masked to 0 to 255, while the high byte keeps its sign when shifted.
			// For example, bytes 0x34, 0x12 give 0x1234, and bytes 0x00, 0xFF give -256.
			samples[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
		}
		return samples;
	}

	/**
	 * Hex dump, bytesPerLine bytes to a line.
	 */
	public static String printByte(byte[] data, int bytesPerLine) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			sb.append(String.format("%02x", data[i] & 0xff));
			// For example, {1, -1} with bytesPerLine 2 gives "01 ff\n". A bytesPerLine of 0 throws
			// ArithmeticException on the modulo.
			sb.append((i + 1) % bytesPerLine == 0 ? '\n' : ' ');
		}
		return sb.toString();
	}

	/**
	 * The bits up to the last set one as 0 and 1, in groups of groupSize, groupsPerLine groups to a
	 * line.
	 */
	public static String printRawBits(BitSet bits, int groupSize, int groupsPerLine) {
		StringBuilder sb = new StringBuilder();
		// BitSet.length() is the index of the highest set bit plus one, so trailing zeros are not
		// printed and an empty set gives "".
		for (int i = 0; i < bits.length(); i++) {
			sb.append(bits.get(i) ? '1' : '0');
			if ((i + 1) % groupSize == 0) {
				sb.append((i + 1) % (groupSize * groupsPerLine) == 0 ? '\n' : ' ');
			}
		}
		return sb.toString();
	}

	/**
	 * byteCount bytes from the bit stream, most significant bit first: bit 0 is the top bit of the
	 * first byte. The reader sends a byte's high nibble first and each nibble lowest bit first (the
	 * frame order in wavParser), and DataDecoder reads each group from its last bit back.
	 */
	public static byte[] convertBitSetToByteArray(BitSet bits, int byteCount) {
		byte[] data = new byte[byteCount];
		for (int i = 0; i < byteCount * 8; i++) {
			if (bits.get(i)) {
				// For example, with bits 0 and 9 set and byteCount 2, the result is 0x80, 0x40.
				// Bits beyond byteCount * 8 are ignored.
				data[i / 8] |= (byte) (0x80 >> (i % 8));
			}
		}
		return data;
	}

	public static short[] convertShortArrayQueueToFlatArray(Queue<short[]> arrays) {
		int total = 0;
		// Makes two passes over the queue, first to size the result and then to copy, and takes
		// nothing out of it.
		for (short[] array : arrays) {
			total += array.length;
		}
		short[] flat = new short[total];
		int pos = 0;
		for (short[] array : arrays) {
			System.arraycopy(array, 0, flat, pos, array.length);
			pos += array.length;
		}
		return flat;
	}
}
