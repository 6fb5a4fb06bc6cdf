/*
 * Models one spell level as an expandable group holding its spells, slot counts and level. The
 * spells field is the same list the ExpandableGroup holds, so changes show in the expandable view.
 * Constructors that take a list add a placeholder Spell of that level when the list is empty, and
 * the copy constructor copies each Spell. Jackson identity ids let repeated references to a group
 * be written once, and the inherited title, items and count getters are excluded from JSON.
 */
package com.briralix.ddcharactersheet;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;
import java.util.List;

@JsonIdentityInfo(generator=ObjectIdGenerators.IntSequenceGenerator.class, property="@id")
public class SpellClass extends ExpandableGroup<Spell> {

    private List<Spell> spells;
    private int maxSlots, currentSlots, spellLevel;

    public SpellClass(SpellClass copy){
        // A new empty list is handed to the group, and spells is then read back from getItems so
        // both names refer to the group's list.
        super(copy.getTitle(), new ArrayList<Spell>());
        this.spells = getItems();

        // Each Spell is rebuilt through its copy constructor rather than shared with the source.
        for(Spell s : copy.spells){
            spells.add(new Spell(s));
        }
        this.maxSlots = copy.maxSlots;
        this.currentSlots = copy.currentSlots;
        this.spellLevel = copy.spellLevel;
    }

    SpellClass(){
        super("", new ArrayList<Spell>());
        this.spells = super.getItems();
        maxSlots = 0;
        currentSlots = 0;
        spellLevel = 0;
    }

    SpellClass (List<Spell> spells, int spellLevel){
        super("", spells);
        maxSlots = 0;
        currentSlots = 0;
        this.spells =  spells;
        this.spellLevel = spellLevel;
        // An empty list gets one placeholder spell at this level, so a new group never starts
        // empty; this modifies the caller's list.
        if(spells.size() == 0){
            spells.add(new Spell(spellLevel));
        }
    }



    SpellClass(String title, List<Spell> spells, int spellLevel) {
        super(title, spells);
        maxSlots = 0;
        currentSlots = 0;
        this.spellLevel = spellLevel;
        this.spells = spells;
        if(spells.size() == 0){
            spells.add(new Spell(spellLevel));
        }

    }

    public int getMaxSlots() {
        return maxSlots;
    }
    public void setMaxSlots(int max) {
        this.maxSlots = max;
    }

    public int getCurrentSlots() {
        return currentSlots;
    }
    public void setCurrentSlots(int slots) {
        this.currentSlots = slots;
    }

    public List<Spell> getSpells() {
        return spells;
    }
    public void setSpells(List<Spell> spells) {
        // Clears and refills in place so the list shared with ExpandableGroup stays the same
        // object. The new spells are copied first, since they may be that same list.
        spells = new ArrayList<>(spells);
        while(this.spells.size() > 0){
            this.spells.remove(0);
        }
        this.spells.addAll(spells);
    }
    public int getSpellLevel(){ return spellLevel;}
    public void setSpellLevel(int spellLevel){ this.spellLevel = spellLevel;}

    @JsonIgnore
    @Override
    public String getTitle(){
        return super.getTitle();
    }

    @JsonIgnore
    @Override
    public List<Spell> getItems(){
        return super.getItems();
    }

    @JsonIgnore
    @Override
    public int getItemCount(){
        // Returns 0 when the group's item list is null.
        return super.getItems() == null ? 0 : super.getItems().size();
    }
}
