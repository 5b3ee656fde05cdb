/*
 * Request body for ApiService.addToFav, carrying the member id and scheme id under the JSON keys
 * member_id and scheme_id.
 */
package org.cyrimex.in.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddFavouriteRequest {

    @SerializedName("member_id")
    @Expose
    private String member_id;
    @SerializedName("scheme_id")
    @Expose
    private String scheme_id;

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getScheme_id() {
        return scheme_id;
    }

    public void setScheme_id(String scheme_id) {
        this.scheme_id = scheme_id;
    }

}
