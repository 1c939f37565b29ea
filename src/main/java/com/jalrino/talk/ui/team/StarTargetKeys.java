/*
 * Holds one shared string constant used as the star target key.
 */
package com.jalrino.talk.ui.team;

public class StarTargetKeys {
    public static final String STAR_TARGET = "star_target";
}
