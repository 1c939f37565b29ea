// Stand-in for Tencent SOTER's com.tencent.soter.wrapper.wrap_task.InitializeParam (soter-wrapper)
// and its InitializeParamBuilder. Plain stand-in: the stand-in probe does no network, so it
// accepts any wrapper object and only keeps it.
package com.tencent.soter.wrapper.wrap_task;

public class InitializeParam {

    private final Object getSupportNetWrapper;
    private final int[] scenes;

    private InitializeParam(Object getSupportNetWrapper, int[] scenes) {
        this.getSupportNetWrapper = getSupportNetWrapper;
        this.scenes = scenes;
    }

    public static class InitializeParamBuilder {
        private Object getSupportNetWrapper;
        private int[] scenes = new int[0];

        public InitializeParamBuilder setGetSupportNetWrapper(Object getSupportNetWrapper) {
            this.getSupportNetWrapper = getSupportNetWrapper;
            return this;
        }

        public InitializeParamBuilder setScenes(int... scenes) {
            this.scenes = scenes;
            return this;
        }

        public InitializeParam build() {
            return new InitializeParam(getSupportNetWrapper, scenes);
        }
    }
}
