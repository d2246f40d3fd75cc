/*
 * Holds the guide images as a success flag and a list of image strings.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Guide page images (constantLayout/queryGuidance). */
public class Guide {
    private boolean success;
    private ArrayList<Image> list;

    public boolean getSuccess() { return success; }
    public ArrayList<Image> getList() { return list; }

    public static class Image {
        /**
         * The one value per image; nothing here checks that it is non-empty.
         */
        private String layoutImage;

        public String getLayoutImage() { return layoutImage; }
    }
}
