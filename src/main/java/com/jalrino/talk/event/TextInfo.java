/*
 * Plain holder for four independent strings, each null until its setter is called; no method reads
 * one field to set another.
 */
package com.jalrino.talk.event;

public class TextInfo {

    private String firstText;
    private String secondText;
    private String thirdText;

    private String fourthText;

    public String getSecondText() {
        return secondText;
    }

    public String getThirdText() {
        return thirdText;
    }

    public String getFourthText() {
        return fourthText;
    }

    public String getFirstText() {
        return firstText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public void setThirdText(String thirdText) {
        this.thirdText = thirdText;
    }

    public void setFourthText(String fourthText) {
        this.fourthText = fourthText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }
}
