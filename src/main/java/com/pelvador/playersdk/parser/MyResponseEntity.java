/*
 * MyParser, in the same package, sets these fields directly; other callers read them through the
 * getters.
 */
package com.pelvador.playersdk.parser;

/**
 * A parsed player-platform answer {"state":..,"msg":..,"data":..}.
 */
public class MyResponseEntity<T> {
	boolean state;
	T singleDomain;

	public boolean getState() {
		return state;
	}

	public T getSingleDomain() {
		return singleDomain;
	}
}
