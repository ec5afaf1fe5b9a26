/*
 * Fixed-size ring pre-filled with one value; put advances pos before writing, so the first write
 * lands in slot 1, and put returns the value it replaces.
 */
package com.zennovan.base.util;

import android.annotation.SuppressLint;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class RingBuffer<T> {

	HashMap<Integer, T> list;

	int pos = 0;
	int size;

	public RingBuffer(int size, T value) {
		this.size = size;
		list = new HashMap<Integer, T>(size);
		for (int i = 0; i < size; i++) {
			list.put(i, value);
		}
	}

	public T get(int pos) {
		return list.get(Integer.valueOf(pos));
	}

	public T put(T value) {
		pos = (pos + 1) % size;
		T old = list.get(Integer.valueOf(pos));
		list.put(Integer.valueOf(pos), value);
		return old;
	}
}
