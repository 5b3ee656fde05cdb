package org.cyrimex.in.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserUpdateDetailRequest {

    @SerializedName("member_id")
    @Expose
    private String member_id;
    @SerializedName("phn")
    @Expose
    private String phn;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("language")
    @Expose
    private String language;
    @SerializedName("dist")
    @Expose
    private String dist;
    @SerializedName("dist_id")
    @Expose
    private String dist_id;
    @SerializedName("tehsil")
    @Expose
    private String tehsil;

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setPhn(String phn) {
        this.phn = phn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLanguage(String language) {
        this.language = language;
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
}
