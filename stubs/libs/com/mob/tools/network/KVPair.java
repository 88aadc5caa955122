/*
 * Stand-in for the SDK maker's KVPair (its own library): one name and its value, such as a header.
 */
package com.mob.tools.network;

public class KVPair<T> {
	public final String name;
	public final T value;

	public KVPair(String name, T value) {
		this.name = name;
		this.value = value;
	}
}
