package com.galtenor.kxqp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's request-throttle table (parsed by gson): its clock in seconds, and per endpoint
 * whether to switch path and when its data last changed.
 */
public class ApiReqCheckBean {

    private int currentTime;
    private List<ReqDataBean> reqData;

    public int getCurrentTime() {
        return currentTime;
    }

    public List<ReqDataBean> getReqData() {
        return reqData;
    }

    @Override
    public String toString() {
        return "ApiReqCheckBean{currentTime=" + currentTime + ", reqData=" + reqData + '}';
    }

    /**
     * pos is the endpoint's last path segment; switch 1 turns the entry on; utime is in seconds.
     */
    public static class ReqDataBean {

        private String pos;
        @SerializedName("switch")
        private int switchX;
        private String req_path;
        private int utime;

        public String getPos() {
            return pos;
        }

        public int getSwitchX() {
            return switchX;
        }

        public String getReq_path() {
            return req_path;
        }

        public int getUtime() {
            return utime;
        }

        @Override
        public String toString() {
            return "ReqDataBean{pos='" + pos + "', switch=" + switchX + ", req_path='" + req_path
                    + "', utime=" + utime + '}';
        }
    }
}
