/*
 * Request body for ApiService.getschemeData holding one scheme id under the JSON key scheme_id,
 * which Gson leaves out while it is null.
 */
package org.cyrimex.in.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SchemeRequest {

    @SerializedName("scheme_id")
    @Expose
    private String scheme_id;

    public String getScheme_id() {
        return scheme_id;
    }

    public void setScheme_id(String scheme_id) {
        this.scheme_id = scheme_id;
    }

}
