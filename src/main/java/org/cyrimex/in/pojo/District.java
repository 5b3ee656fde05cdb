package org.cyrimex.in.pojo;

/**
 * A district as the sign-up and profile screens keep it: its id beside its displayed name.
 */
public class District {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
