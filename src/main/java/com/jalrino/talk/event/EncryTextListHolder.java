/*
 * Holds a list of EncryTextInfo; the setter keeps the caller's list reference as given, and the
 * getter returns null until it is set.
 */
package com.jalrino.talk.event;

import com.jalrino.talk.bean.EncryTextInfo;

import java.util.List;

public class EncryTextListHolder {
    private List<EncryTextInfo> encryTextList;

    public List<EncryTextInfo> getEncryTextList() {
        return encryTextList;
    }

    public void setEncryTextList(List<EncryTextInfo> encryTextList) {
        this.encryTextList = encryTextList;
    }
}
