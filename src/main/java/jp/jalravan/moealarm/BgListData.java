/*
 * Mutable row model for BgListAdapter: a thumbnail bitmap that is null until set, and a title that
 * is empty until set.
 */
package jp.jalravan.moealarm;

import android.graphics.Bitmap;

public class BgListData {
    private Bitmap bgThumbnailBitmap;
    private String bgTitle;

    /**
     * With the empty-string default, an item shown before setBgTitle displays an empty title
     * rather than null.
     */
    public BgListData() {
        this.bgThumbnailBitmap = null;
        this.bgTitle = "";
    }

    public void setBgThumbnailBitmap(final Bitmap bgThumbnailBitmap) {
        this.bgThumbnailBitmap = bgThumbnailBitmap;
    }

    public Bitmap getBgThumbnailBitmap() {
        return this.bgThumbnailBitmap;
    }

    public void setBgTitle(final String bgTitle) {
        this.bgTitle = bgTitle;
    }

    public String getBgTitle() {
        return this.bgTitle;
    }
}
