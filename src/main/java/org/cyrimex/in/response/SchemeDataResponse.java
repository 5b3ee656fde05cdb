package org.cyrimex.in.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;
import org.cyrimex.in.pojo.SchemeDatum;

public class SchemeDataResponse {

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("scheme_data")
    @Expose
    private List<SchemeDatum> schemeData;

    public Boolean getSuccess() {
        return success;
    }

    public List<SchemeDatum> getSchemeData() {
        return schemeData;
    }
}
