/*
 * One mutable tile of an upload grid, filled through setters by whoever builds the grid.
 */
package com.sc.clgg.bean;

/** One tile of a photo upload grid: a picked photo (path) or a placeholder (resource). */
public class DynamicBean {
    private String path;
    /**
     * Each setter changes only its own field; setting path leaves type and resource as they were,
     * so a caller must keep the three consistent.
     */
    private int type;
    private int resource;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getResource() { return resource; }
    public void setResource(int resource) { this.resource = resource; }
}
