package org.cyrimex.in.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContactUsDatum {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("social_links")
    @Expose
    private SocialLinks socialLinks;

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }

    public SocialLinks getSocialLinks() {
        return socialLinks;
    }
}
