/*
 * Growable array of primitive floats: values are appended and removed only at the end, and callers
 * read the backing array directly up to size().
 */
package com.torberix.lbook;

/**
 * 操作数组的类
 */
public class FloatList {
	protected float[] data; 
    protected int size; 
	public FloatList() {
		this.data = new float[32];
	}

	public FloatList(int initialCapacity) {
		if (initialCapacity < 0) {
			throw new IllegalArgumentException("size < 0");
		}
		// A capacity of 0 is allowed; the first add grows it to 2.
		this.data = new float[initialCapacity];
	}
	/**
	 * 保证数组容量 
	 */
	private void ensureCapacity(int minimumCapacity) {
		if ((size + minimumCapacity) <= data.length) {
			return;
		}
		// Doubles the needed length: 32 full slots plus one element allocate 66.
		float[] newData = new float[(size + minimumCapacity) * 2];
		System.arraycopy(data, 0, newData, 0, size);
		data = newData;
	}
	
	/**
	 * After this, add throws NullPointerException since data is null.
	 */
	public void release() {
		data = null;
	}
	
	/**
	 * 添加元素
	 */
	public synchronized void add(float element) {
		if (size == data.length) {
			ensureCapacity(1);
		}
		data[size++] = element;
	}

	/**
	 * 清空
	 */
	public synchronized void clear() {
		size = 0;
	}

	public int size() {
		return size;
	}

	/**
	 * Returns the backing array itself, longer than size(); growth replaces it, so a held
	 * reference can go stale.
	 */
	public synchronized float[] getData() {
		return data;
	}

	/**
	 * 删除尾部
	 */
	public synchronized void removeLast() {
		if (size > 0) {
			size--;
		}
	}
}
