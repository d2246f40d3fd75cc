/*
 * Holds one ossFilePath string for an uploaded image.
 */
package com.wt.sl.sdkep.net.res.mine;

/**
 * 上传图片-返回信息
 */
public class UploadImageRes {

    public String ossFilePath;
}
