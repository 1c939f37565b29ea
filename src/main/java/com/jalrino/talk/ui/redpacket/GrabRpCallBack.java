package com.jalrino.talk.ui.redpacket;

/**
 * Result of opening or grabbing a red packet: isGetDone 1 when this grab took the last share (the
 * packet is done), 0 otherwise; openPacketId is the account that opened it.
 */
public interface GrabRpCallBack {
    void grabRpResult(int isGetDone, String openPacketId);
}
