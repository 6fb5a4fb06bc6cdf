/*
 * Holds one role-playing character sheet (stats, equation buttons, items, spell levels, features,
 * lore, damage attributes) and, in DM mode, a list of further characters with a selected index.
 * The 5e constructors fill empty collections, roll ability scores through Dice.rollType, and then
 * append the default attributes and lore. Stats live in statMap under a lowercased, space-free
 * key, and statNames keeps their display order. varNames lists the "mod"/"val" variable names that
 * equation text may use, and getStat resolves them back to numbers. Jackson annotations control
 * what is serialized and how shared Character references are written.
 */
package com.briralix.ddcharactersheet;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@JsonIdentityInfo(generator=ObjectIdGenerators.IntSequenceGenerator.class, property="@id")
public class Character {
    /**
     * Display labels for game versions; the honor and sanity labels are also stored as gameVersion
     * by the matching constructor branches.
     */
    public static final String DND4E = "D&D 4E";
    public static final String DND5E = "D&D 5E";
    public static final String DND3E = "D&D 3E";
    public static final String WARHAMMER = "Warhammer";
    /**
     * Stored as gameVersion by the no-argument constructor, so a sheet built that way carries this
     * text as its version label.
     */
    public static final String DEFAULT_CHAR = "THIS IS A DEFAULT CHARACTER. CREATE A NEW ONE.";
    public static final String DND5E_HONOR = "D&D 5e (with Honor rules)";
    public static final String DND5E_SANITY = "D&D 5e (with Sanity rules)";

    /**
     * Per-damage-type response stored in resistances; initialize5eAttributes starts every entry at
     * NORMAL.
     */
    public enum ResistWeak {
        WEAK, NORMAL, RESIST, NULL
    };

    public enum Game_Type {
        DND5E, DND4E, DND3E, WARHAMMER, DND5E_HONOR, DND5E_SANITY
    };

    /**
     * The next two fields decide whether this object acts as a DM holder: when isDMMode is set,
     * characters and selectedChar choose the sheet in use.
     */
    private String playerName;
    private boolean isDMMode;
    private Game_Type gameType;
    private String gameVersion;
    /**
     * statMap is keyed by the stat name lowercased with spaces removed ("Hit Points" becomes
     * "hitpoints"); statNames holds those same keys in insertion order, which getAllStats follows.
     */
    private HashMap<String, Stat> statMap;
    private ArrayList<String> statNames;
    /**
     * Variable names that equation text may refer to, usually "<key>mod" and "<key>val" per stat;
     * compareVarNames matches against them after lowercasing and removing spaces.
     */
    private ArrayList<String> varNames;
    private ArrayList<String> attributes;
    private ArrayList<ResistWeak> resistances;
    /**
     * Button sets; the copy constructor puts sets owned by no item or spell first, then one per
     * item, then one per spell.
     */
    private List<MultipleEquations> buttons;
    private List<Item> items;
    /**
     * One SpellClass per spell level, indexed 0 through 9 by the constructors; expandedSpells
     * keeps one flag per entry at the same index.
     */
    private List<SpellClass> spells;
    private List<Boolean> expandedSpells;
    private List<FeaturesTraits> features;
    private List<LoreTraits> loreTraits;
    private List<Character> characters;
    private int selectedChar;

    public static final char DM_MODE = 'Y';
    public static final char NO_DM = 'N';

    /**
     * Assigns every argument directly without copying, so the new Character shares these
     * collections with the caller; expandedSpells is not a parameter and stays null until
     * getExpandedSpells builds it.
     */
    public Character(String playerName, String gameVersion, Game_Type gameType, HashMap<String, Stat> statMap,
                     ArrayList<String> statNames, ArrayList<String> varNames, List<MultipleEquations> buttons,
                     List<Item> items, List<SpellClass> spells, List<FeaturesTraits> features,
                     List<LoreTraits> loreTraits, boolean isDMMode, List<Character> characters,
                     int selectedChar, ArrayList<String> attributes, ArrayList<ResistWeak> resistances) {
        this.playerName = playerName;
        this.gameVersion = gameVersion;
        this.gameType = gameType;
        this.statMap = statMap;
        this.statNames = statNames;
        this.varNames = varNames;
        this.buttons = buttons;
        this.items = items;
        this.spells = spells;
        this.features = features;
        this.loreTraits =loreTraits;
        this.isDMMode = isDMMode;
        this.characters = characters;
        this.selectedChar = selectedChar;
        this.attributes = attributes;
        this.resistances = resistances;
    }

    /**
     * Builds a 5e sheet with one default melee attack button, ten empty spell levels with
     * collapsed flags, and stats rolled with roll type 1. randRollPlayerStats5e runs before the
     * attribute and lore setup, and each of these appends to the lists created just above, so they
     * must exist first.
     */
    public Character() {
        playerName = "Name";
        isDMMode = false;
        gameType = Game_Type.DND5E;
        gameVersion = DEFAULT_CHAR;
        statMap = new HashMap<>();
        statNames = new ArrayList<>();
        varNames = new ArrayList<>();
        attributes = new ArrayList<>();
        resistances = new ArrayList<>();
        buttons = new ArrayList<>();
        buttons.add(new MultipleEquations(new ButtonEquation(true, "1d20 + Str Mod + pb", "1d6[RDT] + Str Mod[RDT]", "",
                "", "1d6 Attack Roll", "Slashing", Arrays.asList("Melee Attack"))));
        items = new ArrayList<>();
        spells = new ArrayList<>();
        expandedSpells = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            spells.add(new SpellClass(Integer.toString(i), new ArrayList<Spell>(), i));
            expandedSpells.add(false);
        }
        features = new ArrayList<>();
        loreTraits = new ArrayList<>();
        randRollPlayerStats5e(1);
        initialize5eAttributes();
        initialize5eLoreTraits();
    }

    /**
     * Creates a character based off of an existing one. The copy starts with no DM characters.
     * @param player character to copy
     * @param createNewChar true to gather the current base player's equations that belong to no item or spell
     *                      into one button set; false to copy the player's own button sets that belong to
     *                      no item or spell (those of items and spells are made again below)
     */
    public Character(Character player, boolean createNewChar) {
        // Copies scalar settings, then deep-copies each Stat so that edits to the copy's stats
        // leave the source sheet alone.
        gameType = player.gameType;
        gameVersion = player.gameVersion;
        isDMMode = player.isDMMode;
        statMap = new HashMap<>();
        for (String stat : player.statMap.keySet()) {
            statMap.put(stat, new Stat(player.statMap.get(stat)));
        }
        // Name lists, attributes and resistances are copied into new lists; their String and enum
        // elements can be shared.
        statNames = new ArrayList<>(player.statNames);
        varNames = new ArrayList<>(player.varNames);
        attributes = new ArrayList<>(player.attributes);
        resistances = new ArrayList<>(player.resistances);
        buttons = new ArrayList<>();
        if (createNewChar) {
            buttons.add(new MultipleEquations("NonItemSpell"));
            // Reads from the app-wide current base player rather than from the player argument,
            // taking the equations of its button set at its own selected index.
            for (ButtonEquation butt : MainActivity.getCurrentBasePlayer().getButtons().get(MainActivity.getCurrentBasePlayer().getSelectedChar()).getEquations()) {
                // Equations tied to an item or spell are skipped here because the loops below make
                // new button sets from the copied items and spells.
                if (butt.getOwnerSpell() == null && butt.getOwnerItem() == null) {
                    buttons.get(0).addEquation(new ButtonEquation(butt));
                }
            }
        }
        else {
            for (MultipleEquations buttonSet : player.buttons) {
                if (buttonSet.getOwnerSpell() == null && buttonSet.getOwnerItem() == null) {
                    buttons.add(new MultipleEquations(buttonSet));
                }
            }
        }
        expandedSpells = new ArrayList<>(player.expandedSpells);
        items = new ArrayList<>();
        for (Item itm : player.items) {
            items.add(new Item(itm));
            // Builds the button set from the freshly copied Item, not the source one, so the
            // buttons point at objects owned by this copy.
            buttons.add(new MultipleEquations(items.get(items.size()-1)));
        }
        spells = new ArrayList<>();
        for (SpellClass spellClass : player.spells) {
            spells.add(new SpellClass(spellClass));
            // Adds one button set per spell in each copied level, in level order and then list
            // order.
            for(Spell spell : spells.get(spells.size()-1).getSpells()) {
                buttons.add(new MultipleEquations(spell));
            }
        }
        loreTraits = new ArrayList<>();
        for (LoreTraits lore : player.loreTraits) {
            loreTraits.add(new LoreTraits(lore));
        }
        features = new ArrayList<>();
        for (FeaturesTraits feat : player.features) {
            features.add(new FeaturesTraits(feat));
        }
        playerName = player.playerName;
        // The copy never carries DM sub-characters, so selectedChar is reset to 0 to match the
        // empty list.
        characters = new ArrayList<>();
        selectedChar = 0;
    }

    /**
     * Builds a fresh sheet for a 5e variant, with modifier naming the stat roll method. Each 5e
     * branch sets up the same empty collections, the default attack button and ten spell levels,
     * then rolls stats through the variant's roll method.
     */
    public Character(Game_Type gameType, String modifier) {
        this.gameType = gameType;
        switch (gameType) {
            case DND5E:
                playerName = "";
                gameVersion = "D&D 5E";
                isDMMode = false;
                statMap = new HashMap<>();
                statNames = new ArrayList<>();
                varNames = new ArrayList<>();
                attributes = new ArrayList<>();
                resistances = new ArrayList<>();
                buttons = new ArrayList<>();
                buttons.add(new MultipleEquations(new ButtonEquation(true, "1d20 + Str Mod + pb", "1d6[RDT] + Str Mod[RDT]", "",
                        "", "1d6 Attack Roll", "Slashing", Arrays.asList("Melee Attack"))));
                items = new ArrayList<>();
                spells = new ArrayList<>();
                expandedSpells = new ArrayList<>();
                for (int i = 0; i < 10; i++) {
                    spells.add(new SpellClass(Integer.toString(i), new ArrayList<Spell>(), i));
                    expandedSpells.add(false);
                }
                features = new ArrayList<>();
                loreTraits = new ArrayList<>();
                // Maps the roll method name to a Dice.rollType code: "1d20" is 3, "3d6" is 2, and
                // "4d6 Drop Lowest" or any other text is 1. A null modifier throws
                // NullPointerException, because a switch on a String dereferences it.
                switch (modifier) {
                    case "1d20":
                        randRollPlayerStats5e(3);
                        break;
                    case "4d6 Drop Lowest":
                        randRollPlayerStats5e(1);
                        break;
                    case "3d6":
                        randRollPlayerStats5e(2);
                        break;
                    default:
                        randRollPlayerStats5e(1);
                        break;
                }
                initialize5eAttributes();
                initialize5eLoreTraits();
                break;
            // Same setup as the DND5E branch, except that the version label and the roll method
            // also add the honor stat.
            case DND5E_HONOR:
                playerName = "";
                gameVersion = DND5E_HONOR;
                isDMMode = false;
                statMap = new HashMap<>();
                statNames = new ArrayList<>();
                varNames = new ArrayList<>();
                attributes = new ArrayList<>();
                resistances = new ArrayList<>();
                buttons = new ArrayList<>();
                buttons.add(new MultipleEquations(new ButtonEquation(true, "1d20 + Str Mod + pb", "1d6[RDT] + Str Mod[RDT]", "",
                        "", "1d6 Attack Roll", "Slashing", Arrays.asList("Melee Attack"))));
                items = new ArrayList<>();
                spells = new ArrayList<>();
                expandedSpells = new ArrayList<>();
                for (int i = 0; i < 10; i++) {
                    spells.add(new SpellClass(Integer.toString(i), new ArrayList<Spell>(), i));
                    expandedSpells.add(false);
                }
                features = new ArrayList<>();
                loreTraits = new ArrayList<>();
                switch (modifier) {
                    case "1d20":
                        randRollPlayerStats5eHonor(3);
                        break;
                    case "4d6 Drop Lowest":
                        randRollPlayerStats5eHonor(1);
                        break;
                    case "3d6":
                        randRollPlayerStats5eHonor(2);
                        break;
                    default:
                        randRollPlayerStats5eHonor(1);
                        break;
                }
                initialize5eAttributes();
                initialize5eLoreTraits();
                break;
            // Same setup as the DND5E branch, except that the version label and the roll method
            // also add the sanity stat.
            case DND5E_SANITY:
                playerName = "";
                gameVersion = DND5E_SANITY;
                isDMMode = false;
                statMap = new HashMap<>();
                statNames = new ArrayList<>();
                varNames = new ArrayList<>();
                attributes = new ArrayList<>();
                resistances = new ArrayList<>();
                buttons = new ArrayList<>();
                buttons.add(new MultipleEquations(new ButtonEquation(true, "1d20 + Str Mod + pb", "1d6[RDT] + Str Mod[RDT]", "",
                        "", "1d6 Attack Roll", "Slashing", Arrays.asList("Melee Attack"))));
                items = new ArrayList<>();
                spells = new ArrayList<>();
                expandedSpells = new ArrayList<>();
                for (int i = 0; i < 10; i++) {
                    spells.add(new SpellClass(Integer.toString(i), new ArrayList<Spell>(), i));
                    expandedSpells.add(false);
                }
                features = new ArrayList<>();
                loreTraits = new ArrayList<>();
                switch (modifier) {
                    case "1d20":
                        randRollPlayerStats5eSanity(3);
                        break;
                    case "4d6 Drop Lowest":
                        randRollPlayerStats5eSanity(1);
                        break;
                    case "3d6":
                        randRollPlayerStats5eSanity(2);
                        break;
                    default:
                        randRollPlayerStats5eSanity(1);
                        break;
                }
                initialize5eAttributes();
                initialize5eLoreTraits();
                break;
            default:
                break;
        }
    }

    /**
     * Appends fifteen sample lore entries; because it appends, calling it twice duplicates them.
     * SINGLE entries use one label and value, DOUBLE entries fill both label/value pairs, and LONG
     * entries hold free text.
     */
    public void initialize5eLoreTraits() {
        loreTraits.add(new LoreTraits("Background", "", "Acolyte", "", LoreTraits.LoreDisplayType.SINGLE));
        loreTraits.add(new LoreTraits("Alignment", "", "Chaotic Neutral", "", LoreTraits.LoreDisplayType.SINGLE));
        loreTraits.add(new LoreTraits("Age", "Size", "32", "Medium", LoreTraits.LoreDisplayType.DOUBLE));
        loreTraits.add(new LoreTraits("Height", "Weight", "5'8\"", "163 lbs.", LoreTraits.LoreDisplayType.DOUBLE));
        loreTraits.add(new LoreTraits("Eyes", "Skin", "Hazel", "Brown", LoreTraits.LoreDisplayType.DOUBLE));
        loreTraits.add(new LoreTraits("Hair", "", "Jet black", "", LoreTraits.LoreDisplayType.SINGLE));
        loreTraits.add(new LoreTraits("Personality Traits", "", "Easygoing, lighthearted, enjoys long walks", "", LoreTraits.LoreDisplayType.LONG));
        loreTraits.add(new LoreTraits("Ideals", "", "Fights for truth, justice, and the American way", "", LoreTraits.LoreDisplayType.LONG));
        loreTraits.add(new LoreTraits("Bonds", "", "Cares for his spouse, children, and tribe", "", LoreTraits.LoreDisplayType.LONG));
        loreTraits.add(new LoreTraits("Flaws", "", "None", "", LoreTraits.LoreDisplayType.LONG));
        loreTraits.add(new LoreTraits("Character Appearance", "", "Average height but still looks edgy and cool", "", LoreTraits.LoreDisplayType.LONG));
        loreTraits.add(new LoreTraits("Character Backstory", "", "Raised on a small farm, his parents weren't killed and he " +
                "grew up happy, inheriting the farm but eventually leaving it behind to satisfy his wanderlust", "", LoreTraits.LoreDisplayType.LONG));
        loreTraits.add(new LoreTraits("Allies & Organizations", "", "Member of the Raven's Eye cult", "", LoreTraits.LoreDisplayType.LONG));
        loreTraits.add(new LoreTraits("Additional Features & Traits", "", "Put whatever you want here, I guess", "", LoreTraits.LoreDisplayType.LONG));
        loreTraits.add(new LoreTraits("Treasure", "", "2355 GP, the Sword of Kas, and a super special shiny gem", "", LoreTraits.LoreDisplayType.LONG));
    }

    /**
     * Builds ten stats (Level, EXP, HP, AC, then the six abilities) and registers each in statMap,
     * statNames and varNames. num is passed to Dice.rollType for each of the six ability scores,
     * and each ability's modifier comes from convertValToMod. The collections are appended to
     * rather than cleared, so this expects them fresh.
     */
    public void randRollPlayerStats5e(int num) {
        Stat[] initStats = new Stat[10];

        // Get a roll for each stat
        int statRoll = Dice.rollType(num);
        // Each stat gets its own new skills list, so the stats never share a list.
        ArrayList<Skill> skills = new ArrayList<>();
        initStats[0] = new Stat(1, "Level", 1, 2, "", skills, Stat.DisplayType.SINGLE_EXTRA, "Wizard 2 / Warlock 1", "Class", "");
        skills = new ArrayList<>();
        initStats[1] = new Stat(1, "EXP", 0, -1, "", skills, Stat.DisplayType.SINGLE_NUM_EXTRA, "Half-Elf", "Race", "");
        skills = new ArrayList<>();
        initStats[2] = new Stat(1, "HP", 12, 12, "", skills, Stat.DisplayType.MAX_VALUE_INT_EXTRA_BUTTONS, "0", "Temp HP", "");
        skills = new ArrayList<>();
        initStats[3] = new Stat(1, "AC", 0, -1, "", skills, Stat.DisplayType.SINGLE_NUM_EXTRA, "2d8+1d10", "Hit Dice", "");
        skills = new ArrayList<>();
        skills.add(new Skill("Saving Throw"));
        skills.add(new Skill("Ability Check"));
        skills.add(new Skill("Athletics"));
        // Str uses the roll taken above; each later ability rolls again just before it is built.
        initStats[4] = new Stat(1, "Str", statRoll, convertValToMod(statRoll), "", skills, Stat.DisplayType.NORMAL);
        skills = new ArrayList<>();
        skills.add(new Skill("Saving Throw"));
        skills.add(new Skill("Ability Check"));
        skills.add(new Skill("Initiative"));
        skills.add(new Skill("Acrobatics"));
        skills.add(new Skill("Sleight of Hand"));
        skills.add(new Skill("Stealth"));
        statRoll = Dice.rollType(num);
        initStats[5] = new Stat(1, "Dex", statRoll, convertValToMod(statRoll), "", skills, Stat.DisplayType.NORMAL);
        skills = new ArrayList<>();
        skills.add(new Skill("Saving Throw"));
        skills.add(new Skill("Ability Check"));
        statRoll = Dice.rollType(num);
        initStats[6] = new Stat(1, "Con", statRoll, convertValToMod(statRoll), "", skills, Stat.DisplayType.NORMAL);
        skills = new ArrayList<>();
        skills.add(new Skill("Saving Throw"));
        skills.add(new Skill("Ability Check"));
        skills.add(new Skill("Arcana"));
        skills.add(new Skill("History"));
        skills.add(new Skill("Investigation"));
        skills.add(new Skill("Nature"));
        skills.add(new Skill("Religion"));
        statRoll = Dice.rollType(num);
        initStats[7] = new Stat(1, "Int", statRoll, convertValToMod(statRoll), "", skills, Stat.DisplayType.NORMAL);
        skills = new ArrayList<>();
        skills.add(new Skill("Saving Throw"));
        skills.add(new Skill("Ability Check"));
        skills.add(new Skill("Animal Handling"));
        skills.add(new Skill("Insight"));
        skills.add(new Skill("Medicine"));
        skills.add(new Skill("Perception"));
        skills.add(new Skill("Survival"));
        statRoll = Dice.rollType(num);
        initStats[8] = new Stat(1, "Wis", statRoll, convertValToMod(statRoll), "", skills, Stat.DisplayType.NORMAL);
        skills = new ArrayList<>();
        skills.add(new Skill("Saving Throw"));
        skills.add(new Skill("Ability Check"));
        skills.add(new Skill("Deception"));
        skills.add(new Skill("Intimidation"));
        skills.add(new Skill("Performance"));
        skills.add(new Skill("Persuasion"));
        statRoll = Dice.rollType(num);
        initStats[9] = new Stat(1, "Cha", statRoll, convertValToMod(statRoll), "", skills, Stat.DisplayType.NORMAL);

        // Registers each stat under its normalized key, for example "Str" as "str" with var names
        // "strmod" and "strval", in the order of the initStats array.
        for (int i = 0; i < initStats.length; i++) {
            String statName = initStats[i].getStatName().toLowerCase().replace(" ", "");
            statMap.put(statName, initStats[i]);
            statNames.add(statName);
            varNames.add(statName + "mod"); //HP doesn't need a mod, but I'll add it anyways
            varNames.add(statName + "val");
        }
    }

    /**
     * Runs the standard 5e roll, then appends an eleventh stat, "hon", rolled the same way with
     * saving throw and ability check skills, and registers its var names.
     */
    public void randRollPlayerStats5eHonor(int num) {
        randRollPlayerStats5e(num);
        ArrayList<Skill> skills = new ArrayList<>();
        skills.add(new Skill("Saving Throw"));
        skills.add(new Skill("Ability Check"));
        int statRoll = Dice.rollType(num);
        Stat honor = new Stat(1, "Hon", statRoll, convertValToMod(statRoll), "", skills, Stat.DisplayType.NORMAL);
        String statName = honor.getStatName().toLowerCase().replace(" ", "");
        statMap.put(statName, honor);
        statNames.add(statName);
        varNames.add(statName + "mod");
        varNames.add(statName + "val");
    }

    /**
     * Runs the standard 5e roll, then appends an eleventh stat, "san", rolled the same way with
     * saving throw and ability check skills, and registers its var names.
     */
    public void randRollPlayerStats5eSanity(int num) {
        randRollPlayerStats5e(num);
        ArrayList<Skill> skills = new ArrayList<>();
        skills.add(new Skill("Saving Throw"));
        skills.add(new Skill("Ability Check"));
        int statRoll = Dice.rollType(num);
        Stat sanity = new Stat(1, "San", statRoll, convertValToMod(statRoll), "", skills, Stat.DisplayType.NORMAL);
        String statName = sanity.getStatName().toLowerCase().replace(" ", "");
        statMap.put(statName, sanity);
        statNames.add(statName);
        varNames.add(statName + "mod");
        varNames.add(statName + "val");
    }

    private void initializeVarNames() {
        varNames.add("1d4");
        varNames.add("1d6");
        varNames.add("1d8");
        varNames.add("1d10");
        varNames.add("1d12");
        varNames.add("1d20");
        varNames.add("1d100");
    }

    /**
     * Appends fourteen damage-type names, with "N/A" first, and NORMAL resistance entries. It only
     * appends, so it must run once on empty lists.
     */
    public void initialize5eAttributes() {
        attributes.add("N/A"); // This is in case someone chooses "Nothing", or whatever.
        attributes.add("Bludgeoning");
        attributes.add("Slashing");
        attributes.add("Piercing");
        attributes.add("Acid");
        attributes.add("Cold");
        attributes.add("Fire");
        attributes.add("Force");
        attributes.add("Lightning");
        attributes.add("Necrotic");
        attributes.add("Poison");
        attributes.add("Psychic");
        attributes.add("Radiant");
        attributes.add("Thunder");
        resistances.add(ResistWeak.NORMAL);
        resistances.add(ResistWeak.NORMAL);
        resistances.add(ResistWeak.NORMAL);
        resistances.add(ResistWeak.NORMAL);
        resistances.add(ResistWeak.NORMAL);
        resistances.add(ResistWeak.NORMAL);
        resistances.add(ResistWeak.NORMAL);
        resistances.add(ResistWeak.NORMAL);
        resistances.add(ResistWeak.NORMAL);
        resistances.add(ResistWeak.NORMAL);
        resistances.add(ResistWeak.NORMAL);
        resistances.add(ResistWeak.NORMAL);
        resistances.add(ResistWeak.NORMAL);
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    /**
     * Sets up the players stats by taking in a list with all their stats
     * @param stats list of all player stats
     */
    public void setStats(List<Stat> stats) {
        // Replaces all three stat collections. The varNames capacity comes from the old list's
        // size and only affects the initial allocation.
        this.statNames = new ArrayList<>(stats.size());
        this.varNames = new ArrayList<>(varNames.size() * 2);
        statMap = new HashMap<>();
        // If two stats normalize to the same key, for example "Str" and "STR", the key is listed
        // once at the first one's position but the map keeps the later Stat.
        for (int i = 0; i < stats.size(); i++) {
            String statName = stats.get(i).getStatName().toLowerCase().replace(" ", "");
            if (!statMap.containsKey(statName)) {
                statNames.add(statName);
                varNames.add(statName + "mod");
                varNames.add(statName + "val");
            }
            statMap.put(statName, stats.get(i));
        }
    }

    /**
     * Merges stats into the existing collections. New keys get var names in the " Mod"/" Val"
     * form, which compareVarNames and getStat still match because both remove spaces before
     * comparing.
     */
    public void addStats(List<Stat> stats) {
        for (int i = 0; i < stats.size(); i++) {
            String statName = stats.get(i).getStatName().toLowerCase().replace(" ", "");
            if (!statMap.containsKey(statName)) {
                statNames.add(statName);
                varNames.add(statName + " Mod");
                varNames.add(statName + " Val");
            }
            statMap.put(statName, stats.get(i));
        }
    }

    /**
     * Returns the higher of the Dex and Str modifiers, with a tie going to Str; for example, Dex
     * +3 and Str +1 gives 3. It throws if either "dex" or "str" is missing from statMap.
     */
    @JsonIgnore
    public int getFinesseMod() {
        if (statMap.get("dex").getStatMod() > statMap.get("str").getStatMod()) {
            return statMap.get("dex").getStatMod();
        }
        else {
            return statMap.get("str").getStatMod();
        }
    }

    /**
     * Picks the stat the same way as getFinesseMod, comparing modifiers, but returns that stat's
     * raw value: Dex 16 (+3) against Str 12 (+1) returns 16.
     */
    @JsonIgnore
    public int getFinesseVal() {
        if (statMap.get("dex").getStatMod() > statMap.get("str").getStatMod()) {
            return statMap.get("dex").getStatValue();
        }
        else {
            return statMap.get("str").getStatValue();
        }
    }

    /**
     * Gets a specific stat modifier or value from either a specific stat name or a var name, such as "str Mod" or "str Val" or "strval"
     * @param varName var name to be determined
     * @return the intended requested "statName mod" or "statName val"
     */
    @JsonIgnore
    public int getStat(String varName) {
        // "pb" and "proficiency bonus" are answered with the level stat's modifier.
        if (varName.toLowerCase().replace(" ", "").equals("proficiencybonus") ||
                varName.toLowerCase().replace(" ", "").equals("pb")) {
            return statMap.get("level").getStatMod();
        }
        // Takes the last three characters before spaces are removed, so varName must be at least
        // three characters long or substring throws.
        String option = varName.toLowerCase().substring(varName.length() - 3);
        String searchName = varName.toLowerCase().replace(" ", "");
        // A bare stat key returns its modifier: "Dex" becomes "dex" and gives the Dex modifier.
        if (statMap.containsKey(searchName)) {
            return statMap.get(searchName).getStatMod();
        }
        else if (searchName.length() > 3 && statMap.containsKey(searchName.substring(0, searchName.length() - 3))) {
            if (option.equals("val")) {
                return statMap.get(searchName.substring(0, searchName.length() - 3)).getStatValue();
            }
            else if (option.equals("mod")) {
                return statMap.get(searchName.substring(0, searchName.length() - 3)).getStatMod();
            }
        }
        return -1;
    }

    @JsonIgnore
    public ArrayList<Stat> getAllStats() {
        ArrayList<Stat> stats = new ArrayList<>();
        for (int i = 0; i < statNames.size(); i++) {
            stats.add(statMap.get(statNames.get(i)));
        }
        return stats;
    }

    public ArrayList<String> getVarNames() {
        return varNames;
    }

    public ArrayList<String> getStatNames() {
        return statNames;
    }

    public List<MultipleEquations> getButtons() {
        return buttons;
    }

    public void setButtons(List<MultipleEquations> buttons) {
        this.buttons = buttons;
    }

    /**
     * Unlike getStat, the argument is not normalized, so it must already be lowercase and without
     * spaces to match "pb", "proficiencybonus" or a stored var name.
     */
    public boolean compareVarNames(String varName) {
        if (varName.equals("proficiencybonus") || varName.equals("pb")) {
            return true;
        }
        for (int i = 0; i < varNames.size(); i++) {
            if (varName.compareTo(varNames.get(i).toLowerCase().replace(" ", "")) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only replaces or adds the statMap entry; statNames and varNames are left alone, so a
     * brand-new name is not listed by getAllStats.
     */
    public void updateStat(Stat stat) {
        statMap.put(stat.getStatName().toLowerCase().replace(" ", ""), stat);
    }

    public void addVarName(String varName) {
        varNames.add(varName);
    }

    /**
     * Standard 5e modifier: floor((value - 10) / 2). For example, 15 gives 2, 10 gives 0, and 9
     * gives floor(-0.5) = -1.
     */
    public int convertValToMod(int value) {
        return (int)(Math.floor((value-10.0)/2.0));
    }

    public ArrayList<String> getAttributes() {
        return attributes;
    }

    public void setAttributes(ArrayList<String> attributes) {
        this.attributes = attributes;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public boolean isDMMode() {
        return isDMMode;
    }

    /**
     * Index into the DM character list; it throws if the list is null or the index is out of
     * range.
     */
    public Character getDMCharAt(int i) {
        return characters.get(i);
    }

    /**
     * Turning DM mode on resets the selection to the first character; turning it off keeps the
     * current index.
     */
    public void setDMMode(boolean DMMode) {
        isDMMode = DMMode;
        if (isDMMode) {
            selectedChar = 0;
        }
    }

    public List<Character> getCharacters() {
        return characters;
    }

    public void setCharacters(List<Character> characters) {
        this.characters = characters;
    }

    public int getSelectedChar() {
        return selectedChar;
    }

    public void setSelectedChar(int selectedChar) {
        this.selectedChar = selectedChar;
    }

    public Game_Type getGameType() {
        return gameType;
    }

    public void setGameType(Game_Type gameType) {
        this.gameType = gameType;
    }

    /**
     * Creates the list on demand when it is null, for example when no item list was supplied, so
     * callers can always add to the result.
     */
    public List<Item> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    /**
     * An index at or past the end returns null; a negative index still throws from ArrayList.get.
     */
    public Item getItemAt(int index) {
        if (index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    public void addItem(Item newItem) {
        items.add(newItem);
    }

    /**
     * Inserts the spell just before the last entry of that level's list, so the level must already
     * hold at least one spell or the index -1 throws.
     */
    public void addSpell(Spell newSpell, int spellLevel) {
        spells.get(spellLevel).getSpells().add(spells.get(spellLevel).getSpells().size() - 1, newSpell);
    }

    public void addFeatures(FeaturesTraits newFeature) {
        features.add(newFeature);
    }

    public void setItemAt(int index, Item replacement) {
        items.set(index, replacement);
    }

    public HashMap<String, Stat> getStatMap() {
        return statMap;
    }

    public void setStatMap(HashMap<String, Stat> statMap) {
        this.statMap = statMap;
    }

    public void setStatNames(ArrayList<String> statNames) {
        this.statNames = statNames;
    }

    public void setVarNames(ArrayList<String> varNames) {
        this.varNames = varNames;
    }

    public List<SpellClass> getSpells() {
        return spells;
    }

    public Spell getSpellAt(int index, int subIndex) {
        return spells.get(index).getSpells().get(subIndex);
    }

    public void setSpells(List<SpellClass> spells) {
        this.spells = spells;
    }

    public List<FeaturesTraits> getFeatures() {
        return features;
    }

    public FeaturesTraits getFeatureAt(int index) {
        return features.get(index);
    }

    public void setFeatures(List<FeaturesTraits> features) {
        this.features = features;
    }

    public List<LoreTraits> getLoreTraits() {
        return loreTraits;
    }

    public void setLoreTraits(List<LoreTraits> loreTraits) {
        this.loreTraits = loreTraits;
    }

    public LoreTraits getLoreAt(int index) {
        return loreTraits.get(index);
    }

    public ArrayList<ResistWeak> getResistances() {
        return resistances;
    }

    public void setResistances(ArrayList<ResistWeak> resistances) {
        this.resistances = resistances;
    }

    /**
     * When no flags exist, it builds one collapsed flag per spell level so that indices line up
     * with spells; it throws if spells is also null.
     */
    public List<Boolean> getExpandedSpells() {
        if (expandedSpells == null) {
            expandedSpells = new ArrayList<>();
            for (int i = 0; i < spells.size(); i++) {
                expandedSpells.add(false);
            }
        }
        return expandedSpells;
    }

    public void setExpandedSpells(List<Boolean> expandedSpells) {
        this.expandedSpells = expandedSpells;
    }
}
