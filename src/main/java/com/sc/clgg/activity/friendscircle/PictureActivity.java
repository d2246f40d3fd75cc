/*
 * Shows photos from a URL list one at a time, starting at the given index. Each tap on the image
 * advances to the next URL, and a tap on the last photo closes the screen.
 */
package com.sc.clgg.activity.friendscircle;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sc.clgg.R;
import com.sc.clgg.base.BaseImmersionActivity;

import java.util.ArrayList;

/** Shows one of several photos (extras "urls", "index"); a tap goes to the next one, after the last it closes. */
public class PictureActivity extends BaseImmersionActivity {
    private ArrayList<String> urls;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_picture);
        urls = getIntent().getStringArrayListExtra("urls");
        index = getIntent().getIntExtra("index", 0);
        // A missing list, or a start index at or past the end, closes the screen before anything
        // is loaded.
        if (urls == null || index >= urls.size()) {
            finish();
            return;
        }
        ImageView picture = findViewById(R.id.iv_picture);
        Glide.with(this).load(urls.get(index)).into(picture);
        picture.setOnClickListener(v -> {
            // Pre-increment advances before the check: with three URLs and index 2, a tap makes
            // index 3, which equals the size, so the screen finishes.
            if (++index >= urls.size()) {
                finish();
            } else {
                Glide.with(this).load(urls.get(index)).into(picture);
            }
        });
    }
}
