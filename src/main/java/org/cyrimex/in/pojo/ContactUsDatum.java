package org.cyrimex.in.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A contact page item: AboutUsDatum's message and image plus the nested social_links object.
 */
public class ContactUsDatum extends AboutUsDatum {

    @SerializedName("social_links")
    @Expose
    private SocialLinks socialLinks;

    public SocialLinks getSocialLinks() {
        return socialLinks;
    }
}
