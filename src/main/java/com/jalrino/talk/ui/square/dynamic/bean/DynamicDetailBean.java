/*
 * Wraps the reply for a single square post without comments: string status fields plus resultData
 * holding one post of the feed's PostsBean type. It is Serializable, so the nested post type must
 * be too for the whole object to serialize.
 */
package com.jalrino.talk.ui.square.dynamic.bean;

import com.jalrino.talk.ui.square.bean.SquareDynamicData;

import java.io.Serializable;
import java.util.List;

/** One square post's details (getDynamicDetail / getPostDetail). */
public class DynamicDetailBean implements Serializable {
    private String code;
    private String msg;
    private ResultDataBean resultData;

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

    public ResultDataBean getResultData() {
        return resultData;
    }

    public void setResultData(ResultDataBean resultData) {
        this.resultData = resultData;
    }

    public static class ResultDataBean implements Serializable {
        /**
         * Null until set; the same type the feed list uses for its entries.
         */
        private SquareDynamicData.ResultDataBean.PostsBean post;

        public SquareDynamicData.ResultDataBean.PostsBean getPost() {
            return post;
        }

        public void setPost(SquareDynamicData.ResultDataBean.PostsBean post) {
            this.post = post;
        }
    }
}
