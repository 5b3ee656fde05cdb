package org.cyrimex.in.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body for a scheme inquiry. Gson writes phone_no, scheme_id and msg from whatever the
 * setters stored; a field never set is left out of the JSON by Gson's default null handling.
 */
public class InqueryRequest {

    @SerializedName("phone_no")
    @Expose
    private String phoneNo;
    @SerializedName("scheme_id")
    @Expose
    private String schemeId;
    @SerializedName("msg")
    @Expose
    private String msg;

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setSchemeId(String schemeId) {
        this.schemeId = schemeId;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
