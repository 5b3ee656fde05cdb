package org.cyrimex.in.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body carrying language, code, search keyword and page number; setters only, serialized
 * by Gson under the annotated keys.
 */
public class OtpRequest {

    @SerializedName("lang")
    @Expose
    private String lang;
    @SerializedName("otp")
    @Expose
    private String otp;
    @SerializedName("keyword")
    @Expose
    private String keyword;
    /**
     * A primitive int, so it is sent as 0 when setPage is never called, unlike the strings, which
     * are omitted when unset.
     */
    @SerializedName("page")
    @Expose
    private int page;

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
