/*
 * Holds a vehicle's fault codes: a success flag, a message and code/description pairs.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Fault codes of a vehicle (locate/faultdiagnose). */
public class Fault {
    private boolean success;
    private String msg;
    /**
     * Each Code is a code string with its text; the list stays null unless supplied.
     */
    private ArrayList<Code> data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public ArrayList<Code> getData() { return data; }

    public static class Code {
        private String code;
        private String desc;

        public String getCode() { return code; }
        public String getDesc() { return desc; }
    }
}
