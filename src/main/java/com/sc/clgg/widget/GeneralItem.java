/*
 * Settings-style row with a label, an optional icon before the text, a right-hand image and
 * optional top and bottom dividers, set up from XML attributes. init inflates the layout into this
 * view, then applies each GeneralItem attribute that is present and skips the rest. In init the
 * dividers can only be made visible, so their starting state comes from the layout; setTopDivider
 * shows or hides the top one at runtime.
 */
package com.sc.clgg.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.ScreenUtils;

import com.sc.clgg.R;

public class GeneralItem extends ConstraintLayout {


    public View rootView;
    public View topDivider;
    public View bottomDivider;

    public GeneralItem(Context context) {
        super(context);
        init(context, null);
    }

    public GeneralItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GeneralItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        // With attachToRoot true, inflate returns this view itself, so rootView is this and
        // lookups search the inflated children.
        rootView = LayoutInflater.from(context).inflate(com.sc.clgg.R.layout.view_general_item, this, true);
        TextView textView = rootView.findViewById(R.id.tv_name);
        topDivider = rootView.findViewById(com.sc.clgg.R.id.divider_top);
        bottomDivider = rootView.findViewById(com.sc.clgg.R.id.divider_bottom);
        ImageView rightImageView = rootView.findViewById(com.sc.clgg.R.id.iv_arrow);
        // When attrs is null, as from the one-argument constructor, every lookup returns its
        // default and the row keeps the layout's values.
        TypedArray ta = context.obtainStyledAttributes(attrs, com.sc.clgg.R.styleable.GeneralItem);

        try {
            String defaultText = ta.getString(4);
            // The drawableTop attribute, index 3, is placed as the left compound drawable below,
            // not the top one.
            Drawable drawableTop = ta.getDrawable(3);
            Drawable imageSrc = ta.getDrawable(0);
            // These locals shadow the divider fields, which is why the fields are reached through
            // this below.
            boolean topDivider = ta.getBoolean(2, false);
            boolean bottomDivider = ta.getBoolean(1, false);
            if (defaultText!=null){
                textView.setText(defaultText);
            }
            if (drawableTop!=null){
                // 15dp gap between the icon and the text, converted to pixels.
                textView.setCompoundDrawablePadding(ScreenUtils.dp2px(context,15.0F));
                textView.setCompoundDrawablesWithIntrinsicBounds(drawableTop,null,null,null);
            }

            if (imageSrc!=null){
                rightImageView.setImageDrawable(imageSrc);
            }

            if (topDivider){
                this.topDivider.setVisibility(VISIBLE);
            }
            if (bottomDivider){
                this.bottomDivider.setVisibility(VISIBLE);
            }

        } finally {
            ta.recycle();
        }
    }

    public void setTopDivider(boolean show){
        if (show){
            topDivider.setVisibility(VISIBLE);
        }else {
            // GONE also removes the divider's space from the layout, not just its drawing.
            topDivider.setVisibility(GONE);
        }
    }


}
