/*
 * Holds the parts of an identifier as hex-text fields and joins them into one uppercase code
 * string. toBytes turns that string into bytes through ByteUtils.hexToBytes. The joined string is
 * cached in cachedCode, so setters called after the first buildCode have no effect until
 * cachedCode is set back to null or "". note is stored but never joined into the code.
 */
package obu.card.codec;

import android.annotation.SuppressLint;

public class PlateIdentifier {
    public String head;
    public String serial;//编号
    public String manufacturer;//制造商
    public String category;//类型
    public String grade;//等级
    public String batch;//批次号
    public String note;//描述信息
    public String tail;
    /**
     * Kept in the case the fields had, and upper-cased only on return.
     */
    public String cachedCode;//缓存的拼接串

    public String getHead() {
        return head;
    }

    /**
     * An odd-length code gains a leading 0 nibble, and any non-hex character makes the conversion
     * throw NumberFormatException.
     */
    public byte[] toBytes(){
        return ByteUtils.hexToBytes(buildCode());
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getSerial() {
        return serial;
    }

    public String getGrade() {
        return grade;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getCategory() {
        return category;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setCachedCode(String cachedCode) {
        this.cachedCode = cachedCode;
    }

    @SuppressLint("DefaultLocale")
    public String buildCode(){
        if (cachedCode == null || cachedCode.isEmpty()) {
            this.cachedCode = head + serial + manufacturer + category + grade + batch + tail;
        }
        return this.cachedCode.toUpperCase();
    }

    public String getBatch() {
        return batch;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setTail(String tail) {
        this.tail = tail;
    }

    public String getTail() {
        return tail;
    }

    public String getNote() {
        return note;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
