/*
 * Holds the result of a version check: a numeric code, a success flag and an optional nested
 * VersionInfo with the version's name, code, description, force flag, URLs, system flag and color.
 * fromJson builds an instance from a JSON string, filling absent fields with 0, false or empty
 * strings, and returns null when parsing throws or the "versionInfo" object is absent. For
 * Parcelable support, writeToParcel flattens the object and its VersionInfo fields in a fixed
 * order, and the Parcel constructor reads them back in that same order, using a presence byte to
 * restore a null versionInfo. VersionInfo is a plain holder with public fields, static with*
 * setters and ordinary getters and setters.
 */
package com.sc.clgg.updater.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Parcelable so instances can travel inside an Intent or Bundle; CREATOR and the Parcel
 * constructor rebuild them.
 */
public class AppInfo implements Parcelable {
    /**
     * Result code taken from the JSON "code" key, 0 when that key is absent.
     */
    public int code;
    public boolean success;
    /**
     * Never null on an object returned by fromJson, but it can be null after setVersionInfo(null)
     * or after unparceling an object that was written with it null.
     */
    public VersionInfo versionInfo;

    /**
     * Always creates a new VersionInfo, so versionInfo is non-null here; the with* helpers set one
     * field each and their return values are discarded.
     */
    public AppInfo(int code, boolean success, int id, String versionName, String versionCode, String versionDescription, String isForce, String versionUrl, String systemFlag, String colorHex, String allTypeUrl) {
        this.code = code;
        this.success = success;
        VersionInfo versionInfo = new VersionInfo();
        VersionInfo.withId(versionInfo, id);
        VersionInfo.withVersionName(versionInfo, versionName);
        VersionInfo.withVersionCode(versionInfo, versionCode);
        VersionInfo.withVersionDescription(versionInfo, versionDescription);
        VersionInfo.withIsForce(versionInfo, isForce);
        VersionInfo.withVersionUrl(versionInfo, versionUrl);
        VersionInfo.withSystemFlag(versionInfo, systemFlag);
        VersionInfo.withColorHex(versionInfo, colorHex);
        VersionInfo.withAllTypeUrl(versionInfo, allTypeUrl);
        this.versionInfo = versionInfo;
    }

    // 从 JSON 字符串生成 AppInfo 对象的静态方法
    public static AppInfo fromJson(String jsonString) {
        try {
            // Malformed or null input makes this throw; the catch below turns any such exception
            // into a null result.
            JSONObject jsonObject = new JSONObject(jsonString);
            // optInt also accepts a numeric string, so "code":"200" yields 200; any other string
            // yields the default 0.
            int code = jsonObject.optInt("code", 0);
            boolean success = jsonObject.optBoolean("success", false);

            // optJSONObject gives null both when the key is missing and when its value is not an
            // object, and either case leads to the final return null.
            JSONObject versionInfoJson = jsonObject.optJSONObject("versionInfo");
            if (versionInfoJson != null) {
                int id = versionInfoJson.optInt("id", 0);
                String versionName = versionInfoJson.optString("versionName", "");
                // versionCode stays a string: optString converts a JSON number to text, so 12
                // becomes "12".
                String versionCode = versionInfoJson.optString("versionCode", "");
                String versionDescription = versionInfoJson.optString("versionDescription", "");
                // isForce is kept as text, so a JSON true arrives as the string "true".
                String isForce = versionInfoJson.optString("isForce", "");
                String versionUrl = versionInfoJson.optString("versionUrl", "");
                String systemFlag = versionInfoJson.optString("systemFlag", "");
                String colorHex = versionInfoJson.optString("colorHex", "");
                String allTypeUrl = versionInfoJson.optString("allTypeUrl", "");

                // 创建 AppInfo 对象
                return new AppInfo(code, success, id, versionName, versionCode, versionDescription, isForce, versionUrl, systemFlag, colorHex, allTypeUrl);
            }
        } catch (Exception e) {
            // 处理 JSON 解析异常
            return null;
        }
        // Reached when "versionInfo" is missing, so {"code":200,"success":true} gives null rather
        // than an AppInfo that has only code and success.
        return null;
    }


    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public boolean isSuccess() {
        return success;
    }

    // Parcelable implementation
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match AppInfo(Parcel): code as an int, then success as one byte (1
        // or 0), then a presence byte for versionInfo followed by its fields.
        dest.writeInt(this.code);
        dest.writeByte((byte) (this.success ? 1 : 0));
        // Presence byte telling the reader whether the nine VersionInfo fields that follow were
        // written at all.
        dest.writeByte((byte) (this.versionInfo != null ? 1 : 0));
        if (this.versionInfo != null) {
            dest.writeInt(this.versionInfo.id);
            dest.writeString(this.versionInfo.versionName);
            dest.writeString(this.versionInfo.versionCode);
            dest.writeString(this.versionInfo.versionDescription);
            dest.writeString(this.versionInfo.isForce);
            dest.writeString(this.versionInfo.versionUrl);
            dest.writeString(this.versionInfo.systemFlag);
            // allTypeUrl is written before colorHex, unlike the constructor's order; the Parcel
            // constructor reads in this order, so changing only one side would swap the two
            // strings.
            dest.writeString(this.versionInfo.allTypeUrl);
            dest.writeString(this.versionInfo.colorHex);
        }
    }

    /**
     * Reads fields in the same order writeToParcel writes them. versionInfo stays null only when
     * it was null when written.
     */
    public AppInfo(Parcel in) {
        this.code = in.readInt();
        this.success = in.readByte() != 0;
        // A zero presence byte leaves versionInfo at its default null and reads nothing more.
        if (in.readByte() != 0) {
            VersionInfo versionInfo = new VersionInfo();
            versionInfo.id = in.readInt();
            versionInfo.versionName = in.readString();
            versionInfo.versionCode = in.readString();
            versionInfo.versionDescription = in.readString();
            versionInfo.isForce = in.readString();
            versionInfo.versionUrl = in.readString();
            versionInfo.systemFlag = in.readString();
            versionInfo.allTypeUrl = in.readString();
            versionInfo.colorHex = in.readString();
            this.versionInfo = versionInfo;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Android looks up this static field by name when unparceling; createFromParcel delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel source) {
            return new AppInfo(source);
        }

        @Override
        public AppInfo[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new AppInfo[size];
        }
    };

    // Getters and setters
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Accepts null; writeToParcel copes with it through the presence byte.
     */
    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    // 静态内部类 VersionInfo
    public static class VersionInfo {
        /**
         * VersionInfo is not Parcelable itself; AppInfo writes and reads these public fields one
         * by one.
         */
        public int id;
        public String versionName;
        public String versionCode;
        public String versionDescription;
        public String isForce;
        public String versionUrl;
        public String systemFlag;
        public String allTypeUrl;
        public String colorHex;

        /**
         * Strings stay null and id 0 until set; fromJson never leaves them null because its
         * defaults are empty strings.
         */
        public VersionInfo() {
            // 默认构造函数
        }


        /**
         * Each with* helper is static, writes one field of the given instance and returns the
         * value passed in rather than the instance, so calls cannot be chained.
         */
        public static int withId(VersionInfo versionInfo, int id) {
            versionInfo.id = id;
            return id;
        }

        public static String withVersionName(VersionInfo versionInfo, String versionName) {
            versionInfo.versionName = versionName;
            return versionName;
        }

        public static String withVersionCode(VersionInfo versionInfo, String versionCode) {
            versionInfo.versionCode = versionCode;
            return versionCode;
        }

        public static String withVersionDescription(VersionInfo versionInfo, String versionDescription) {
            versionInfo.versionDescription = versionDescription;
            return versionDescription;
        }

        public static String withIsForce(VersionInfo versionInfo, String isForce) {
            versionInfo.isForce = isForce;
            return isForce;
        }

        public static String withVersionUrl(VersionInfo versionInfo, String versionUrl) {
            versionInfo.versionUrl = versionUrl;
            return versionUrl;
        }

        public static String withSystemFlag(VersionInfo versionInfo, String systemFlag) {
            versionInfo.systemFlag = systemFlag;
            return systemFlag;
        }

        public static String withColorHex(VersionInfo versionInfo, String colorHex) {
            versionInfo.colorHex = colorHex;
            return colorHex;
        }

        public static String withAllTypeUrl(VersionInfo versionInfo, String allTypeUrl) {
            versionInfo.allTypeUrl = allTypeUrl;
            return allTypeUrl;
        }


        public String getAllTypeUrl() {
            return allTypeUrl;
        }

        // Getters and setters for VersionInfo
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(String versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionDescription() {
            return versionDescription;
        }

        public void setVersionDescription(String versionDescription) {
            this.versionDescription = versionDescription;
        }

        public String getIsForce() {
            return isForce;
        }

        public void setIsForce(String isForce) {
            this.isForce = isForce;
        }

        public String getVersionUrl() {
            return versionUrl;
        }

        public void setVersionUrl(String versionUrl) {
            this.versionUrl = versionUrl;
        }

        public String getSystemFlag() {
            return systemFlag;
        }

        public void setSystemFlag(String systemFlag) {
            this.systemFlag = systemFlag;
        }

        public String getColorHex() {
            return colorHex;
        }

        public void setColorHex(String colorHex) {
            this.colorHex = colorHex;
        }

        public void setAllTypeUrl(String allTypeUrl) {
            this.allTypeUrl = allTypeUrl;
        }

    }

}
