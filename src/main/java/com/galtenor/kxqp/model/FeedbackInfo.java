package com.galtenor.kxqp.model;

import java.util.List;

/**
 * One user feedback: what is submitted (type, content, contact, images, source) and what the
 * server's record list returns (reply status 1 = replied, reply text, time).
 */
public class FeedbackInfo {

    private int type;
    private String content;
    private String contact;
    private List<String> imagePaths;
    private int source;
    private int replyStatus;
    private String replyContent;
    private String time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getReplyStatus() {
        return replyStatus;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "FeedbackInfo{type=" + type + ", content='" + content + "', replyStatus=" + replyStatus
                + ", time='" + time + "'}";
    }
}
