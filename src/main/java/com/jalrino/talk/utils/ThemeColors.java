/*
 * Holds one theme colour as a packed ARGB int and as a matching hex string.
 */
package com.jalrino.talk.utils;

/**
 * 主题色
 */
public class ThemeColors {
    
    // 主色调 - 绿色系
    public static final int PRIMARY_COLOR = 0xFF04C655;  // 翠绿色
    public static final String PRIMARY_COLOR_HEX = "#04C655";  // 十六进制形式
}
