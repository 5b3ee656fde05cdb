package org.cyrimex.in.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of Toplevel's suggestion list.
 */
public class CompleteSuggestion {

    @SerializedName("suggestion")
    @Expose
    private String suggestion;
}
