package com.sc.clgg.activity;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sc.clgg.base.BaseImmersionActivity;

import java.util.ArrayList;

/**
 * Base of the screens that take photos from the album or camera (PictureSelector): a subclass opens the picker with
 * takePhoto(options) (or one of its other names) and gets the picked images in takeSuccess, or takeCancel.
 * The options are the number of images the picker may return.
 */
public abstract class NewTakePhotoActivity extends BaseImmersionActivity {
    /** Options for one image. */
    public int getTakePhoto() {
        return photoOptions(1);
    }

    public int photoOptions(int maxCount) {
        return maxCount;
    }

    public void takePhoto(int options) {
        PhotoPicker.open(this, options);
    }

    public void showPhotoPicker(int options) { takePhoto(options); }

    public void selectPhoto(int options) { takePhoto(options); }

    public void choosePhoto(int options) { takePhoto(options); }

    public void takePicture(int options) { takePhoto(options); }

    public void startTakePhoto(int options) { takePhoto(options); }

    public void showTakePhoto(int options) { takePhoto(options); }

    public abstract void takeSuccess(ArrayList<LocalMedia> result);

    public abstract void takeCancel();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PictureConfig.CHOOSE_REQUEST) return;
        ArrayList<LocalMedia> result = resultCode == RESULT_OK && data != null ? PictureSelector.obtainSelectorList(data) : null;
        if (result == null || result.isEmpty()) takeCancel();
        else takeSuccess(result);
    }
}
