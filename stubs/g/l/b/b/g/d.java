// Stand-in for Tencent SOTER's com.tencent.soter.wrapper.wrap_core.ConstantsSoterProcess
// (soter-wrapper, R8-shortened to g.l.b.b.g.d), the code interface first-party SoterErrorCodes
// extends. Plain stand-in: the code only extends it, so it declares nothing.
package g.l.b.b.g;

public interface d {
}
