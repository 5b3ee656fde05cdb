package org.cyrimex.in.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sign-up reply: OtpResponse's success and messages plus the registered number and the new
 * member's id.
 */
public class SignUpResponse extends OtpResponse {

    @SerializedName("mobile_number")
    @Expose
    private String mobileNumber;
    @SerializedName("member_id")
    @Expose
    private String memberID;

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getMemberID() {
        return memberID;
    }
}
