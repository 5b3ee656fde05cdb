/*
 * Request body whose only field, lang, is sent as "E" unless it is changed.
 */
package org.cyrimex.in.request;

public class AboutUsRequest {
    String lang="E";

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
