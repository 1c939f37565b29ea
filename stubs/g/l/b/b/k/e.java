// Stand-in for Tencent SOTER's com.tencent.soter.wrapper.wrap_task.InitializeParam (soter-wrapper,
// R8-shortened to g.l.b.b.k.e) and its builder e.b: a(net) = setGetSupportNetWrapper,
// a(int[]) = setScenes, a() = build. Plain stand-in: the stand-in probe does no network, so it
// accepts any wrapper object and only keeps it.
package g.l.b.b.k;

public class e {

    private final Object getSupportNetWrapper;
    private final int[] scenes;

    private e(Object getSupportNetWrapper, int[] scenes) {
        this.getSupportNetWrapper = getSupportNetWrapper;
        this.scenes = scenes;
    }

    public static class b {
        private Object getSupportNetWrapper;
        private int[] scenes = new int[0];

        public b a(Object getSupportNetWrapper) {
            this.getSupportNetWrapper = getSupportNetWrapper;
            return this;
        }

        public b a(int[] scenes) {
            this.scenes = scenes;
            return this;
        }

        public e a() {
            return new e(getSupportNetWrapper, scenes);
        }
    }
}
