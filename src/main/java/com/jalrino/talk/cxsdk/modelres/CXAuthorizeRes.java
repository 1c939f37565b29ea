/*
 * Authorization response carrying user profile fields. fromJson fills the fields from a JSON
 * object and stamps timeMark, and toString prints them.
 */
package com.jalrino.talk.cxsdk.modelres;

import com.jalrino.talk.cxsdk.modelbase.BaseCXRes;

import org.json.JSONException;
import org.json.JSONObject;

public class CXAuthorizeRes extends BaseCXRes {
    public String unionid;
    public String city;
    public String sex;
    public String headimgurl;
    public String nickName;
    public String openid;
    public String province;

    //value=className+"/"+时间戳
    public String timeMark;

    @Override
    public boolean checkArgs() {
        // Accepts every instance; no field is validated.
        return true;
    }

    /**
     * Each getString throws JSONException when its key is missing. Fields are assigned in order,
     * so a failure partway leaves the earlier fields set and timeMark unchanged.
     */
    public void fromJson(JSONObject jsonObject) throws JSONException {
        this.sex = jsonObject.getString("sex");
        this.city = jsonObject.getString("city");
        this.openid = jsonObject.getString("openid");
        this.unionid = jsonObject.getString("unionid");
        this.province = jsonObject.getString("province");
        this.nickName = jsonObject.getString("nickName");
        this.headimgurl = jsonObject.getString("headimgurl");
        // Built from the class's full name, a slash and the current time in milliseconds, so each
        // successful parse gets a new mark.
        this.timeMark = CXAuthorizeRes.class.getName() + "/" + System.currentTimeMillis();
    }

    @Override
    public String toString() {
        // Prints only this class's profile fields and timeMark; errCode, errStr, action and tag
        // from the base class are left out.
        return "{" +
                "sex='" + sex + '\'' +
                ", city='" + city + '\'' +
                ", openid='" + openid + '\'' +
                ", unionid='" + unionid + '\'' +
                ", nickName='" + nickName + '\'' +
                ", province='" + province + '\'' +
                ", headimgurl='" + headimgurl + '\'' +
                ", timeMark='" + timeMark + '\'' +
                '}';
    }
}
