/*
 * Models one page of the news list reply. A success flag and a message wrap a Data whose rows each
 * give an article's id, title, body text and creation time.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** One page of news articles (api/news/information/list). */
public class Message {
    private boolean success;
    private String msg;
    private Data data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public Data getData() { return data; }

    public static class Data {
        private ArrayList<Row> rows;

        public ArrayList<Row> getRows() { return rows; }

        public static class Row {
            private String id;
            private String title;
            private String article;
            /** epoch milliseconds */
            private Long created;

            public String getId() { return id; }
            public String getTitle() { return title; }
            public String getArticle() { return article; }
            /**
             * Returns a boxed Long, so a row without a time yields null, and unboxing it, as in
             * new Date(getCreated()), then throws.
             */
            public Long getCreated() { return created; }
        }
    }
}
