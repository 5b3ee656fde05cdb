package org.cyrimex.in.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;
import org.cyrimex.in.pojo.UserDetailDatum;

/**
 * Reply wrapping member records under "data"; success is a boxed Boolean and may be null.
 */
public class UserDetailResponse {

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("data")
    @Expose
    private List<UserDetailDatum> data;

    public Boolean getSuccess() {
        return success;
    }

    public List<UserDetailDatum> getData() {
        return data;
    }
}
