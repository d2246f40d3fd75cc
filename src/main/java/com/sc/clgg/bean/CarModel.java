/*
 * Models one form row and, for photo rows, the child entries for each photo. All state is in plain
 * fields with getters and setters. The only behaviour is the TextWatcher callback that copies
 * typed text into value. Each boolean flag has both an is- and a get- getter, and both return the
 * same field.
 */
package com.sc.clgg.bean;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;

/**
 * One row of the ETC application forms. itemType picks the row layout; a text row's model is the
 * TextWatcher of its field while the field has focus, so typing lands in value. Photo rows hold
 * one CarModel per photo in imgArray (imgPath once taken, hintPath as placeholder).
 */
public class CarModel implements TextWatcher {
    private int index;
    private int itemType;
    private String title;
    private String hint;
    /**
     * value and the three size fields start empty, not null, so string calls on them work before
     * any input.
     */
    private String value = "";
    private String valueLong = "";
    private String valueWidth = "";
    private String valueHeight = "";
    /**
     * selectArray and imgArray stay null until set, so rows that use them must be given a list
     * first.
     */
    private ArrayList<PickerBean> selectArray;
    private ArrayList<CarModel> imgArray;
    private String imgPath;
    /**
     * An int that is 0 until set.
     */
    private int hintPath;
    /**
     * Rows are editable by default, while hasDivider, mandatory and top start false.
     */
    private boolean edit = true;
    private boolean hasDivider;
    private boolean mandatory;
    private boolean top;
    /**
     * 0 until set; the angle is only stored here and is never applied to anything.
     */
    private int rotation_angle;

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public int getItemType() { return itemType; }
    public void setItemType(int itemType) { this.itemType = itemType; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getHint() { return hint; }
    public void setHint(String hint) { this.hint = hint; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getValueLong() { return valueLong; }
    public void setValueLong(String valueLong) { this.valueLong = valueLong; }
    public String getValueWidth() { return valueWidth; }
    public void setValueWidth(String valueWidth) { this.valueWidth = valueWidth; }
    public String getValueHeight() { return valueHeight; }
    public void setValueHeight(String valueHeight) { this.valueHeight = valueHeight; }
    public ArrayList<PickerBean> getSelectArray() { return selectArray; }
    public void setSelectArray(ArrayList<PickerBean> selectArray) { this.selectArray = selectArray; }
    public ArrayList<CarModel> getImgArray() { return imgArray; }
    public void setImgArray(ArrayList<CarModel> imgArray) { this.imgArray = imgArray; }
    public String getImgPath() { return imgPath; }
    public void setImgPath(String imgPath) { this.imgPath = imgPath; }
    public int getHintPath() { return hintPath; }
    public void setHintPath(int hintPath) { this.hintPath = hintPath; }
    public boolean isEdit() { return edit; }
    public boolean getEdit() { return edit; }
    public void setEdit(boolean edit) { this.edit = edit; }
    public boolean getHasDivider() { return hasDivider; }
    public void setHasDivider(boolean hasDivider) { this.hasDivider = hasDivider; }
    public boolean isMandatory() { return mandatory; }
    public boolean getMandatory() { return mandatory; }
    public void setMandatory(boolean mandatory) { this.mandatory = mandatory; }
    public boolean isTop() { return top; }
    public boolean getTop() { return top; }
    public void setTop(boolean top) { this.top = top; }
    public int getRotation_angle() { return rotation_angle; }
    public void setRotation_angle(int rotation_angle) { this.rotation_angle = rotation_angle; }

    /**
     * Left empty, because only the final text is needed.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The whole field text replaces value after each change, so value always matches the last
        // edit. The watcher never writes valueLong, valueWidth or valueHeight.
        value = s.toString();
    }
}
