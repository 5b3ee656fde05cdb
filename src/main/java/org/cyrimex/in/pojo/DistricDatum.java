package org.cyrimex.in.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One district from DistricResponse's data list: its id, and its display name under the JSON key
 * "districts".
 */
public class DistricDatum {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("districts")
    @Expose
    private String districts;

    public String getId() {
        return id;
    }

    public String getDistricts() {
        return districts;
    }
}
