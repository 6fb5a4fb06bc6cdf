/*
 * Holds one backstory entry whose labels, hints and display type are fixed at construction, while
 * only the two contents can change through setters; the copy constructor reuses the five-argument
 * one and then carries the contents over.
 */
package com.briralix.ddcharactersheet;

/**
 * One entry of the backstory tab: one or two labelled values, or one long text. The hints are the
 * example text shown while a value is empty.
 */
public class LoreTraits {

    public enum LoreDisplayType {
        SINGLE, DOUBLE, LONG
    }

    private String name1;
    private String name2;
    private String content1;
    private String content2;
    private String hint1;
    private String hint2;
    private LoreDisplayType displayType;

    /**
     * Leaves every field null, including both contents and the display type, unlike the other
     * constructors.
     */
    public LoreTraits() { }

    public LoreTraits(String name1, String name2, String hint1, String hint2, LoreDisplayType displayType) {
        this.name1 = name1;
        this.name2 = name2;
        this.hint1 = hint1;
        this.hint2 = hint2;
        this.displayType = displayType;
        content1 = "";
        content2 = "";
    }

    public LoreTraits(LoreTraits l) {
        this(l.name1, l.name2, l.hint1, l.hint2, l.displayType);
        // Needed after the chained call, which resets both contents to empty strings; without
        // these two lines a copy would lose the entered text.
        content1 = l.content1;
        content2 = l.content2;
    }

    public String getName1() {
        return name1;
    }

    public String getName2() {
        return name2;
    }

    public String getContent1() {
        return content1;
    }

    public void setContent1(String content1) {
        this.content1 = content1;
    }

    public String getContent2() {
        return content2;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }

    public String getHint1() {
        return hint1;
    }

    public String getHint2() {
        return hint2;
    }

    public LoreDisplayType getDisplayType() {
        return displayType;
    }
}
