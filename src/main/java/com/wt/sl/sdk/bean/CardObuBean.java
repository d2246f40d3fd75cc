/*
 * Holds one titled entry, title plus content text, tagged with an integer type and a separate
 * BeanType, and an editable flag that is off by default. The constructor sets only title, content
 * and type, so canEdit and BeanType keep their defaults until their setters run. All fields are
 * public, so the getters and setters are only one access path.
 */
package com.wt.sl.sdk.bean;

//卡片信息实体对象
public class CardObuBean
{

    public String title;
    public String mContent;
    public boolean canEdit = false;
    public int type;

    public int BeanType;

    public CardObuBean(String title, String mContent, int type)
    {
        this.type = type;
        this.title = title;
        this.mContent = mContent;
    }

    public int getBeanType()
    {
        return BeanType;
    }

    public void setBeanType(int beanType)
    {
        BeanType = beanType;
    }

    public String getTitle()
    {
        return title;
    }

    public int getType()
    {
        return type;
    }

    public String getmContent()
    {
        return mContent;
    }

    public boolean isCanEdit()
    {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit)
    {
        this.canEdit = canEdit;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setmContent(String mContent)
    {
        this.mContent = mContent;
    }


}
