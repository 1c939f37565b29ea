package com.jalrino.talk.ui.team.bean;

import java.util.List;

/**
 * Reply of the tribe calendar request (TRIBE_CALENDAR): resultData lists the dates that have essence files.
 */
public class CalendarData {
    private String code;
    private String msg;
    private List<String> resultData;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<String> getResultData() {
        return resultData;
    }

    public void setResultData(List<String> resultData) {
        this.resultData = resultData;
    }
}
