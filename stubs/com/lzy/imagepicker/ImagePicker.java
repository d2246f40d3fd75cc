// Stand-in for ImagePicker (not served by the registry): the picker's shared settings (loader, camera, crop, limits).
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

public class ImagePicker {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static final ImagePicker INSTANCE = new ImagePicker();
    private ImageLoader imageLoader;
    /**
     * These settings are only stored, and the stub grid reads none of them, while ImagePicker
     * applies them to selection, camera and crop.
     */
    private boolean multiMode = true;
    private int selectLimit = 9;
    private boolean crop = true;
    private boolean showCamera = true;
    private boolean isSaveRectangle;
    private int outPutX = 800;
    private int outPutY = 800;
    private int focusWidth = 280;
    private int focusHeight = 280;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;

    public static ImagePicker getInstance() { return INSTANCE; }

    public void setImageLoader(ImageLoader imageLoader) { this.imageLoader = imageLoader; }

    public ImageLoader getImageLoader() { return imageLoader; }

    public void setMultiMode(boolean multiMode) { this.multiMode = multiMode; }

    public void setSelectLimit(int selectLimit) { this.selectLimit = selectLimit; }

    public void setCrop(boolean crop) { this.crop = crop; }

    public void setShowCamera(boolean showCamera) { this.showCamera = showCamera; }

    public void setSaveRectangle(boolean isSaveRectangle) { this.isSaveRectangle = isSaveRectangle; }

    public void setOutPutX(int outPutX) { this.outPutX = outPutX; }

    public void setOutPutY(int outPutY) { this.outPutY = outPutY; }

    public void setFocusWidth(int focusWidth) { this.focusWidth = focusWidth; }

    public void setFocusHeight(int focusHeight) { this.focusHeight = focusHeight; }

    public void setStyle(CropImageView.Style style) { this.style = style; }
}
