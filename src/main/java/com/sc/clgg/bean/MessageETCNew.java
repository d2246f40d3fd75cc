/*
 * Models the paged ETC message reply. A success flag and a message wrap a list of Station entries
 * holding topic, content and time text.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** ETC station messages of the user, paged (api/msg/queryMsgPage). */
public class MessageETCNew {
    private boolean success;
    private String msg;
    private ArrayList<Station> data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public ArrayList<Station> getData() { return data; }

    /**
     * This Station is a separate class from MessageETC.Station despite having the same fields, so
     * a list of one cannot be assigned to a list of the other.
     */
    public static class Station {
        private String topic;
        private String content;
        private String messageTime;

        public String getTopic() { return topic; }
        public String getContent() { return content; }
        public String getMessageTime() { return messageTime; }
    }
}
