/*
 * Holds one tribe level rule as plain Serializable fields, so it can be serialized inside the
 * Serializable tribe rows that embed it.
 */
package com.jalrino.talk.bean;

import java.io.Serializable;

/** A tribe level rule: code, display name and member range (max open for the top level). */
public class TribeLevelInfo implements Serializable {
    private String code;
    private String name;
    private Integer min_members;
    /**
     * Boxed, so it may be null; unboxing a null max_members into an int throws, so compare a
     * member count against it only after a null check.
     */
    private Integer max_members;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getMin_members() {
        return min_members;
    }

    public void setMin_members(Integer min_members) {
        this.min_members = min_members;
    }

    public Integer getMax_members() {
        return max_members;
    }

    public void setMax_members(Integer max_members) {
        this.max_members = max_members;
    }
}
