/*
 * Holds a fixed table of color options and answers lookups on it by numeric code or full name.
 * Each option pairs a code with a full name, a short label and a drawable resource. The lookups
 * walk COLORS in order and return the first match. copyAll hands out per-entry copies, so callers
 * can change their own list without touching the shared table.
 */
package app.common;

import com.wt.sl.sdk.R;

import java.util.ArrayList;

/**
 * 定义全局颜色选项信息
 */
public class ColorOption implements Cloneable{

    /**
     * Codes are not contiguous: 7 to 10 are absent, so ofCode(8) returns null and nameOf(8)
     * returns "".
     */
    public static final ColorOption[] COLORS = {
            new ColorOption(0, "蓝色", "蓝", R.drawable.bg_pc_blue_selected),
            new ColorOption(1, "黄色", "黄", R.drawable.bg_pc_yellow_selected),
            new ColorOption(2, "黑色", "黑", R.drawable.bg_pc_black_selected),
            new ColorOption(3, "白色", "白", R.drawable.bg_pc_white_selected),
            new ColorOption(4, "渐变绿色", "白绿", R.drawable.bg_pc_w2g_selected),
            new ColorOption(5, "黄绿双拼色", "黄绿", R.drawable.bg_pc_y2g_selected),
            new ColorOption(6, "蓝白渐变色", "蓝白", R.drawable.bg_pc_b2w_selected),
            new ColorOption(11, "绿色", "绿", R.drawable.bg_pc_green_selected),
            new ColorOption(12, "红色", "红", R.drawable.bg_pc_red_selected)
    };

    public int code;

    public String name;

    public String shortName;

    public int drawableRes;

    public ColorOption(int code, String name, String shortName, int drawableRes){
        this.code = code;
        this.name = name;
        this.shortName = shortName;
        this.drawableRes = drawableRes;
    }

    /**
     * The copies are shallow, but every field is a primitive or an immutable String, so each copy
     * is fully independent. If cloning ever threw, the list returned would hold only the entries
     * copied before the failure.
     */
    public static ArrayList<ColorOption> copyAll(){
        ArrayList<ColorOption> copied = new ArrayList<>(COLORS.length);
        try {
            for (ColorOption color : COLORS) {
                copied.add((ColorOption) color.clone());
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copied;
    }

    public String getName() {
        return name;
    }

    public String getShortName(){
        return shortName;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public int getCode() {
        return code;
    }

    public static String nameOf(int code){
        for (ColorOption color : COLORS) {
            if (color.getCode() == code) {
                return color.getName();
            }
        }
        // Unknown codes give an empty string, not null.
        return "";
    }

    public static ColorOption ofCode(int code){
        for (ColorOption color : COLORS) {
            if (color.getCode() == code) {
                return color;
            }
        }
        // Unlike nameOf, an unknown code gives null, so callers must check before dereferencing.
        return null;
    }

    /**
     * Matches the full name only and is case-sensitive, so codeOf("黄色") returns 1 while
     * codeOf("黄") returns -1.
     */
    public static int codeOf(String name){
        for (ColorOption color : COLORS) {
            if (color.getName().equals(name)) {
                return color.getCode();
            }
        }
        return -1;
    }
}
