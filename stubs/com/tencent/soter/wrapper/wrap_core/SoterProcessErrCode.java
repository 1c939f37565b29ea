// Stand-in for Tencent SOTER's com.tencent.soter.wrapper.wrap_core.SoterProcessErrCode
// (soter-wrapper), the error-code interface first-party SoterErrorCodes and SoterConstants extend.
// Plain stand-in: the code only extends it, so it declares nothing.
package com.tencent.soter.wrapper.wrap_core;

public interface SoterProcessErrCode {
}
