/*
 * Names a set of ButtonEquation children as one collapsible parent row of the expandable
 * RecyclerView library; getChildList returns the held list itself, so addButton changes the rows
 * shown.
 */
package com.briralix.ddcharactersheet;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ButtonGroup implements Parent<ButtonEquation> {

    private List<ButtonEquation> buttons;
    private String name;

    public ButtonGroup(String groupName, List<ButtonEquation> buttons) {
        this.name = groupName;
        this.buttons = buttons;
    }

    /**
     * Varargs are copied into an ArrayList so addButton can append.
     */
    public ButtonGroup(String name, ButtonEquation... buttons) {
        this.name = name;
        this.buttons = new ArrayList<>(Arrays.asList(buttons));
    }

    public void addButton(ButtonEquation buttonEquation) {
        this.buttons.add(buttonEquation);
    }

    @Override
    public List<ButtonEquation> getChildList() {
        return this.buttons;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
