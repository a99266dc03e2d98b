package com.galtenor.kxqp.common;

import com.galtenor.kxqp.util.CommonData;

/**
 * The pictures used when sharing the app: the picture attached to a share and the background a
 * share QR code is drawn on, both served from the app's CDN.
 */
public class ShareImages {

    /** Told once the share picture is ready, or could not be had; the share goes on either way. */
    public interface Callback {
        void onHandle(boolean success);
    }

    private ShareImages() {
    }

    /** URL of the picture attached to a share. */
    public static String getShareImageUrl() {
        return CommonData.cdnServerHostUrlSsl + "share/share_image.jpg";
    }

    /** URL of the background the share QR code is drawn on. */
    public static String getQrBackgroundUrl() {
        return CommonData.cdnServerHostUrlSsl + "share/qr_background.jpg";
    }
}
