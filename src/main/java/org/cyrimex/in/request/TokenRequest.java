/*
 * Request body for ApiService.registerToken, pairing a member id and phone value with a device
 * type and token id. Each field is named on the wire by its @SerializedName, so deviceType travels
 * as device_type while the other three keep their Java names.
 */
package org.cyrimex.in.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokenRequest {


    @SerializedName("memberID")
    @Expose
    private String memberID;
    @SerializedName("phn")
    @Expose
    private String phn;
    @SerializedName("device_type")
    @Expose
    private String deviceType;
    @SerializedName("tokenID")
    @Expose
    private String tokenID;

    public String getMemberID() {
        return memberID;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public String getPhn() {
        return phn;
    }

    public void setPhn(String phn) {
        this.phn = phn;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getTokenID() {
        return tokenID;
    }

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }
}
