package org.cyrimex.in.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One member record from UserDetailResponse's data list: name, tehsil and district id, all
 * strings.
 */
public class UserDetailDatum {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("tehsil")
    @Expose
    private String tehsil;
    /**
     * A district id, the same kind of value as DistricDatum.getId, not a district name.
     */
    @SerializedName("dist_id")
    @Expose
    private String dist_id;

    public String getName() {
        return name;
    }

    public String getTehsil() {
        return tehsil;
    }

    public String getDist_id() {
        return dist_id;
    }
}
