// Stand-in for Tencent SOTER's com.tencent.soter.wrapper.wrap_callback.SoterProcessNoExtResult
// (soter-wrapper, R8-shortened to g.l.b.b.f.d): d0 is the error code (0 = OK).
package g.l.b.b.f;

public class d {
    public int d0;
    public String e0;

    public d(int errCode, String errMsg) {
        this.d0 = errCode;
        this.e0 = errMsg;
    }
}
