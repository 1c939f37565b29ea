package com.jalrino.talk.widget.contextmenu.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view holder method as a long-press menu action: tag names the action (the holder maps
 * it to a title and may filter it out), priority orders the menu (lower first) and confirm asks
 * for confirmation before running it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ContextMenuAction {
    String tag();

    int priority() default 0;

    boolean confirm() default false;
}
