package com.jalrino.talk.ui.main.fragment.adFrgment;

/**
 * One news channel of the news page: its id and tab name.
 */
public class ADBean {
    private int channelId;
    private String channelName;

    public ADBean(int channelId, String channelName) {
        this.channelId = channelId;
        this.channelName = channelName;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }
}
