package org.cyrimex.in.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The basic success-plus-message reply. InqueryResponse, TokenResponse and SignUpResponse extend
 * it and share these two fields.
 */
public class OtpResponse {

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("messages")
    @Expose
    private String messages;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessages() {
        return messages;
    }
}
