// Stand-in for Tencent SOTER's com.tencent.soter.wrapper.wrap_callback.SoterProcessCallback
// (soter-wrapper, R8-shortened to g.l.b.b.f.b).
package g.l.b.b.f;

public interface b<T> {
    void onResult(T result);
}
