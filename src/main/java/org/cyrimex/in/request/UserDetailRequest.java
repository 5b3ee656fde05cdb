/*
 * Request body for ApiService.getUserDetails that identifies a member by member_id and phn; Gson's
 * default settings drop any field left null from the JSON.
 */
package org.cyrimex.in.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserDetailRequest {

    @SerializedName("member_id")
    @Expose
    private String member_id;

    @SerializedName("phn")
    @Expose
    private String phn;

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getPhn() {
        return phn;
    }

    public void setPhn(String phn) {
        this.phn = phn;
    }
}
