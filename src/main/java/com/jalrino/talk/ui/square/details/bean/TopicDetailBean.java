/*
 * Wraps one topic in the same code, msg and resultData envelope used by the other square beans. It
 * reuses SquareDynamicData's TopicsBean type, so a topic fetched here has the same shape as one
 * embedded in a post and can be passed anywhere that type is expected.
 */
package com.jalrino.talk.ui.square.details.bean;

import com.jalrino.talk.ui.square.bean.SquareDynamicData;

import java.io.Serializable;
import java.util.List;

/** One topic's details (getTopicDetail). */
public class TopicDetailBean implements Serializable {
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
         * Null when the response carries no topic, so callers must check it before reading its
         * fields.
         */
        private SquareDynamicData.ResultDataBean.PostsBean.TopicsBean topic;

        public SquareDynamicData.ResultDataBean.PostsBean.TopicsBean getTopic() {
            return topic;
        }

        public void setTopic(SquareDynamicData.ResultDataBean.PostsBean.TopicsBean topic) {
            this.topic = topic;
        }
    }
}
