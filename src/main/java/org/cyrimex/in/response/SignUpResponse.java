package org.cyrimex.in.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignUpResponse {

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("messages")
    @Expose
    private String messages;
    @SerializedName("mobile_number")
    @Expose
    private String mobileNumber;
    @SerializedName("member_id")
    @Expose
    private String memberID;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessages() {
        return messages;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getMemberID() {
        return memberID;
    }
}
