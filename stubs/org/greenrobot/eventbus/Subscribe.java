// Stand-in for greenrobot EventBus 3's @org.greenrobot.eventbus.Subscribe: marks a public
// one-argument method that receives posted events of its parameter type.
package org.greenrobot.eventbus;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Subscribe {
    ThreadMode threadMode() default ThreadMode.POSTING;

    /** If true, the most recent sticky event of the type is delivered at registration. */
    boolean sticky() default false;
}
