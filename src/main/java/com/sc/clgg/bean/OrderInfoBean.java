/*
 * Carries a work order's type, content, name and phone, set through setters before it is sent as
 * the JSON body. Fields never set stay null, so set all four first.
 */
package com.sc.clgg.bean;

/** A work order the user files from the work-order dialog; the JSON body of workOrderDetail/workOrderAdd. */
public class OrderInfoBean {
    private String type;
    private String content;
    private String name;
    private String phone;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
}
