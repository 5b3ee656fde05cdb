package org.cyrimex.in.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;
import org.cyrimex.in.pojo.AboutUsDatum;

/**
 * Reply wrapping the about-us items. success is a boxed Boolean, so it stays null when the key is
 * missing, and unboxing it would then throw.
 */
public class AboutUsResponse {

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("member_data")
    @Expose
    private List<AboutUsDatum> memberData;

    public Boolean getSuccess() {
        return success;
    }

    public List<AboutUsDatum> getMemberData() {
        return memberData;
    }
}
