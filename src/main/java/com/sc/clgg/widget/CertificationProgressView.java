package com.sc.clgg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.content.ContextCompat;

import com.sc.clgg.R;

public class CertificationProgressView extends ConstraintLayout {


    public View contentView;

    public CertificationProgressView(Context context) {
        super(context);
        initView();
    }

    public CertificationProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CertificationProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layout is inflated without attaching, then added as the single child held in
        // contentView.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_certification_progress, this, false);
        addView(contentView);
    }

    private void showStepTwo() {
        contentView.findViewById(R.id.line_1).setBackground(ContextCompat.getDrawable(getContext(),R.color.ee8031));
        contentView.findViewById(R.id.iv_2).setSelected(true);
        contentView.findViewById(R.id.tv_2).setSelected(true);
    }

    private void showStepThree() {
        showStepTwo();
        contentView.findViewById(R.id.line_2).setBackground(ContextCompat.getDrawable(getContext(),R.color.ee8031));
        contentView.findViewById(R.id.iv_3).setSelected(true);
        contentView.findViewById(R.id.tv_3).setSelected(true);
    }

    private void showStepFour() {
        showStepThree();
        contentView.findViewById(R.id.line_3).setBackground(ContextCompat.getDrawable(getContext(),R.color.ee8031));
        contentView.findViewById(R.id.iv_4).setSelected(true);
        contentView.findViewById(R.id.tv_4).setSelected(true);
    }

    /**
     * Only 2, 3 and 4 have an effect. Nothing is ever cleared, so showing a lower step after a
     * higher one leaves the earlier highlights in place.
     */
    public void setProress(int step){
        switch (step){
            case 2:
                showStepTwo();
                break;
            case 3:
                showStepThree();
                break;
            case 4:
                showStepFour();
                break;

        }

    }


}
