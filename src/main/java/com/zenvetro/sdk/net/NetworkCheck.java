/*
 * Mutable holder pairing an int suc with a long yc, both set by the constructor and changeable
 * through setters.
 */
package com.zenvetro.sdk.net;

public class NetworkCheck {
	private int suc;
	private long yc;

	public NetworkCheck(int suc, long yc) {
		this.suc = suc;
		this.yc = yc;
	}

	public int getSuc() {
		return suc;
	}

	public void setSuc(int suc) {
		this.suc = suc;
	}

	public long getYc() {
		return yc;
	}

	public void setYc(long yc) {
		this.yc = yc;
	}

}
