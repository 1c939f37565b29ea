package com.jalrino.tablayout.listener;

/**
 * One tab of a {@link com.jalrino.tablayout.CommonTabLayout}: its title and the icons shown when
 * it is selected and when it is not (drawable resource ids).
 */
public interface CustomTabEntity {

    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
