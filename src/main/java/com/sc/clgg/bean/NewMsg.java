/*
 * Models one page of push messages. A success flag and a message wrap Data, whose records each
 * carry a batch id, type, title, summary, icon, release time, read state and the jump settings
 * that choose what opening the message shows.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** One page of the user's push messages (api/jumpMsg/queryClientMsg). */
public class NewMsg {
    private boolean success;
    private String message;
    private Data data;

    public boolean getSuccess() { return success; }
    public String getMessage() { return message; }
    public Data getData() { return data; }

    public static class Data {
        private ArrayList<Record> records;

        public ArrayList<Record> getRecords() { return records; }

        /**
         * jumpType 1 opens a page chosen by triggerType (1 order, 2 points mall, 3 coupon, 4 new
         * arrivals, other promotion); jumpParams is a JSON object of query parameters.
         */
        public static class Record {
            /**
             * batchId is the value that NewMsgEvent carries back when a message is opened.
             */
            private String batchId;
            private int msgType;
            private String msgTitle;
            private String msgGeneralize;
            private String msgIcon;
            private String releaseTime;
            /**
             * isRead is primitive, so a record without the flag reads as unread.
             */
            private boolean isRead;
            /**
             * jumpType and triggerType are primitive ints that read 0 when absent, so such a
             * record is not jumpType 1 and opens no page chosen by triggerType.
             */
            private int jumpType;
            private int triggerType;
            /**
             * jumpParams is raw JSON text; turning it into query parameters needs a parse that
             * fails on null or malformed text. For example, {"id":"5"} gives id=5.
             */
            private String jumpParams;
            private String androidUrl;

            public String getBatchId() { return batchId; }
            public int getMsgType() { return msgType; }
            public String getMsgTitle() { return msgTitle; }
            public String getMsgGeneralize() { return msgGeneralize; }
            public String getMsgIcon() { return msgIcon; }
            public String getReleaseTime() { return releaseTime; }
            public boolean isRead() { return isRead; }
            public int getJumpType() { return jumpType; }
            public int getTriggerType() { return triggerType; }
            public String getJumpParams() { return jumpParams; }
            public String getAndroidUrl() { return androidUrl; }
        }
    }
}
