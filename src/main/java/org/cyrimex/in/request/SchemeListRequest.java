package org.cyrimex.in.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body for one page of the scheme list: language, page number and member id.
 */
public class SchemeListRequest {

    @SerializedName("lang")
    @Expose
    private String lang;
    @SerializedName("page")
    @Expose
    private int page;
    /**
     * Sent under the key "memberID", spelled differently from SignUpResponse's "member_id".
     */
    @SerializedName("memberID")
    @Expose
    private String memberID;

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }
}
