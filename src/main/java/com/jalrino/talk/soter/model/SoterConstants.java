/*
 * Declares two integer codes on top of the inherited interface constants.
 */
package com.jalrino.talk.soter.model;

import i.m.b.b.g.d;

public interface SoterConstants extends d {

	public static final int FIRST_CODE = 31;
	public static final int SECOND_CODE = 32;

}
