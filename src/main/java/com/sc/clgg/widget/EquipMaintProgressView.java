/*
 * Three-step progress indicator that highlights exactly one step at a time. initView inflates the
 * layout, keeps references to its three icons, three labels and two connector lines, then adds it
 * to this view. setProress(1 to 3) runs the matching showStep method, which selects the current
 * icon and label and sets the label bold while deselecting the others and setting them normal.
 * Step 1 selects line1; steps 2 and 3 select line2 instead. Step 2 also widens line2 to 50dp, and
 * no method puts that width back. Other step values change nothing.
 */
package com.sc.clgg.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sc.clgg.R;

public class EquipMaintProgressView extends ConstraintLayout {

    public View contentView;
    public ImageView stepIcon1;
    public ImageView stepIcon2;
    public ImageView stepIcon3;
    public TextView stepText1;
    public TextView stepText2;
    public TextView stepText3;
    public ImageView line1;
    public ImageView line2;

    public EquipMaintProgressView(Context context) {
        super(context);
        initView();
    }

    public EquipMaintProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EquipMaintProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // attachToRoot false gives contentView as the layout root, so views are looked up on it
        // before it is added below.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_equip_maint_progress, this, false);
        stepIcon1 = contentView.findViewById(R.id.iv_1);
        stepIcon2 = contentView.findViewById(R.id.iv_2);
        stepIcon3 = contentView.findViewById(R.id.iv_3);
        stepText1 = contentView.findViewById(R.id.tv_1);
        stepText2 = contentView.findViewById(R.id.tv_2);
        stepText3 = contentView.findViewById(R.id.tv_3);
        line1 = contentView.findViewById(R.id.equipment_line_1);
        line2 = contentView.findViewById(R.id.equipment_line_2);
        addView(contentView);
    }

    private void showStep1() {
        stepIcon1.setSelected(true);
        stepText1.setSelected(true);
        // defaultFromStyle replaces whatever typeface the layout gave the label with the default
        // font in bold.
        stepText1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); // 加粗效果
        stepIcon2.setSelected(false);
        stepText2.setSelected(false);
        stepText2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        stepIcon3.setSelected(false);
        stepText3.setSelected(false);
        stepText3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        // Step 1 marks only the first connector; line2 is cleared in case a later step selected
        // it.
        line1.setSelected(true);
        line2.setSelected(false);
    }

    private void showStep2() {
        stepIcon1.setSelected(false);
        stepText1.setSelected(false);
        stepText1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        stepIcon2.setSelected(true);
        stepText2.setSelected(true);
        stepText2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); // 加粗效果
        stepIcon3.setSelected(false);
        stepText3.setSelected(false);
        stepText3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        // 修改 line2 的宽度
        ViewGroup.LayoutParams params = line2.getLayoutParams();
        // 50dp converted by screen density and truncated: at density 1.5 this gives 75px, at 2.0
        // it gives 100px.
        int newWidthInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getContext().getResources().getDisplayMetrics());
        params.width = newWidthInPixels;
        // Reassigning the params requests a new layout; changing width on the object alone would
        // not resize the line.
        line2.setLayoutParams(params);

        line1.setSelected(false);
        line2.setSelected(true);
    }

    private void showStep3() {
        stepIcon1.setSelected(false);
        stepText1.setSelected(false);
        stepText1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        stepIcon2.setSelected(false);
        stepText2.setSelected(false);
        stepText2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        stepIcon3.setSelected(true);
        stepText3.setSelected(true);
        stepText3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); // 加粗效果
        line1.setSelected(false);
        // Step 3 leaves line2 selected as in step 2 and keeps whatever width it has.
        line2.setSelected(true);
    }

    /**
     * E.g. setProress(2) deselects step 1, bolds step 2 and switches the selection from line1 to
     * line2.
     */
    public void setProress(int step) {
        switch (step) {
            case 1:
                showStep1();
                break;
            case 2:
                showStep2();
                break;
            case 3:
                showStep3();
                break;
        }

    }
}
