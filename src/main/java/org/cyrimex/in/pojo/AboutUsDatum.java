package org.cyrimex.in.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One item of AboutUsResponse's member_data list: a message string and an image string, filled by
 * Gson from those keys.
 */
public class AboutUsDatum {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("image")
    @Expose
    private String image;

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }
}
