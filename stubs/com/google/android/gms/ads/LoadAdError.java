// Stand-in for Google Mobile Ads' LoadAdError (play-services-ads), used because that library is not served here.
package com.google.android.gms.ads;

/** Why an ad failed to load. */
public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error every load gets here: there is no ad network, so no ad is filled. */
    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill: no ad network is available (stand-in library)");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
