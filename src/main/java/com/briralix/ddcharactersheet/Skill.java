/*
 * Holds a skill's name with its proficiency and expertise flags, and can be written to a Parcel
 * and rebuilt from one through CREATOR.
 */
package com.briralix.ddcharactersheet;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One skill of a stat, such as "Athletics" under Str. Proficiency adds the proficiency bonus to
 * its roll, expertise adds it twice.
 */
@JsonIgnoreProperties("stability") // Parcelable.getStability() is framework state, not saved data
public class Skill implements Parcelable {

    private String name;
    /**
     * Package-private rather than private, so classes in this package can read and set the flags
     * directly as well as through the accessors.
     */
    boolean proficiency;
    boolean expertise;

    /**
     * A nameless skill: the name is an empty string and both flags are false.
     */
    public Skill() {
        this("");
    }

    public Skill(String name) {
        this(name, false, false);
    }

    public Skill(String name, boolean proficiency, boolean expertise) {
        this.name = name;
        this.proficiency = proficiency;
        this.expertise = expertise;
    }

    public Skill(Skill s) {
        this(s.name, s.proficiency, s.expertise);
    }

    public String getName() {
        return name;
    }

    public boolean getProficiency() {
        return proficiency;
    }

    public void setProficiency(boolean proficiency) {
        this.proficiency = proficiency;
    }

    public boolean getExpertise() {
        return expertise;
    }

    public void setExpertise(boolean expertise) {
        this.expertise = expertise;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // Each boolean goes as one byte, 1 for true and 0 for false; the Parcel constructor must
        // read name, proficiency and expertise in this same order.
        dest.writeByte((byte) (proficiency ? 1 : 0));
        dest.writeByte((byte) (expertise ? 1 : 0));
    }

    protected Skill(Parcel in) {
        name = in.readString();
        proficiency = in.readByte() != 0;
        expertise = in.readByte() != 0;
    }

    public static final Creator<Skill> CREATOR = new Creator<Skill>() {
        @Override
        public Skill createFromParcel(Parcel in) {
            return new Skill(in);
        }

        @Override
        public Skill[] newArray(int size) {
            return new Skill[size];
        }
    };
}
