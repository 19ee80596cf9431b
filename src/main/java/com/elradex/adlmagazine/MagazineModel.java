package com.elradex.adlmagazine;

import android.graphics.Bitmap;

/**
 * Gson target for one issue of the service response. The cover bitmap is transient, so Gson skips
 * it; SetBitmap fills it in for issues past the bundled covers.
 */
public class MagazineModel {
    private int id;
    private String description;
    private String link;
    private String cover_large;
    private transient Bitmap icon;

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getCover_large() {
        return cover_large;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
