package org.cyrimex.in.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body for sign-up. UserUpdateDetailRequest extends it, so these setters also fill the
 * profile-update body, which adds member_id.
 */
public class SignUpRequest {

    @SerializedName("phn")
    @Expose
    private String phn;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Both the district's name (dist) and its id (dist_id) are sent; they are set separately and
     * nothing here keeps them consistent.
     */
    @SerializedName("dist")
    @Expose
    private String dist;
    @SerializedName("dist_id")
    @Expose
    private String dist_id;
    @SerializedName("tehsil")
    @Expose
    private String tehsil;
    @SerializedName("language")
    @Expose
    private String language;

    public void setPhn(String phn) {
        this.phn = phn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public void setDist_id(String dist_id) {
        this.dist_id = dist_id;
    }

    public void setTehsil(String tehsil) {
        this.tehsil = tehsil;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
