// Stand-in for Tencent SOTER's com.tencent.soter.wrapper.wrap_core.ConstantsSoterProcess as
// obfuscated in the other build (R8-shortened to i.m.b.b.g.d), the interface first-party
// SoterConstants extends. Plain stand-in: the code only extends it, so it declares nothing.
package i.m.b.b.g;

public interface d {
}
