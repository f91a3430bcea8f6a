/*
 * All buffers are allocated up front, and the synchronized get only rotates the index. A caller
 * must therefore be done with a buffer before count further gets; for example, with count 3 the
 * order is A, B, C, A.
 */
package com.zallatia.unimag.util;

/**
 * A ring of reusable read buffers: get() hands them out in turn, so a buffer comes back after
 * count further calls.
 */
public class ByteArrayPool {
	private byte[][] arrays;
	private int next = 0;

	public ByteArrayPool(int count, int size) {
		arrays = new byte[count][size];
	}

	public synchronized byte[] get() {
		byte[] array = arrays[next];
		next = (next + 1) % arrays.length;
		return array;
	}
}
