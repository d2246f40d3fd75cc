/*
 * Labeled input row: a title TextView next to an EditText, set up from XML attributes. The
 * two-argument constructor inflates the layout and reads the title and hint; onFinishInflate then
 * finds the child views and applies both. The setters use those views, so they work only after
 * onFinishInflate; the one-argument constructor inflates nothing.
 */
package com.sc.clgg.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sc.clgg.R;

public class EnterpriseInputView  extends ConstraintLayout {


    public TextView titleView;
    public EditText inputView;

    public String titleText;
    public String rightTextHint;

    public EnterpriseInputView(Context context) {
        super(context);

    }

    public EnterpriseInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // attachToRoot true makes the layout's views children of this view, so findViewById in
        // onFinishInflate finds them.
        LayoutInflater.from(context).inflate(R.layout.view_enterprise_input,this,true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.inputView);
        // Index 0 is the title and 1 the hint; either is null when the attribute is not set.
        titleText = typedArray.getString(0);
        rightTextHint = typedArray.getString(1);

        typedArray.recycle();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.tvTitle);
        inputView = findViewById(R.id.etInput);

        // A null title or hint from an unset attribute leaves the text or hint empty.
        setTitleText(titleText);
        setRightTextHint(rightTextHint);
    }

    public void setRightTextHint(String rightTextHint){
        inputView.setHint(rightTextHint);
    }

    public void setTitleText(String titleText){
        titleView.setText(titleText);
    }
}
