// Stand-in for Tencent SOTER core's key-model accessor (soter-core, R8-shortened to i.m.b.a.c):
// c() gives the device's SOTER public-key model, whose b() is the cpu id. Plain stand-in: SOTER is
// not supported here, so there is no model and c() returns null.
package i.m.b.a;

import i.m.b.a.g.m_2;

public class c {

    private c() {
    }

    public static m_2 c() {
        return null;
    }
}
