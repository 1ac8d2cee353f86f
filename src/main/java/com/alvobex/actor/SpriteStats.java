/*
 * Holds a type byte and four int values. The ints are set in pairs through setValuesAB and
 * setValuesCD and read back one at a time. The constructor and reset both zero all five fields, so
 * a reset instance matches a new one.
 */
package com.alvobex.actor;

public class SpriteStats {
	private byte type;
	private int valueA;
	private int valueB;
	private int valueC;
	private int valueD;

	public SpriteStats() {
		this.type = 0;
		this.valueA = 0;
		this.valueB = 0;
		this.valueC = 0;
		this.valueD = 0;
	}

	public byte getType() {
		return this.type;
	}

	public void setType(final byte type) {
		this.type = type;
	}

	public void setValuesAB(final int valueA, final int valueB) {
		this.valueA = valueA;
		this.valueB = valueB;
	}

	public int getValueA() {
		return this.valueA;
	}

	public void setValuesCD(final int valueC, final int valueD) {
		this.valueC = valueC;
		this.valueD = valueD;
	}

	public int getValueB() {
		return this.valueB;
	}

	public int getValueC() {
		return this.valueC;
	}

	public int getValueD() {
		return this.valueD;
	}

	public void reset() {
		this.type = 0;
		this.valueA = 0;
		this.valueB = 0;
		this.valueC = 0;
		this.valueD = 0;
	}
}
