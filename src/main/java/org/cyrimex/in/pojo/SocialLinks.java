package org.cyrimex.in.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The social_links object of a contact-us item: one link string per network. A field is null when
 * its JSON key is missing. Nothing here checks that a value is a URL.
 */
public class SocialLinks {

    @SerializedName("facebook")
    @Expose
    private String facebook;
    @SerializedName("google_plus")
    @Expose
    private String googlePlus;
    @SerializedName("linkedin")
    @Expose
    private String linkedin;
    @SerializedName("twitter")
    @Expose
    private String twitter;

    public String getFacebook() {
        return facebook;
    }

    public String getGooglePlus() {
        return googlePlus;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public String getTwitter() {
        return twitter;
    }
}
