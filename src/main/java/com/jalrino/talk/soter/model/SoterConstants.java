/*
 * Declares two integer codes on top of the inherited interface constants.
 */
package com.jalrino.talk.soter.model;

import com.tencent.soter.wrapper.wrap_core.SoterProcessErrCode;

public interface SoterConstants extends SoterProcessErrCode {

	public static final int FIRST_CODE = 31;
	public static final int SECOND_CODE = 32;

}
