/*
 * Photo slot with a tip title above an image, set up from XML attributes. The two-argument
 * constructor inflates the layout and reads the title and image resource; onFinishInflate finds
 * the views, sets the title only when it is non-empty and loads the image with Glide only when a
 * resource was given. The setters and the click listener use the views found there, so they need
 * onFinishInflate to have run; the one-argument constructor inflates nothing.
 */
package com.sc.clgg.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.sc.clgg.R;

public class EnterprisePhoView extends ConstraintLayout { // 继承自ConstraintLayout

    public TextView tipView; // 声明TextView变量
    public ImageView photoView; // 声明ImageView变量


    public String pageTitle; //标题，显示在上方用来提示
    /**
     * 0 means no image attribute was set, the default passed to getResourceId.
     */
    public int photoResId; //图片资源ID

    public EnterprisePhoView(Context context) { // 构造方法
        super(context); // 调用父类构造方法

    }

    public EnterprisePhoView(Context context, AttributeSet attrs) { // 构造方法
        super(context, attrs); // 调用父类构造方法

        LayoutInflater.from(context).inflate(R.layout.view_enterprise_photo, this, true); // 加载布局文件
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.photoView); // 获取属性集合
        // The styleable keeps the title at index 1 and the image at index 0.
        pageTitle = typedArray.getString(1); // 获取标题属性值
        photoResId = typedArray.getResourceId(0, 0); // 获取资源ID属性值
        typedArray.recycle(); // 回收属性集合
    }

    @Override
    public void onFinishInflate() { // 重写onFinishInflate方法
        super.onFinishInflate(); // 调用父类方法
        tipView = findViewById(R.id.tvTip); // 获取TextView变量
        photoView = findViewById(R.id.ivPhoto); // 获取ImageView变量
        if (!TextUtils.isEmpty(pageTitle)) { // 判断标题是否为空
            setPageTitleText(pageTitle); // 设置标题
        }
        if (photoResId != 0) { // 判断资源ID是否为0
            // Glide loads the drawable asynchronously; with(this) ties the request to the host of
            // this view.
            Glide.with(this).load(photoResId).into(photoView); // 加载图片
        }
    }

    /**
     * Clicks are caught on the image only, not on the whole view.
     */
    public void setOnPhotoClickListener(OnClickListener listener) { // 设置点击监听器
        photoView.setOnClickListener(listener); // 设置点击监听器
    }

    public void setPageTitleText(String titleText) {
        tipView.setText(titleText);
    }

    public void setPageTitleTextColor(int color) {
        tipView.setTextColor(color); // 设置TextView字体颜色
    }

    public void setPageTitleTextSize(float size) {
        tipView.setTextSize(size); // 设置TextView字体大小
    }

}
