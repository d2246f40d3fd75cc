/*
 * Holds an id and a name fixed by the constructor; with no setters, a choice never changes after
 * it is created.
 */
package com.sc.clgg.bean;

/** One choice of a picker: the code sent to the server and the name shown. */
public class PickerBean {
    private String id;
    private String name;

    public PickerBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }
    public String getName() { return name; }
}
