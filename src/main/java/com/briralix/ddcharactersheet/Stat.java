/*
 * Holds one character stat: a value, a modifier, optional custom labels, a list of skills, a
 * display type and up to two extra strings and a hint. It is saved in two ways: as JSON through
 * Jackson's getters and setters, where the JsonIgnore marks keep derived getters out of the
 * output, and as an Android Parcel. writeToParcel and the Parcel constructor must read and write
 * the same fields in the same order. The static helpers turn a stat value into a modifier or a
 * proficiency bonus without touching any instance.
 */
package com.briralix.ddcharactersheet;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties("stability") // Parcelable.getStability() is framework state, not saved data
public class Stat implements Parcelable {
    public static final String NOSHOW = "NOSHOW";

    private int characterNumber;
    private String statName;
    private String customValueName;
    private String customModName;
    private int statValue;
    private int statMod;
    private String valueToModEquation;
    /**
     * Callers get this exact list back from getSkills, so changes they make to it change the stat
     * itself.
     */
    private List<Skill> skills;
    private String extraString1;
    private String extraString2;
    private String hintString;
    private DisplayType displayType; // how the stat will be shown

    public Stat() { }

    /**
     * Stores skillsList as given rather than copying it, so the caller and this stat share one
     * list.
     */
    public Stat(int characterNumber, String statName, String customValueName, String customModName, int statValue, int statMod, String valueToModEquation, Stat.DisplayType displayType, ArrayList<Skill> skillsList) {
        this.characterNumber = characterNumber;
        this.statName = statName;
        this.customValueName = customValueName;
        this.customModName = customModName;
        this.statValue = statValue;
        this.statMod = statMod;
        this.valueToModEquation = valueToModEquation;
        this.skills = skillsList;
        this.displayType = displayType;
        extraString1 = "";
        extraString2 = "";
        hintString = "";
    }

    public Stat(int characterNumber, String statName, int statValue, int statMod, String valueToModEquation, Stat.DisplayType displayType, List<String> skillsNames, List<Boolean> skillsProficiency, List<Boolean> skillsExpertise) {
        this.characterNumber = characterNumber;
        this.statName = statName;
        this.customModName = "";
        this.customValueName = "";
        this.statValue = statValue;
        this.statMod = statMod;
        this.valueToModEquation = valueToModEquation;
        this.displayType = displayType;
        this.skills = new ArrayList<>();
        // Stops at the shortest of the three lists, so a name without a matching proficiency or
        // expertise flag is dropped instead of throwing.
        for (int i = 0; i < skillsNames.size() && i < skillsProficiency.size() && i < skillsExpertise.size(); i++)
            skills.add(new Skill(skillsNames.get(i), skillsProficiency.get(i), skillsExpertise.get(i)));

        extraString1 = "";
        extraString2 = "";
        hintString = "";
    }
    public Stat(int characterNumber, String statName, int statValue, int statMod, String valueToModEquation, ArrayList<Skill> skillsList, Stat.DisplayType displayType) {
        this.characterNumber = characterNumber;
        this.statName = statName;
        this.customModName = "";
        this.customValueName = "";
        this.statValue = statValue;
        this.statMod = statMod;
        this.valueToModEquation = valueToModEquation;
        this.skills = skillsList;
        this.displayType = displayType;
        extraString1 = "";
        extraString2 = "";
        hintString = "";
    }

    public Stat(int characterNumber, String statName, int statValue, int statMod, String valueToModEquation, ArrayList<Skill> skillsList, Stat.DisplayType displayType, String hintString, String... extraStrings) {
        this.characterNumber = characterNumber;
        this.statName = statName;
        this.customModName = "";
        this.customValueName = "";
        this.statValue = statValue;
        this.statMod = statMod;
        this.valueToModEquation = valueToModEquation;
        this.skills = skillsList;
        this.displayType = displayType;
        this.hintString = hintString;
        // if we have extra strings, set them, otherwise default to blank
        extraString1 = extraStrings.length > 0 ? extraStrings[0] : "";
        if (extraStrings.length > 1)
            extraString2 = extraStrings[1];
        else
            extraString2 = "";
    }
    /**
     * Copies the skills deeply through Skill's copy constructor, so editing a skill on the copy
     * leaves the source alone. The source must have a non-null skill list, or the loop throws.
     */
    public Stat(Stat s) {
        this.characterNumber = s.characterNumber;
        this.statName = s.statName;
        this.customValueName = s.customValueName;
        this.customModName = s.customModName;
        this.valueToModEquation = s.valueToModEquation;
        this.skills = new ArrayList<>();
        for (Skill skill : s.skills) {
            skills.add(new Skill(skill));
        }
        this.extraString1 = s.extraString1;
        this.extraString2 = s.extraString2;
        this.hintString = s.hintString;
        this.displayType = s.displayType;
        this.statValue = s.statValue;
        this.statMod = s.statMod;
    }

    @Override
    public String toString() {
        return statName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor one for one. hintString is not
        // written.
        dest.writeString(statName);
        dest.writeString(customValueName);
        dest.writeString(customModName);
        dest.writeInt(statValue);
        dest.writeInt(statMod);
        dest.writeString(valueToModEquation);
        dest.writeInt(characterNumber);
        dest.writeTypedList(skills);
        // The enum is stored by ordinal, so a null displayType throws here.
        dest.writeInt(displayType.ordinal());
        dest.writeString(extraString1);
        dest.writeString(extraString2);
    }

    /**
     * Reads fields in the order writeToParcel wrote them. hintString stays null, and
     * isHintStringEmpty later turns that null into an empty string.
     */
    public Stat(Parcel in) {
        statName = in.readString();
        customValueName = in.readString();
        customModName = in.readString();
        statValue = in.readInt();
        statMod = in.readInt();
        valueToModEquation = in.readString();
        characterNumber = in.readInt();
        skills = new ArrayList<>();
        in.readTypedList(skills, Skill.CREATOR);
        // Maps the stored ordinal back through values(), so reordering the DisplayType constants
        // changes what old parcels decode to.
        displayType = DisplayType.values()[in.readInt()];
        extraString1 = in.readString();
        extraString2 = in.readString();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Stat createFromParcel(Parcel in) {
            return new Stat(in);
        }

        @Override
        public Stat[] newArray(int size) {
            return new Stat[size];
        }
    };

    public int getCharacterNumber() {
        return characterNumber;
    }

    public void setCharacterNumber(int characterNumber) {
        this.characterNumber = characterNumber;
    }

    public String getStatName() {
        return statName;
    }

    public void setStatName(String statName) {
        this.statName = statName;
    }

    public int getStatValue() {
        return statValue;
    }

    public void setStatValue(int statValue) {
        this.statValue = statValue;
    }

    public int getStatMod() {
        return statMod;
    }

    public void setStatMod(int statMod) {
        this.statMod = statMod;
    }

    /**
     * A stat loaded from JSON without this field has it as null, so null is reported as an empty
     * string.
     */
    public String getCustomValueName() {
        if (customValueName == null)
            return "";
        return customValueName;
    }

    public void setCustomValueName(String customValueName) {
        this.customValueName = customValueName;
    }

    public String getCustomModName() {
        if (customModName == null)
            return "";
        return customModName;
    }

    public void setCustomModName(String customModName) {
        this.customModName = customModName;
    }

    public String getValueToModEquation() {
        return valueToModEquation;
    }

    public void setValueToModEquation(String valueToModEquation) {
        this.valueToModEquation = valueToModEquation;
    }

    public List<Skill> getSkills() {
        return skills;
    }

    public void setSkills(ArrayList<Skill> skills) {
        this.skills = skills;
    }

    public static int convertValToMod5e(int value) {
        // Divides as a double before flooring, so odd values round down even below zero: 15 gives
        // 7.5 - 5 = 2.5, floored to 2, and 9 gives 4.5 - 5 = -0.5, floored to -1.
        return (int) Math.floor((((double) value) / 2) - 5);
    }

    public static int convertValToProficiency5e(int value) {
        // (value + 7) / 4 is integer division, so the value is already truncated before Math.floor
        // sees it. For example, 5 gives 12 / 4 = 3, and 4 gives 11 / 4 = 2.
        return (int) Math.floor((value + 7) / 4);
    }

    /**
     * Marked JsonIgnore so Jackson does not save this derived array as if it were a property.
     */
    @JsonIgnore
    public String[] getSkillNames() {
        String[] strings = new String[skills.size()];
        for (int i = 0; i < skills.size(); i++)
            strings[i] = skills.get(i).getName();
        return strings;
    }

    /**
     * @param skillName A skill to find
     * @return The matching skill, otherwise a new empty Skill
     */
    @JsonIgnore
    public Skill getSpecificSkill(String skillName) {
        // Returns the first skill whose name is an exact, case-sensitive match.
        for (Skill s : skills) {
            if (s.getName().equals(skillName))
                return s;
        }
        // The new Skill is not added to the list, so changes made to it are not kept.
        return new Skill();
    }

    public String getExtraString1() {
        return extraString1;
    }

    public void setExtraString1(String extraString1) {
        this.extraString1 = extraString1;
    }

    public String getExtraString2() {
        return extraString2;
    }

    public void setExtraString2(String extraString2) {
        this.extraString2 = extraString2;
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
    }

    public String getHintString() {
        return hintString;
    }

    public void setHintString(String hintString) {
        this.hintString = hintString;
    }

    /**
     * Jackson would otherwise save this as a boolean property. As a side effect it replaces a null
     * hint with an empty string.
     */
    @JsonIgnore
    public boolean isHintStringEmpty() {
        if (hintString == null)
            hintString = "";
        return hintString.equals("");
    }

    /**
     * Each constant's ordinal is what goes into a Parcel, so new constants should be added at the
     * end.
     */
    public static enum DisplayType {
        NORMAL,
        STRING,
        MAX_VALUE_EXTRA,
        DOUBLE,
        SINGLE_EXTRA,
        SINGLE_NUM_EXTRA,
        MAX_VALUE_INT_EXTRA_BUTTONS
    }
}
