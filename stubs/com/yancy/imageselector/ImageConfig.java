/*
 * Stand-in for com.yancy.imageselector.ImageConfig (com.yancy.imageselector:imageselector, not served by
 * any registry). Only the members the app uses: the settings of one opening of the image picker.
 */
package com.yancy.imageselector;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageConfig implements Serializable {

    private final ImageLoader loader;
    private final int steepToolBarColor;
    private final int titleBgColor;
    private final int titleSubmitTextColor;
    private final int titleTextColor;
    private final boolean mutiSelect;
    private final int maxSize;
    private final ArrayList<String> pathList;
    private final String filePath;
    private final boolean showCamera;
    private final int requestCode;

    private ImageConfig(Builder b) {
        loader = b.loader;
        steepToolBarColor = b.steepToolBarColor;
        titleBgColor = b.titleBgColor;
        titleSubmitTextColor = b.titleSubmitTextColor;
        titleTextColor = b.titleTextColor;
        mutiSelect = b.mutiSelect;
        maxSize = b.maxSize;
        pathList = new ArrayList<>(b.pathList);
        filePath = b.filePath;
        showCamera = b.showCamera;
        requestCode = b.requestCode;
    }

    public ImageLoader getImageLoader() { return loader; }
    public int getSteepToolBarColor() { return steepToolBarColor; }
    public int getTitleBgColor() { return titleBgColor; }
    public int getTitleSubmitTextColor() { return titleSubmitTextColor; }
    public int getTitleTextColor() { return titleTextColor; }
    public boolean isMutiSelect() { return mutiSelect; }
    public int getMaxSize() { return maxSize; }
    /** The paths that start out selected. */
    public ArrayList<String> getPathList() { return pathList; }
    /** The folder (under the app's external files folder) where camera shots are saved. */
    public String getFilePath() { return filePath; }
    public boolean isShowCamera() { return showCamera; }
    public int getRequestCode() { return requestCode; }

    public static class Builder {
        private final ImageLoader loader;
        private int steepToolBarColor = 0xFF3F51B5;
        private int titleBgColor = 0xFF3F51B5;
        private int titleSubmitTextColor = 0xFFFFFFFF;
        private int titleTextColor = 0xFFFFFFFF;
        private boolean mutiSelect = false;
        private int maxSize = 9;
        private ArrayList<String> pathList = new ArrayList<>();
        private String filePath = "/ImageSelector/Pictures";
        private boolean showCamera = false;
        private int requestCode = ImageSelector.IMAGE_REQUEST_CODE;

        public Builder(ImageLoader loader) {
            this.loader = loader;
        }

        /** The status bar colour of the picker. */
        public Builder steepToolBarColor(int color) { steepToolBarColor = color; return this; }
        public Builder titleBgColor(int color) { titleBgColor = color; return this; }
        public Builder titleSubmitTextColor(int color) { titleSubmitTextColor = color; return this; }
        public Builder titleTextColor(int color) { titleTextColor = color; return this; }
        /** Several images may be chosen (else one tap chooses one and closes). */
        public Builder mutiSelect() { mutiSelect = true; return this; }
        public Builder mutiSelectMaxSize(int size) { maxSize = size; return this; }
        public Builder pathList(ArrayList<String> paths) { pathList = paths != null ? paths : new ArrayList<String>(); return this; }
        public Builder filePath(String path) { filePath = path; return this; }
        /** The first cell takes a photo with the camera app. */
        public Builder showCamera() { showCamera = true; return this; }
        public Builder requestCode(int code) { requestCode = code; return this; }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
