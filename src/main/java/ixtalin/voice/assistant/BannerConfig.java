/*
 * Holds the banner settings that Gson reads from the remote config JSON, and can be passed between
 * components as a Parcelable. The parcel constructor reads fields in the same order that
 * writeToParcel writes them, so the two must change together. Getters turn missing values into
 * false, an empty string or zero, so callers can test them directly. getUrl is the exception and
 * returns the field as stored, which may be null.
 */
package ixtalin.voice.assistant;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BannerConfig implements Parcelable {

    @Expose
    @SerializedName("visible")
    private Boolean visible;
    @Expose
    @SerializedName("webview")
    private String webview;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("timer_close")
    private Integer timerClose;
    @Expose
    @SerializedName("timer_auto_close")
    private Integer timerAutoClose;

    /**
     * Rebuilds instances from a parcel through the protected constructor.
     */
    public static final Creator<BannerConfig> CREATOR = new Creator<BannerConfig>() {
        @Override
        public BannerConfig createFromParcel(Parcel source) {
            return new BannerConfig(source);
        }

        @Override
        public BannerConfig[] newArray(int size) {
            return new BannerConfig[size];
        }
    };


    public BannerConfig() {
    }



    /**
     * readValue is used for the boxed fields so that a null written by writeValue comes back as
     * null, not a default.
     */
    protected BannerConfig(Parcel in) {
        visible = (Boolean) in.readValue(Boolean.class.getClassLoader());
        webview = in.readString();
        image = in.readString();
        url = in.readString();
        timerClose = (Integer) in.readValue(Integer.class.getClassLoader());
        timerAutoClose = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     *
     * @return
     * The visible
     */
    public Boolean getVisible() {
        // A missing "visible" key counts as hidden, so the caller skips the banner.
        return visible == null? false : visible;
    }


    /**
     *
     * @return
     * The webview
     */
    public String getWebview() {
        return webview == null? "" : webview;
    }

    /**
     *
     * @return
     * The image
     */
    public String getImage() {
        return image == null? "" : image;
    }


    /**
     *
     * @return
     * The url
     */
    public String getUrl() {
        return url;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getTimerClose() {
        // Zero means no countdown: the caller then shows the cancel button at once.
        return timerClose == null? 0 : timerClose;
    }

    public Integer getTimerAutoClose() {
        // Zero turns off automatic leaving in the countdown.
        return timerAutoClose == null? 0 : timerAutoClose;
    }

    /**
     * The order must match the parcel constructor: visible, webview, image, url, timerClose,
     * timerAutoClose.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.visible);
        dest.writeString(this.webview);
        dest.writeString(this.image);
        dest.writeString(this.url);
        dest.writeValue(this.timerClose);
        dest.writeValue(this.timerAutoClose);
    }

}
