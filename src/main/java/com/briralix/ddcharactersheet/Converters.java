/*
 * Converts a list of Skill objects to a JSON string and back with Gson; the TypeToken keeps the
 * element type so parsed entries are Skill instances.
 */
package com.briralix.ddcharactersheet;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Converters {
    public static ArrayList<Skill> fromString(String value) {
        Type listType = new TypeToken<ArrayList<Skill>>() {}.getType();
        return new Gson().fromJson(value, listType);
    }
    public static String fromSkillArrayList(ArrayList<Skill> list) {
        return new Gson().toJson(list);
    }
}
