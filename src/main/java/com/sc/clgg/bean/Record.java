/*
 * Describes one tally category by id, name and two int image values. checked is the only field
 * with a setter, so selection is the one state that changes after creation.
 */
package com.sc.clgg.bean;

/** One expense/income category of the tally book, with its normal and pressed icons. */
public class Record {
    private int typeId;
    private String name;
    private int nomalImg;
    private int pressImg;
    private boolean checked;

    public int getTypeId() { return typeId; }
    public String getName() { return name; }
    public int getNomalImg() { return nomalImg; }
    public int getPressImg() { return pressImg; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
