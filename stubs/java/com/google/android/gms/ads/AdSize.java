package com.google.android.gms.ads;

/**
 * Stands in for the Google Mobile Ads SDK: a banner size in dp; FULL_WIDTH takes the parent's width.
 */
public final class AdSize {
    public static final int FULL_WIDTH = -1;
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
