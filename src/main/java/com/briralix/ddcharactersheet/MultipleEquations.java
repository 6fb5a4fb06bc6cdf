/*
 * Holds a named list of ButtonEquation objects, optionally tied to the Item or Spell that owns
 * them, together with a single-equation flag. isSingleEquation reports the stored flag only when
 * there is no owner, and otherwise derives the answer from the list size. Constructors either
 * share a list handed in, start a fresh one, deep-copy another group or merge several groups. The
 * Jackson identity annotation gives each instance an integer "@id", so repeated references to one
 * group are serialized once and then by id.
 */
package com.briralix.ddcharactersheet;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.util.ArrayList;
import java.util.List;

@JsonIdentityInfo(generator= ObjectIdGenerators.IntSequenceGenerator.class, property="@id")
public class MultipleEquations
{
    private List<ButtonEquation> equations;
    private boolean singleEquation;
    private String name;
    private Item ownerItem;
    private Spell ownerSpell;

    /**
     * Wraps one equation, takes its name and starts flagged as single.
     */
    MultipleEquations(ButtonEquation beq)
    {
        equations = new ArrayList<>();
        equations.add(beq);
        name = beq.getName();
        singleEquation = true;
    }

    public MultipleEquations(Item item)
    {
        // Keeps the list returned by item.getEquations() instead of building a list of its own.
        this.equations = item.getEquations();
        this.name = item.getName();
        singleEquation = false;
        ownerItem = item;
    }

    public MultipleEquations(Spell spell)
    {
        this.equations = spell.getEquations();
        this.name = spell.getName();
        singleEquation = false;
        ownerSpell = spell;
    }

    /**
     * Each ButtonEquation goes through its copy constructor, so the copy holds new equation
     * objects rather than the original's. Owners are not carried over, which makes
     * isSingleEquation answer from the copied flag.
     */
    public MultipleEquations(MultipleEquations copy)
    {
        equations = new ArrayList<>();
        for (ButtonEquation bEq : copy.equations) {
            equations.add(new ButtonEquation(bEq));
        }

        singleEquation = copy.singleEquation;
        name = copy.name;

        // owner item / spell
        ownerSpell = null;
        ownerItem = null;
    }

    /**
     * Leaves equations null; any method here that touches the list throws NullPointerException
     * until setEquations supplies one.
     */
    MultipleEquations() {}

    MultipleEquations(List<ButtonEquation> equations, String name, Item item) {
        this.equations = equations;
        this.name = name;
        singleEquation = false;
        ownerItem = item;
    }

    MultipleEquations(List<ButtonEquation> equations, String name, Spell spell) {
        this.equations = equations;
        this.name = name;
        singleEquation = false;
        ownerSpell = spell;
    }

    MultipleEquations(String name, Item item) {
        equations = new ArrayList<>();
        this.name = name;
        singleEquation = false;
        ownerItem = item;
    }

    MultipleEquations(String name, Spell spell) {
        equations = new ArrayList<>();
        this.name = name;
        singleEquation = false;
        ownerSpell = spell;
    }

    MultipleEquations(String name) {
        equations = new ArrayList<>();
        this.name = name;
        singleEquation = false;
    }

    MultipleEquations(List<ButtonEquation> equations, boolean singleEquation, String name, Item ownerItem, Spell ownerSpell) {
        this.equations = equations;
        this.singleEquation = singleEquation;
        this.name = name;
        this.ownerItem = ownerItem;
        this.ownerSpell = ownerSpell;
    }

    /**
     * Concatenates every group's equations in list order into a new list. The ButtonEquation
     * objects are shared with the source groups rather than copied, and an empty input list gives
     * an empty group.
     */
    public MultipleEquations(List<MultipleEquations> list, String name)
    {
        equations = new ArrayList<>();
        for (MultipleEquations eq : list) {
            equations.addAll(eq.equations);
        }
        singleEquation = false;
        this.name = name;

        ownerItem = null;
        ownerSpell = null;
    }

    /**
     * Adding any equation clears the flag, even when the list was empty before.
     */
    public void addEquation(ButtonEquation buttonEquation)
    {
        equations.add(buttonEquation);
        singleEquation = false;
    }

    public void switchSingleEquation() {
        singleEquation = !singleEquation;
    }

    public void removeEquationAt(int index)
    {
        if(index < equations.size())
        {
            // deleteEquation() runs first on every call, even in DM mode. The entry leaves the
            // list when that call returns false or the player is in DM mode. Example: if it
            // returns true outside DM mode, the equation stays. An index at or past the size is
            // ignored.
            if (!equations.get(index).deleteEquation() || MainActivity.isCurrentPlayerDMMode())
                equations.remove(index);
        }
    }

    public ButtonEquation getEquationAt(int index)
    {
        return equations.get(index);
    }

    public void setEquationAt(int index, ButtonEquation newEquation)
    {
        equations.set(index, newEquation);
    }

    public void copyEquationTo(int index, ButtonEquation newEquation)
    {
        // Overwrites the fields of the existing object instead of replacing it in the list, so
        // anything else holding that ButtonEquation sees the new values.
        ButtonEquation replace = equations.get(index);

        replace.setName(newEquation.getName());
        replace.setEquation1(newEquation.getEquation1());
        replace.setEquation2(newEquation.getEquation2());
        replace.setEquation3(newEquation.getEquation3());
        replace.setEquation4(newEquation.getEquation4());
        replace.setSpellScale(newEquation.getSpellScale());
        replace.setFirstEQAttackRoll(newEquation.isFirstEQAttackRoll());
        replace.setRolldamagetype(newEquation.getRolldamagetype());
        replace.setTags(newEquation.getTags());
    }

    public boolean isSingleEquation() {
        // Example: an item-owned group with two equations reports false even when the flag is
        // true.
        if (ownerSpell == null && ownerItem == null)
            return singleEquation;
        return equations.size() == 1;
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

    public int numEquations() {
        return equations.size();
    }

    public void setSingleEquation(boolean singleEquation) {
        this.singleEquation = singleEquation;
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

    public void deleteEquations() {
        // Calls deleteEquation() on each entry before clearing the list. Only an owning item is
        // told that it no longer has rolls.
        for (int i = 0; i < equations.size(); ++i)
            equations.get(i).deleteEquation();
        equations.clear();
        if (ownerItem != null)
            ownerItem.setHasRolls(false);
    }
}
