/*
 * An immutable record for one photo upload; all values are set once in the constructor.
 */
package com.sc.clgg.bean;

/** A certification photo to upload: local path, file type and the photo slot it came from. */
public class FileType {
    private String path;
    private int type;
    private int step;

    /**
     * No setters exist, so a changed path or slot needs a new FileType.
     */
    public FileType(String path, int type, int step) {
        this.path = path;
        this.type = type;
        this.step = step;
    }

    public String getPath() { return path; }
    public int getType() { return type; }
    public int getStep() { return step; }
}
