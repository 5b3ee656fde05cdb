/*
 * Gson-bound holder for a JSON object whose "CompleteSuggestion" key holds an array, read into a
 * list of CompleteSuggestion items.
 */
package org.cyrimex.in.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class Toplevel {

    @SerializedName("CompleteSuggestion")
    @Expose
    private List<CompleteSuggestion> completeSuggestion = null;

    public List<CompleteSuggestion> getCompleteSuggestion() {
        return completeSuggestion;
    }

    public void setCompleteSuggestion(List<CompleteSuggestion> completeSuggestion) {
        this.completeSuggestion = completeSuggestion;
    }

}
