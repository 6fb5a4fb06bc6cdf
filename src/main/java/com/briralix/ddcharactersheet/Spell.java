/*
 * Holds one spell for a character sheet: its level, text fields, boolean flags, a chosen school
 * with the list it is picked from, and the ButtonEquation list tied to it. Jackson saves and loads
 * instances, and the class implements Parcelable. getDescriptionFormatted turns the description's
 * star and underscore markup into styled text. deleteSpell and deleteEquation edit the current
 * base player's buttons through MainActivity's static state, so that player must be set before
 * either is called. initializeSchoolsList also reads the current player's game type before it
 * fills the list.
 */
package com.briralix.ddcharactersheet;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.util.ArrayList;
import java.util.List;

@JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator.class, property = "@id")
@JsonIgnoreProperties("stability") // Parcelable.getStability() is framework state, not saved data
public class Spell implements Parcelable {
    private int level;
    private String scaleEquation;
    /**
     * The list of choices for school; findSchoolInt finds school's position in it.
     */
    private List<String> schools;
    private List<ButtonEquation> equations;
    private String name;
    private String description;
    private String range;
    private String components;
    private boolean v;
    private boolean s;
    private boolean m;
    private boolean prepared;
    private String school;
    private String target;
    private String duration;
    private String castingTime;
    private boolean ritual;
    private boolean concentration;

    /**
     * Copy constructor: it copies schools into a new list, so adding or removing entries on the
     * copy leaves the source's list as it was; strings and flags are copied as values.
     */
    public Spell(Spell spell){
        this.level = spell.level;
        this.scaleEquation = spell.scaleEquation;
        this.schools = new ArrayList<>(spell.schools);
        this.name = spell.name;
        this.description = spell.description;
        this.range = spell.range;
        this.components = spell.components;
        this.school = spell.school;
        this.target = spell.target;
        this.duration = spell.duration;
        this.castingTime = spell.castingTime;
        this.v = spell.v;
        this.s = spell.s;
        this.m = spell.m;
        this.prepared = spell.prepared;
        this.ritual = spell.ritual;
        this.concentration = spell.concentration;
        this.equations = new ArrayList<>();
        // Each equation is rebuilt with this new Spell as the second argument, so the copy holds
        // new ButtonEquation objects rather than the source's instances.
        for(ButtonEquation buttonEquation : spell.equations){
            this.equations.add(new ButtonEquation(buttonEquation, this));
        }
    }

    /**
     * Both lists are stored as given, not copied, so the caller and this Spell share the same
     * schools and equations list objects.
     */
    public Spell(int level, String scaleEquation, List<String> schools, List<ButtonEquation> equations, String name, String description, String range, String components, String school, String target, String duration, String castingTime, boolean v, boolean s, boolean m, boolean prepared, boolean ritual, boolean concentration) {
        this.level = level;
        this.scaleEquation = scaleEquation;
        this.schools = schools;
        this.equations = equations;
        this.name = name;
        this.description = description;
        this.range = range;
        this.components = components;
        this.school = school;
        this.target = target;
        this.duration = duration;
        this.castingTime = castingTime;
        this.v = v;
        this.s = s;
        this.m = m;
        this.prepared = prepared;
        this.ritual = ritual;
        this.concentration = concentration;

    }

    /**
     * Same as the full constructor, but scaleEquation starts empty and schools starts as a new
     * empty list; equations is still shared with the caller.
     */
    public Spell(int level, List<ButtonEquation> equations, String name, String description, String range, String components, String school, String target, String duration, String castingTime, boolean v, boolean s, boolean m, boolean prepared, boolean ritual, boolean concentration) {
        this.level = level;
        this.scaleEquation = "";
        this.schools = new ArrayList<String>();
        this.equations = equations;
        this.name = name;
        this.description = description;
        this.range = range;
        this.components = components;
        this.school = school;
        this.target = target;
        this.duration = duration;
        this.castingTime = castingTime;
        this.v = v;
        this.s = s;
        this.m = m;
        this.prepared = prepared;
        this.ritual = ritual;
        this.concentration = concentration;
    }

    /**
     * Strings start empty and both lists start empty rather than null, because
     * getDescriptionFormatted calls description.length() and findSchoolInt calls school.equals.
     */
    public Spell(){
        this.level = 0;
        this.scaleEquation = "";
        this.schools = new ArrayList<String>();
        this.equations = new ArrayList<ButtonEquation>();
        this.name = "";
        this.description = "";
        this.range = "";
        this.components = "";
        this.school = "";
        this.target = "";
        this.duration = "";
        this.castingTime = "";
        this.v = false;
        this.s = false;
        this.m = false;
        this.prepared = false;
        this.ritual = false;
        this.concentration = false;
    }

    /**
     * Same defaults as the no-argument constructor except for the given level.
     */
    public Spell(int level){
        this.level = level;
        this.scaleEquation = "";
        this.schools = new ArrayList<String>();
        this.equations = new ArrayList<ButtonEquation>();
        this.name = "";
        this.description = "";
        this.range = "";
        this.components = "";
        this.school = "";
        this.target = "";
        this.duration = "";
        this.castingTime = "";
        this.v = false;
        this.s = false;
        this.m = false;
        this.prepared = false;
        this.ritual = false;
        this.concentration = false;
    }

    public Spell(Parcel in){

    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Spell createFromParcel(Parcel source) {
            return new Spell(source);
        }

        @Override
        public Spell[] newArray(int size) {
            return new Spell[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getScaleEquation() {
        return scaleEquation;
    }

    public void setScaleEquation(String scaleEquation) {
        this.scaleEquation = scaleEquation;
    }

    public List<ButtonEquation> getEquations() {
        return equations;
    }

    public void setEquations(List<ButtonEquation> equations) {
        this.equations = equations;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    // Turns "**text**" into bold and "**_text_**" into bold italic, dropping the markers.
    @JsonIgnore
    public SpannableStringBuilder getDescriptionFormatted() {
        // Markers are skipped rather than appended, so span positions are measured in the output,
        // not in description. Example: "Hit **2d6** fire" gives "Hit 2d6 fire", and bold covers
        // output positions 4 to 7, which is "2d6".
        SpannableStringBuilder formatedDescription = new SpannableStringBuilder();
        // True while a bold or bold-italic run is open; one flag serves both kinds.
        boolean starCheck = false;
        int bolditalicStart = 0;
        int boldStart = 0;
        for (int i = 0; i < description.length();i++){
            // A "**" opens a run only when none is open; when a run is open, the same marker falls
            // through to the closing branch below.
            if (description.length() - i > 1 && description.charAt(i) == '*' && description.charAt(i+1) == '*' && !starCheck){
                if (description.length() - i > 2 && description.charAt(i+2) == '_') {
                    bolditalicStart = formatedDescription.length();
                    // Skips the "*_" after the first star; the loop's own i++ then moves past the
                    // '_', so all of "**_" is consumed.
                    i+=2;
                } else {
                    boldStart = formatedDescription.length();
                    i++;
                }
                starCheck = true;
            } else if (description.length() - i > 2 && description.charAt(i) == '_' && description.charAt(i+1) == '*' && description.charAt(i+2) == '*') {
                formatedDescription.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), bolditalicStart, formatedDescription.length(), 0);
                i+=2;
                starCheck = false;
            } else if (description.length() - i > 1 && description.charAt(i) == '*' && description.charAt(i+1) == '*' && starCheck) {
                formatedDescription.setSpan(new StyleSpan(Typeface.BOLD), boldStart, formatedDescription.length(), 0);
                i++;
                starCheck = false;
            } else {
                // A lone '*' or '_' is copied as plain text. An opening marker that is never
                // closed is still dropped, but no span is applied.
                formatedDescription.append(description.charAt(i));
            }
        }
        return formatedDescription;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getComponents() {
        return components;
    }

    public void setComponents(String components) {
        this.components = components;
    }

    public boolean isV() {
        return v;
    }

    public void setV(boolean v) {
        this.v = v;
    }

    public boolean isS() {
        return s;
    }

    public void setS(boolean s) {
        this.s = s;
    }

    public boolean isM() {
        return m;
    }

    public void setM(boolean m) {
        this.m = m;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school){
        this.school = school;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCastingTime() {
        return castingTime;
    }

    public void setCastingTime(String castingTime) {
        this.castingTime = castingTime;
    }

    public boolean isRitual() {
        return ritual;
    }

    public void setRitual(boolean ritual) {
        this.ritual = ritual;
    }

    public boolean isConcentration() {
        return concentration;
    }

    public void setConcentration(boolean concentration) {
        this.concentration = concentration;
    }

    public List<String> getSchools() {
        return schools;
    }

    public void setSchools(List<String> schools) {
        this.schools = schools;
    }

    /**
     * Appends to this spell's own list, which may be the same list object the caller passed to a
     * constructor.
     */
    public void addEquation(ButtonEquation equation){
        equations.add(equation);
    }

    /**
     * Only a prepared spell changes the player's buttons. In DM mode, removeAll strips this
     * spell's equations from every button's equation list. Otherwise, whole buttons are removed.
     */
    public void deleteSpell() {
        if(prepared){
            if (MainActivity.isCurrentPlayerDMMode()) {
                for (int i = 0; i < MainActivity.getCurrentBasePlayer().getButtons().size(); i++) {
                    MainActivity.getCurrentBasePlayer().getButtons().get(i).getEquations().removeAll(this.equations);
                }
            } else {
                for (int i = 0; i < MainActivity.getCurrentBasePlayer().getButtons().size(); i++) {
                    // Compares by reference: only a button holding this exact list object is
                    // removed, not one with equal contents.
                    if(MainActivity.getCurrentBasePlayer().getButtons().get(i).getEquations() == this.equations){
                        MainActivity.getCurrentBasePlayer().getButtons().remove(i);
                        // Steps back after a removal because the next button shifts into index i.
                        i--;
                    }
                }
            }
        }
    }

    /**
     * For each button holding the equation: outside DM mode, a button whose only equation this is
     * gets removed entirely; otherwise the equation is removed from that button's list. Afterward
     * the equation is removed from the spell too.
     */
    public void deleteEquation(ButtonEquation buttonEquation) {

        for(int i = 0; i<MainActivity.getCurrentBasePlayer().getButtons().size();i++){
            if(MainActivity.getCurrentBasePlayer().getButtons().get(i).getEquations().contains(buttonEquation)){
                if(!MainActivity.isCurrentPlayerDMMode() && MainActivity.getCurrentBasePlayer().getButtons().get(i).getEquations().size() == 1){
                    MainActivity.getCurrentBasePlayer().getButtons().remove(i);
                } else{
                    MainActivity.getCurrentBasePlayer().getButtons().get(i).getEquations().remove(buttonEquation);
                }
                // Revisits index i in both cases. After a button is removed, the next one shifts
                // into i. After an equation is removed, the same button is checked again, so a
                // second copy of the equation there is also removed.
                i--;
            }
        }
        this.equations.remove(buttonEquation);
    }

    public void initializeSchoolsList() {
        // Replaces the list rather than clearing it, so a list passed in through a constructor or
        // setSchools is not changed.
        this.schools = new ArrayList<>();
        switch (MainActivity.getCurrentPlayer().getGameType()) {
            case DND5E:
                break;
            case DND5E_HONOR:
                break;
            case DND5E_SANITY:
                break;
            default:
                break;
        }
        // The same eight names are added in this order whatever the game type, and findSchoolInt
        // relies on that order.
        this.schools.add("Abjuration");
        this.schools.add("Conjuration");
        this.schools.add("Divination");
        this.schools.add("Enchantment");
        this.schools.add("Evocation");
        this.schools.add("Illusion");
        this.schools.add("Necromancy");
        this.schools.add("Transmutation");

    }

    /**
     * Returns the index of school in schools, or 0 when there is no match. For example, with the
     * list from initializeSchoolsList, "Evocation" gives 4, while an empty or unknown school gives
     * 0, the same index as "Abjuration".
     */
    public int findSchoolInt() {
        for (int i = 0; i <this.schools.size(); i++){
            if(this.school.equals(this.schools.get(i)))
                return i;
        }
        return 0;
    }
}
