/*
 * Describes one row of an information page, where the type constant picks how the row is
 * presented: input, select, operation or title. The int constructor sets only the type and leaves
 * the row editable. The title-only constructor makes a non-editable TYPE_TITLE row, and the
 * title-plus-text constructor makes a non-editable TYPE_INPUT row prefilled with its text.
 */
package com.wt.sl.sdk.bean;

public class InfoPageBean
{

    //文本字段输入
    public static final int TYPE_INPUT = 1;
    //select-item
    public static final int TYPE_SELECT = 2;
    //按钮操作
    public static final int TYPE_OPERATION = 3;
    //标题
    public static final int TYPE_TITLE = 101;

    public String title;
    public String inputText;
    public String hint;
    public boolean editable = true;
    /**
     * Final, so a row's kind is fixed at construction and has no setter.
     */
    public final int type;

    public InfoPageBean(int type)
    {
        this.type = type;
    }

    public String getHint()
    {
        return hint;
    }

    public void setHint(String hint)
    {
        this.hint = hint;
    }

    public String getInputText()
    {
        return inputText;
    }

    public String getTitle()
    {
        return title;
    }

    public int getType()
    {
        return type;
    }

    public boolean isEditable()
    {
        return editable;
    }

    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    public InfoPageBean(String title)
    {
        this.type = TYPE_TITLE;
        this.title = title;
        editable = false;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }


    public void setInputText(String inputText)
    {
        this.inputText = inputText;
    }

    public InfoPageBean(String title, String inputText)
    {
        this.type = TYPE_INPUT;
        this.title = title;
        this.inputText = inputText;
        editable = false;
    }
}
