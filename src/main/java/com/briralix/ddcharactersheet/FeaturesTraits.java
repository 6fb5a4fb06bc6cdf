/*
 * Holds the name, source and description of one feature or trait as plain strings, with a
 * constructor for an empty entry and one that copies another.
 */
package com.briralix.ddcharactersheet;

/**
 * A feature or trait of the Features/Traits tab, with where it comes from and what it does.
 */
public class FeaturesTraits {

    private String name;
    private String source;
    private String description;

    /**
     * Every field starts as an empty string, so a fresh entry has no null text.
     */
    public FeaturesTraits() {
        name = "";
        source = "";
        description = "";
    }

    public FeaturesTraits(FeaturesTraits f) {
        name = f.name;
        source = f.source;
        description = f.description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
