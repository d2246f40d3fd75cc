/*
 * Mutable holder for a file's name, path, type, size and flag.
 */
package obu.sdk.model;

public class FileInfo {
    public String fileName;
    public int fileType;
    public String filePath;
    public int fileSize;
    public int fileFlag;
}
