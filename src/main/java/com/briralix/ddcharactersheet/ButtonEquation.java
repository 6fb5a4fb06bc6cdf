/*
 * Holds one roll button: four equation strings plus a name, spell scale, damage type, attack-roll
 * flag and tag list, with an optional back-reference to the item or spell that owns it. Instances
 * move between Android components through a Parcel and are saved through Jackson. The copy
 * constructors give the copy its own tag list and bind an owner, while copyEquationToThis
 * overwrites values in place and keeps the existing owners. deleteEquation relies on that
 * back-reference, which is never parceled, so it has to be set again after unparceling before a
 * delete can succeed.
 */
package com.briralix.ddcharactersheet;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@JsonIdentityInfo(
        generator = ObjectIdGenerators.IntSequenceGenerator.class,
        property = "@id")

@JsonIgnoreProperties("stability") // Parcelable.getStability() is framework state, not saved data
public class ButtonEquation implements Parcelable {

    /**
     * Android looks up this static field to rebuild instances from a Parcel; it delegates to the
     * Parcel constructor, so that constructor's read order must match writeToParcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public ButtonEquation createFromParcel(Parcel in) {
            return new ButtonEquation(in);
        }

        @Override
        public ButtonEquation[] newArray(int size) {
            return new ButtonEquation[size];
        }
    };

    /*
    ALWAYS ALWAYS ALWAYS update the constructor when a new field is added
     */
    private boolean isFirstEQAttackRoll;
    private String equation1;
    private String equation2;
    private String equation3;
    private String equation4;
    private String spellScale;
    private String name;
    private String rolldamagetype;
    private List<String> tags;

    /**
     * Back-references to the owner; the constructors set at most one of the pair, and neither goes
     * into the parcel, so both come back null after unparceling.
     */
    private Item ownerItem;
    private Spell ownerSpell;

    /**
     * Copies every value field into a new instance owned by the given item; tags go into a new
     * ArrayList so tag edits on the copy leave the source alone, and the source's tags must not be
     * null or the ArrayList constructor throws.
     */
    public ButtonEquation(ButtonEquation copyEquation, Item ownerItem) {
        this.equation1 = copyEquation.equation1;
        this.equation2 = copyEquation.equation2;
        this.equation3 = copyEquation.equation3;
        this.equation4 = copyEquation.getEquation4();
        this.spellScale = copyEquation.spellScale;
        this.name = copyEquation.name;
        this.rolldamagetype = copyEquation.rolldamagetype;

        this.tags = new ArrayList<String>(copyEquation.tags);

        this.isFirstEQAttackRoll = copyEquation.isFirstEQAttackRoll;

        this.ownerItem = ownerItem;
        this.ownerSpell = null;
    }

    /**
     * Same copy as the item variant but bound to a spell, with ownerItem cleared so deleteEquation
     * targets the spell.
     */
    public ButtonEquation(ButtonEquation copyEquation, Spell ownerSpell) {
        this.equation1 = copyEquation.equation1;
        this.equation2 = copyEquation.equation2;
        this.equation3 = copyEquation.equation3;
        this.equation4 = copyEquation.getEquation4();
        this.spellScale = copyEquation.spellScale;
        this.name = copyEquation.name;
        this.rolldamagetype = copyEquation.rolldamagetype;

        this.tags = new ArrayList<String>(copyEquation.tags);

        this.isFirstEQAttackRoll = copyEquation.isFirstEQAttackRoll;

        this.ownerItem = null;
        this.ownerSpell = ownerSpell;
    }

    /**
     * Unowned copy; deleteEquation on the result returns false until an owner is set.
     */
    public ButtonEquation(ButtonEquation copyEquation) {
        this.equation1 = copyEquation.equation1;
        this.equation2 = copyEquation.equation2;
        this.equation3 = copyEquation.equation3;
        this.equation4 = copyEquation.getEquation4();
        this.spellScale = copyEquation.spellScale;
        this.name = copyEquation.name;
        this.rolldamagetype = copyEquation.rolldamagetype;

        this.tags = new ArrayList<String>(copyEquation.tags);

        this.isFirstEQAttackRoll = copyEquation.isFirstEQAttackRoll;

        this.ownerItem = null;
        this.ownerSpell = null;
    }

    /**
     * Sets only the name, the four equations and an empty tag list; spellScale and rolldamagetype
     * stay null and the attack-roll flag stays false.
     */
    public ButtonEquation(String equation1, String equation2, String equation3, String equation4, String buttonName) {
        this.name = buttonName;
        this.equation1 = equation1;
        this.equation2 = equation2;
        this.equation3 = equation3;
        this.equation4 = equation4;
        this.tags = new ArrayList<String>();

        this.ownerItem = null;
        this.ownerSpell = null;
    }

    //do we really want this being used?
    public ButtonEquation(String equation1) {
        this.isFirstEQAttackRoll = false;
        this.name = "Whatever";
        this.equation1 = equation1;
        this.equation2 = "";
        this.equation3 = "";
        this.equation4 = "";
        this.spellScale = "";
        this.rolldamagetype = "Whatever";
        this.tags = new ArrayList<String>();

        this.ownerItem = null;
        this.ownerSpell = null;
    }

    /**
     * Like the single-equation constructor but with the flag supplied; spellScale is left null
     * here instead of empty.
     */
    public ButtonEquation(boolean isFirstEQAttackRoll, String equation1) {
        this.isFirstEQAttackRoll = isFirstEQAttackRoll;
        this.name = "Whatever";
        this.equation1 = equation1;
        this.equation2 = "";
        this.equation3 = "";
        this.equation4 = "";
        this.rolldamagetype = "Whatever";
        this.tags = new ArrayList<String>();

        this.ownerItem = null;
        this.ownerSpell = null;
    }

    /**
     * The tags list is stored as given, not copied, so the caller and this equation share it and
     * addTag changes both views.
     */
    public ButtonEquation(boolean isFirstEQAttackRoll, String equation1, String equation2, String equation3, String equation4, String name, String spellScale, String rolldamagetype, List<String> tags) {
        this.isFirstEQAttackRoll = isFirstEQAttackRoll;
        this.name = name;

        this.equation1 = equation1;
        this.equation2 = equation2;
        this.equation3 = equation3;
        this.equation4 = equation4;

        this.spellScale = spellScale;

        this.rolldamagetype = rolldamagetype;

        this.tags = tags;

        this.ownerItem = null;
        this.ownerSpell = null;
    }

    /**
     * Variant without a spell scale, which becomes the empty string; tags are shared with the
     * caller as in the full constructor.
     */
    public ButtonEquation(boolean isFirstEQAttackRoll, String equation1, String equation2, String equation3, String equation4, String name, String rolldamagetype, List<String> tags) {
        this.isFirstEQAttackRoll = isFirstEQAttackRoll;
        this.name = name;

        this.equation1 = equation1;
        this.equation2 = equation2;
        this.equation3 = equation3;
        this.equation4 = equation4;

        this.spellScale = "";

        this.rolldamagetype = rolldamagetype;

        this.tags = tags;

        this.ownerItem = null;
        this.ownerSpell = null;
    }

    /**
     * Varargs tags are wrapped in a fresh ArrayList because the list from Arrays.asList is
     * fixed-size and would make addTag throw; spellScale stays null.
     */
    public ButtonEquation(boolean isFirstEQAttackRoll, String equation1, String equation2, String equation3, String equation4, String name, String rolldamagetype, String... tags) {
        this.isFirstEQAttackRoll = isFirstEQAttackRoll;
        this.name = name;
        this.equation1 = equation1;
        this.equation2 = equation2;
        this.equation3 = equation3;
        this.equation4 = equation4;
        this.rolldamagetype = rolldamagetype;
        this.tags = new ArrayList<String>(Arrays.asList(tags));

        this.ownerItem = null;
        this.ownerSpell = null;
    }

    /**
     * Damage type defaults to empty here, spellScale stays null, and the tag list is shared with
     * the caller.
     */
    public ButtonEquation(boolean isFirstEQAttackRoll, String equation1, String equation2, String equation3, String equation4, String buttonName, List<String> tags) {
        this.isFirstEQAttackRoll = isFirstEQAttackRoll;
        this.name = buttonName;
        this.equation1 = equation1;
        this.equation2 = equation2;
        this.equation3 = equation3;
        this.equation4 = equation4;
        this.rolldamagetype = "";
        this.tags = tags;

        this.ownerItem = null;
        this.ownerSpell = null;
    }

    /**
     * Leaves every field null or false, including tags, so addTag fails until setTags is called;
     * it gives Jackson a no-argument constructor to instantiate before applying setters.
     */
    public ButtonEquation() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them: the flag as int 1 or 0, seven
     * strings, then the tag list; reordering either side shifts every later field.
     */
    public ButtonEquation(Parcel in) {
        this.isFirstEQAttackRoll = in.readInt() == 1;
        this.equation1 = in.readString();
        this.equation2 = in.readString();
        this.equation3 = in.readString();
        this.equation4 = in.readString();
        this.spellScale = in.readString();
        this.name = in.readString();
        this.rolldamagetype = in.readString();
        this.tags = in.readArrayList(String.class.getClassLoader());

        this.ownerItem = null;
        this.ownerSpell = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isFirstEQAttackRoll ? 1 : 0);
        dest.writeString(this.equation1);
        dest.writeString(this.equation2);
        dest.writeString(this.equation3);
        dest.writeString(this.equation4);
        dest.writeString(this.spellScale);
        dest.writeString(this.name);
        dest.writeString(this.rolldamagetype);
        dest.writeList(this.tags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    public String getEquation1() {
        return equation1;
    }

    public void setEquation1(String equation1) {
        this.equation1 = equation1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEquation4() {
        return equation4;
    }

    public void setEquation4(String equation4) {
        this.equation4 = equation4;
    }

    public String getEquation3() {
        return equation3;
    }

    public void setEquation3(String equation3) {
        this.equation3 = equation3;
    }

    public String getEquation2() {
        return equation2;
    }

    public void setEquation2(String equation2) {
        this.equation2 = equation2;
    }

    public String getSpellScale() {
        return spellScale;
    }

    public void setSpellScale(String spellScale) {
        this.spellScale = spellScale;
    }

    /**
     * Stores the list itself, so later changes by the caller show up here.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * Appends to whatever list is held, which may be shared with a caller or another equation;
     * throws if tags is null, as after the no-argument constructor.
     */
    public void addTag(String tag) {
        this.tags.add(tag);
    }

    public List<String> getTags() {
        return this.tags;
    }

    public boolean isFirstEQAttackRoll() {
        return isFirstEQAttackRoll;
    }

    public void setFirstEQAttackRoll(boolean firstEQAttackRoll) {
        isFirstEQAttackRoll = firstEQAttackRoll;
    }

    public String getRolldamagetype() {
        return rolldamagetype;
    }

    public void setRolldamagetype(String rolldamagetype) {
        this.rolldamagetype = rolldamagetype;
    }

    public Item getOwnerItem() {
        return ownerItem;
    }

    public void setOwnerItem(Item ownerItem) {
        this.ownerItem = ownerItem;
    }

    public Spell getOwnerSpell() {
        return ownerSpell;
    }

    public void setOwnerSpell(Spell ownerSpell) {
        this.ownerSpell = ownerSpell;
    }

    /**
     * Removes this instance from its owner's equation collection, preferring the item when both
     * owners are set; returns true whenever an owner exists even if the collection did not contain
     * this instance, and false for unowned equations.
     */
    public boolean deleteEquation() {
        if (this.ownerItem != null) {
            this.ownerItem.getEquations().remove(this);
            return true;
        } else if (this.ownerSpell != null) {
            this.ownerSpell.getEquations().remove(this);
            return true;
        }
        // no owner to remove this equation from
        return false;
    }

    /**
     * Overwrites every value field with the other equation's values but keeps this instance's
     * owners; unlike the copy constructors the tag list is shared, so later tag changes on either
     * equation affect both.
     */
    public void copyEquationToThis(ButtonEquation buttonEquation) {
        this.setName(buttonEquation.getName());
        this.setEquation1(buttonEquation.getEquation1());
        this.setEquation2(buttonEquation.getEquation2());
        this.setEquation3(buttonEquation.getEquation3());
        this.setEquation4(buttonEquation.getEquation4());
        this.setSpellScale(buttonEquation.getSpellScale());
        this.setFirstEQAttackRoll(buttonEquation.isFirstEQAttackRoll());
        this.setRolldamagetype(buttonEquation.getRolldamagetype());
        this.setTags(buttonEquation.getTags());
    }
}
