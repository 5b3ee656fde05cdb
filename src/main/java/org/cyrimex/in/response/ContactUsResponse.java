package org.cyrimex.in.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;
import org.cyrimex.in.pojo.ContactUsDatum;

/**
 * Reply wrapping the contact-us items; same layout as AboutUsResponse but with ContactUsDatum, so
 * the social links are parsed too.
 */
public class ContactUsResponse {

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("member_data")
    @Expose
    private List<ContactUsDatum> memberData;

    public Boolean getSuccess() {
        return success;
    }

    public List<ContactUsDatum> getMemberData() {
        return memberData;
    }
}
