// Stand-in for Tencent SOTER's com.tencent.soter.wrapper.wrap_callback.SoterProcessKeyPreparationResult
// (soter-wrapper). Plain stand-in: code only names it as a parameter type, so it declares nothing.
package com.tencent.soter.wrapper.wrap_callback;

public class SoterProcessKeyPreparationResult {
}
