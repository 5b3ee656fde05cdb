package org.cyrimex.in.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The sign-up fields again, for the member that they update.
 */
public class UserUpdateDetailRequest extends SignUpRequest {

    @SerializedName("member_id")
    @Expose
    private String member_id;

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }
}
