/*
 * Request settings for an ad slot: slot id, ad count, orientation, and accepted image and
 * express-view sizes. Builder gathers values and build() copies them into a new AdCode; only
 * codeId and adCount have setters, so other settings must be assigned to the public builder fields
 * or they stay zero.
 */
package com.dralarix.fusionsdk.model;

public class AdCode {
    /**
     * Fields are public and mutable, so an AdCode can still change after build() and the getters
     * return whatever was last assigned.
     */
    public String codeId;
    public int adCount;
    public int orientation;
    public int imgAcceptedWidth;
    public int imgAcceptedHeight;
    /**
     * Express-view sizes are floats, while image sizes are ints.
     */
    public float expressViewAcceptedWidth;
    public float expressViewAcceptedHeight;

    public int getAdCount() {
        return adCount;
    }

    public int getImgAcceptedHeight() {
        return imgAcceptedHeight;
    }

    public int getImgAcceptedWidth() {
        return imgAcceptedWidth;
    }

    public float getExpressViewAcceptedHeight() {
        return expressViewAcceptedHeight;
    }

    public float getExpressViewAcceptedWidth() {
        return expressViewAcceptedWidth;
    }

    public String getCodeId() {
        return codeId;
    }

    public int getOrientation() {
        return orientation;
    }

    public interface Orientation{

    }

    /**
     * Builder fields mirror AdCode one to one and are public.
     */
    public static class Builder {
        public String codeId;
        public int adCount;
        public int orientation;
        public int imgAcceptedWidth;
        public int imgAcceptedHeight;
        public float expressViewAcceptedWidth;
        public float expressViewAcceptedHeight;

        /**
         * Setters return this so calls chain, e.g. new
         * Builder().setCodeId(id).setAdCount(3).build() yields adCount 3 and zero sizes.
         */
        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /**
         * Each call makes a fresh AdCode, so later builder changes leave earlier results alone; an
         * unset codeId stays null.
         */
        public AdCode build() {
            AdCode adCode = new AdCode();
            adCode.codeId = codeId;
            adCode.adCount = adCount;
            adCode.orientation = orientation;
            adCode.imgAcceptedWidth = imgAcceptedWidth;
            adCode.imgAcceptedHeight = imgAcceptedHeight;
            adCode.expressViewAcceptedWidth = expressViewAcceptedWidth;
            adCode.expressViewAcceptedHeight = expressViewAcceptedHeight;
            return adCode;
        }
    }
}
