package org.cyrimex.in.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;
import org.cyrimex.in.pojo.DistricDatum;

/**
 * Reply listing districts under the JSON key "data". success is a boxed Boolean and may be null.
 */
public class DistricResponse {

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("data")
    @Expose
    private List<DistricDatum> districtData;

    public Boolean getSuccess() {
        return success;
    }

    public List<DistricDatum> getDistrictData() {
        return districtData;
    }
}
