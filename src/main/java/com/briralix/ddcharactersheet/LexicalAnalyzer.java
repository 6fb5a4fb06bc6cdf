/*
 * Turns up to four dice-roll equations from a ButtonEquation into totals for each damage type. The
 * constructors that take a ButtonEquation copy its non-empty equations into a working list, and
 * the four-argument one also appends compulsory tagged modifiers and passes itself, as a
 * Parcelable, to OptionalModActivity. checkValidity then runs each equation through a fixed chain:
 * bracket and character checks, damage-type tidying, stat substitution, splitting into
 * "|"-separated tokens, implicit multiplication, dice rolling and a shunting-yard conversion to
 * postfix. It stops at the first non-zero error code. The postfix strings, and a parallel list of
 * each operand's damage type, stay in fields so runTotal, runTotalAttributes or calculateTotal can
 * evaluate them afterwards.
 */
package com.briralix.ddcharactersheet;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Instances hold mutable pipeline state, and the list fields are only ever appended to. Running
 * checkValidity twice on one instance therefore adds a second set of original and postfix entries
 * after the first.
 */
public class LexicalAnalyzer implements Parcelable {

    /**
     * Error codes.
     */
    public static final int EVERYTHING_FINE = 0;
    /**
     * Every validation step returns EVERYTHING_FINE (0) or one of these codes. checkValidity hands
     * the first non-zero code straight back, and returnStringFromErrorCode maps each code to a
     * user message.
     */
    public static final int NUMBER_IN_ATTRIBUTE = 1;
    public static final int XDY_NOT_FORMATTED_PROPERLY = 2;
    public static final int INPUTTED_NUMBER_TOO_BIG = 3;
    public static final int REFERENCED_VARIABLE_NOT_FOUND = 4;
    public static final int REFERENCE_VARIABLE_IN_ATTRIBUTE = 5;
    public static final int DAMAGE_TYPE_WITHOUT_NUMBER = 6;
    public static final int DIFFERENT_NUM_BRACKETS = 7;
    public static final int DIFFERENT_NUM_PARENTHESIS = 8;
    public static final int CONTAINS_PIPES = 9;
    public static final int CONTAINS_NESTED_BRACKETS = 10;
    public static final int TOO_MANY_ATTRIBUTES = 11;
    public static final int CONTAINS_BRACES = 12;
    public static final int CONTAINS_CARET = 13;
    public static final int CLOSED_BRACKET_WITH_NO_OPEN_BRACKET = 14;
    public static final int CLOSED_PAREN_WITH_NO_OPEN_PAREN = 15;
    public static final int MISSING_OPERATOR = 16;
    public static final int NO_DIE_ROLLS = 17;
    /**
     * BUTTON_LF, ITEM_LF and SPELL_LF reuse the values 0 to 2, which are also EVERYTHING_FINE,
     * NUMBER_IN_ATTRIBUTE and XDY_NOT_FORMATTED_PROPERLY, so the two sets of constants can't be
     * told apart by value.
     */
    public static final int BUTTON_LF = 0;
    public static final int ITEM_LF = 1;
    public static final int SPELL_LF = 2;

    /**
     * Set by the four-argument constructor and carried through the Parcel; nothing else in this
     * class reads it.
     */
    private int locationCalledFrom;
    /**
     * Source of the equations, tags, roll damage type and spell scale, read by the constructors,
     * the damage-type replacement and appendTaggedModifiers.
     */
    private ButtonEquation beq;
    /**
     * Only the four-argument constructor sets this, and appendTaggedModifiers uses it right away;
     * every other constructor leaves it null.
     */
    private RollModifiersRepository repo;
    /**
     * Working copies of the equations, rewritten in place by each step of checkValidity.
     * Attack-roll modifiers and keepOnlyDieRolls work on index 0, and other modifiers go to the
     * last index.
     */
    private List<String> equations;
    /**
     * Parallel to postfixEquations. Entry i lists the damage type of each operand of postfix
     * equation i, in operand order, joined with "|", with "None" for untyped operands.
     */
    private List<String> postfixAttributes;
    private List<String> postfixEquations;
    /**
     * Snapshot of each equation taken in checkValidity after damage types are tidied but before
     * stat names are replaced by numbers.
     */
    private List<String> originalEquations;
    /**
     * Stored, exposed and parcelled only; no logic in this class reads it.
     */
    private boolean criticalHit;
    /**
     * Net advantage count: addAdvantage adds one and addDisadvantage takes one away, so one
     * advantage plus one disadvantage cancel to 0.
     */
    private int advantage;
    /**
     * Per-type totals appended by calculateTotal, one map per call. It isn't written to the
     * Parcel, so a rebuilt analyzer starts with it empty.
     */
    private List<Map<String, Integer>> totalsAttributed;
    /**
     * runDice needs this for the roll-limit preference, and appendTaggedModifiers needs it to
     * start OptionalModActivity. It is not parcelled, so it is null in an analyzer rebuilt from a
     * Parcel or built from a ButtonEquation alone.
     */
    private Activity activity;

    /**
     * Binary operators with their precedence; a higher number binds tighter. Only isHigerPrec uses
     * it, to decide how far postfix pops the operator stack.
     */
    private enum Operator {
        ADD(1), SUBTRACT(1), MULTIPLY(2), DIVIDE(2);

        final int precedence;

        Operator(int p) {
            precedence = p;
        }
    }

    /**
     * Maps each one-character operator token to its Operator. postfix uses containsKey to tell
     * operators apart from operands, parentheses and braces.
     */
    private static Map<String, Operator> ops = new HashMap<String, Operator>() {
        {
            put("+", Operator.ADD);
            put("-", Operator.SUBTRACT);
            put("*", Operator.MULTIPLY);
            put("/", Operator.DIVIDE);
        }
    };

    /**
     * Scans equation i once and checks after every character, so an unmatched closer is caught
     * where it occurs and not just by the final counts. Example: ")(" gives
     * CLOSED_PAREN_WITH_NO_OPEN_PAREN at the first character, even though the counts match at the
     * end.
     */
    public int countOpenAndCloseBrackets(int i) {
        String equation = equations.get(i);
        int bracket_count = 0, paren_count = 0, bracket_count_close = 0, paren_count_close = 0;
        for (int j = 0; j < equation.length(); j++) {
            switch (equation.charAt(j)) {
                case '[':
                    bracket_count++;
                    break;
                case ']':
                    bracket_count_close++;
                    break;
                case '(':
                    paren_count++;
                    break;
                case ')':
                    paren_count_close++;
                    break;
            }
            // A closing bracket with no earlier opener fails first; a closing parenthesis is
            // checked next.
            if (bracket_count_close > bracket_count) {
                return CLOSED_BRACKET_WITH_NO_OPEN_BRACKET;
            } else if (paren_count_close > paren_count) {
                return CLOSED_PAREN_WITH_NO_OPEN_PAREN;
            } else if (bracket_count - 2 >= bracket_count_close) {
                return CONTAINS_NESTED_BRACKETS;
            }
        }
        // Reached only when no prefix had more closers than openers, so any mismatch here means
        // unclosed openers. Parentheses are reported before brackets.
        if (paren_count != paren_count_close) {
            return DIFFERENT_NUM_PARENTHESIS;
        } else if (bracket_count != bracket_count_close) {
            return DIFFERENT_NUM_BRACKETS;
        }

        return EVERYTHING_FINE;
    }

    /**
     * "|", "{", "}" and "^" are refused because later steps give them meaning: "|" separates
     * tokens, braces enclose each group of rolled dice, and "^" marks a die that rolled its
     * maximum. Only one kind is reported, checked in the order pipes, braces, caret.
     */
    public int checkForForbiddenCharacters(int i) {
        if (equations.get(i).contains("|")) {
            return CONTAINS_PIPES;
        } else if (equations.get(i).contains("{") || equations.get(i).contains("}")) {
            return CONTAINS_BRACES;
        } else if (equations.get(i).contains("^")) {
            return CONTAINS_CARET;
        }

        return EVERYTHING_FINE;
    }

    /**
     * Reduces equation 0 to its dice terms, or returns NO_DIE_ROLLS and leaves it untouched when
     * there are none. It splits with the same "|" insertion as correctSpacing, keeps each dice
     * token and, from the second kept die on, the token just before it. Example:
     * "1d20+5+2d6[Fire]" splits into 1d20, +, 5, +, 2d6[Fire] and becomes "1d20+2d6[Fire]", with
     * no separators left.
     */
    public int keepOnlyDieRolls() {
        // temp holds the previous character. temp2 grows as separators are inserted, and the loop
        // bound is read again on each pass, so the loop reaches the end of the longer string.
        String temp2 = eraseSpacesIgnoringAttributes(equations.get(0)), temp = temp2.charAt(0) + "";
        for (int i = 1; i < temp2.length(); i++) {
            // A digit followed by anything other than a digit or "[" ends a number, except that
            // the "d" of a roll such as "2d6" stays joined.
            if (temp.matches("[\\^]*[0-9]")
                    && !temp2.substring(i, i + 1).matches("[\\^]*[0-9\\[]")) {
                if (i < temp2.length() - 1 && temp2.substring(i, i + 2).matches("d[0-9]")) {
                    //Don't add a | in between for d4
                } else {
                    temp2 = new StringBuilder(temp2).insert(i, "|").toString();
                }
            } else if (temp.matches("[+\\-\\](*/{]") &&
                    !(temp.equals("-") && (i == 1 || temp2.substring(i - 3, i - 2).matches("[+\\-*/(]")))) {
                temp2 = new StringBuilder(temp2).insert(i, "|").toString();
            }
            if (temp.matches("[)}]") && temp2.charAt(i) != '[') {
                temp2 = new StringBuilder(temp2).insert(i, "|").toString();
            }
            temp = temp2.charAt(i) + "";
        }

        String[] equationSplit = temp2.split("\\|");
        String newEq = new String();
        for (int i = 0; i < equationSplit.length; i++) {
            // A dice term is an optional minus, an optional count, "d", a die size and an optional
            // bracketed type. Plain numbers, operators and parentheses fail this test and are
            // dropped.
            if (equationSplit[i].trim().toLowerCase().matches("-?[0-9]*d[0-9]+(\\[.*\\])?")) {
                if (newEq.length() > 0) {
                    newEq = newEq.concat(equationSplit[i - 1]);
                }

                newEq = newEq.concat(equationSplit[i]);
            }
        }

        if (newEq.length() == 0) {
            return NO_DIE_ROLLS;
        }

        equations.set(0, newEq);

        return EVERYTHING_FINE;
    }

    /**
     * Joins the strings of l with c between each pair, so [a, b, c] with "|" gives "a|b|c". l must
     * not be empty, since l.get(0) is read first.
     */
    private String combineString(List<String> l, String c) {
        String temp = l.get(0);
        for (int i = 1; i < l.size(); i++) {
            temp = temp.concat(c).concat(l.get(i));
        }
        return temp;
    }

    /**
     * Replaces every dice token of the "|"-separated equation i with a brace group of its rolls,
     * so it must run after correctSpacing. Non-dice tokens are left as they are. The first error
     * stops the scan, with earlier tokens already replaced. Example: "2d6[Fire]" rolling 4 and 6
     * becomes "{|4|+|^6|}[Fire]", which postfix reads as two Fire operands added together.
     */
    public int runDice(int i) {
        // Counts above this preference (default 50) are rolled as a single total instead of die by
        // die. activity must be set, because the preferences are reached through it.
        int diceLimit = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getInt("maxNumRolls", 50);

        String[] equationSplit = equations.get(i).split("\\|");
        for (int j = 0; j < equationSplit.length; j++) {
            if (!equationSplit[j].trim().equals("")) {
                // Piece 0 is the term and piece 1 is the type text after "[", which still ends
                // with "]".
                String[] withAttributes = equationSplit[j].split("\\[");
                // A digit inside a type is refused. Stat names inside types were already caught by
                // replaceReferences.
                if (withAttributes.length > 1 && withAttributes[1].matches(".*[0-9].*")) {
                    return NUMBER_IN_ATTRIBUTE;
                } else if (withAttributes[0].trim().toLowerCase().matches("-?[0-9]*d[0-9]*")) {
                    if (!withAttributes[0].trim().toLowerCase().matches("-?[0-9]*d[0-9]+")) {
                        return XDY_NOT_FORMATTED_PROPERLY;
                    }

                    withAttributes[0] = withAttributes[0].toLowerCase();

                    // Splitting on "d" gives the count and the size. "2d6" gives 2 and 6, "d6" has
                    // an empty count read as 1, and "-d6" has a lone "-" read as -1.
                    String[] xDy = withAttributes[0].split("d");

                    int x, y;
                    try {
                        if (xDy[0].trim().equals("")) {
                            x = 1;
                        } else if (xDy[0].trim().equals("-")) {
                            x = -1;
                        } else {
                            x = Integer.parseInt(xDy[0].trim());
                        }
                        y = Integer.parseInt(xDy[1].trim());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        // The patterns already guarantee digits, so a parse failure here means a
                        // count or size too large for an int, as in 99999999999d6.
                        return INPUTTED_NUMBER_TOO_BIG;
                    }

                    String returnVal;
                    if (x >= 0) {
                        // A rough bound: count times three-quarters of the die size, so 4d8 gives
                        // 4 * 6 = 24. Anything above 214748364 is refused, and a negative product
                        // shows the multiplication wrapped past the int range.
                        int max = x * ((y * 3) / 4);
                        if (max > 214748364 || max < 0) {
                            return INPUTTED_NUMBER_TOO_BIG;
                        }

                        returnVal = new String("{");
                        // 0d6 has no dice to roll, so the group holds a single 0 and sums to zero.
                        if (x == 0) {
                            returnVal = returnVal.concat("|" + 0);
                        }
                        // Up to the limit, each die is rolled and listed separately, so each
                        // result stays visible in the equation.
                        if (x <= diceLimit) {
                            int temp;
                            for (int k = 0; k < x; k++) {
                                temp = Dice.rollDX(1, y);
                                // A die showing its maximum gets a "^" prefix. postfix strips
                                // these marks before parsing, so they survive only in the
                                // equations list.
                                if (temp == y) {
                                    // The first result follows "{" directly and later ones are
                                    // joined by "|+|", so 3d6 rolling 4, 6 and 2 gives
                                    // "{|4|+|^6|+|2|".
                                    if (returnVal.charAt(returnVal.length() - 1) == '{') {
                                        returnVal = returnVal.concat("|^" + temp);
                                    } else {
                                        returnVal = returnVal.concat("|+|^" + temp);
                                    }
                                } else if (returnVal.charAt(returnVal.length() - 1) == '{') {
                                    returnVal = returnVal.concat("|" + temp);
                                } else {
                                    returnVal = returnVal.concat("|+|" + temp);
                                }
                            }
                        } else {
                            // Over the limit, only the single result of Dice.rollDX(x, y) is
                            // stored, so the group holds one number and no maximum marks.
                            returnVal = returnVal.concat("|" + Dice.rollDX(x, y));
                        }
                    } else {
                        // For a negative count such as -2d6, the bound is checked on the positive
                        // count and each die is then subtracted. Rolls of 3 and 6 give
                        // "{|-3|-|^6|", which evaluates to -9.
                        int max = -1 * x;
                        max = ((y * 3) / 4) * max;
                        if (max > 214748364 || max < 0) {
                            return INPUTTED_NUMBER_TOO_BIG;
                        }
                        x = -1 * x;

                        returnVal = new String("{");
                        if (x == 0) {
                            returnVal = returnVal.concat("|" + 0);
                        }
                        if (x <= diceLimit) {
                            int temp;
                            for (int k = 0; k < x; k++) {
                                temp = Dice.rollDX(1, y);
                                if (temp == y) {
                                    if (returnVal.charAt(returnVal.length() - 1) == '{') {
                                        returnVal = returnVal.concat("|-^" + temp);
                                    } else {
                                        returnVal = returnVal.concat("|-|^" + temp);
                                    }
                                } else if (returnVal.charAt(returnVal.length() - 1) == '{') {
                                    returnVal = returnVal.concat("|-" + temp);
                                } else {
                                    returnVal = returnVal.concat("|-|" + temp);
                                }
                            }
                        } else {
                            // Over the limit, the whole negative roll is the single value from
                            // Dice.rollDXNegative.
                            returnVal = returnVal.concat("|" + Dice.rollDXNegative(x, y));
                        }

                    }
                    // The group is closed and the type text, still ending with "]", is put back
                    // after "}", so a type on a roll applies to every die inside the braces.
                    returnVal = returnVal.concat("|}");
                    if (withAttributes.length > 1) {
                        returnVal = returnVal.concat("[" + withAttributes[1]);
                    }
                    // Replaces the token's first occurrence in the equation. Its brackets are
                    // escaped because replaceFirst reads the token as a regular expression. The
                    // split array was built beforehand, so the numbers just inserted are never
                    // scanned again.
                    equations.set(i, equations.get(i).replaceFirst(equationSplit[j].trim().replace("[", "\\[").replace("]", "\\]"), returnVal));
                }
            }
        }
        return EVERYTHING_FINE;
    }

    /**
     * Works like runDice, except that every die is always rolled singly and no preference is read,
     * so activity is not needed.
     */
    private int runDiceFakeEfficient(int i) {

        String[] equationSplit = equations.get(i).split("\\|");
        for (int j = 0; j < equationSplit.length; j++) {
            if (!equationSplit[j].trim().equals("")) {
                String[] withAttributes = equationSplit[j].split("\\[");
                if (withAttributes.length > 1 && withAttributes[1].matches(".*[0-9].*")) {
                    return NUMBER_IN_ATTRIBUTE;
                } else if (withAttributes[0].trim().toLowerCase().matches("-?[0-9]*d[0-9]*")) {
                    if (!withAttributes[0].trim().toLowerCase().matches("-?[0-9]*d[0-9]+")) {
                        return XDY_NOT_FORMATTED_PROPERLY;
                    }

                    withAttributes[0] = withAttributes[0].toLowerCase();

                    String[] xDy = withAttributes[0].split("d");

                    int x, y;
                    try {
                        if (xDy[0].trim().equals("")) {
                            x = 1;
                        } else if (xDy[0].trim().equals("-")) {
                            x = -1;
                        } else {
                            x = Integer.parseInt(xDy[0].trim());
                        }
                        y = Integer.parseInt(xDy[1].trim());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return INPUTTED_NUMBER_TOO_BIG;
                    }

                    String returnVal;
                    if (x >= 0) {
                        int max = x * ((y * 3) / 4);
                        if (max > 214748364 || max < 0) {
                            return INPUTTED_NUMBER_TOO_BIG;
                        }

                        // The caps of 10 on count and die size come after the size check, so
                        // INPUTTED_NUMBER_TOO_BIG is still judged on the numbers as written, while
                        // 1000d1000 rolls as ten d10s.
                        if (x > 10) {
                            x = 10;
                        }
                        if (y > 10) {
                            y = 10;
                        }

                        returnVal = new String("{");
                        if (x == 0) {
                            returnVal = returnVal.concat("|" + 0);
                        }
                        for (int k = 0; k < x; k++) {
                            int temp = Dice.rollDX(1, y);
                            if (temp == y) {
                                if (returnVal.charAt(returnVal.length() - 1) == '{') {
                                    returnVal = returnVal.concat("|^" + temp);
                                } else {
                                    returnVal = returnVal.concat("|+|^" + temp);
                                }
                            } else if (returnVal.charAt(returnVal.length() - 1) == '{') {
                                returnVal = returnVal.concat("|" + temp);
                            } else {
                                returnVal = returnVal.concat("|+|" + temp);
                            }
                        }
                    } else {
                        int max = -1 * x;
                        max = ((y * 3) / 4) * max;
                        if (max > 214748364 || max < 0) {
                            return INPUTTED_NUMBER_TOO_BIG;
                        }
                        x = -1 * x;

                        if (x > 10) {
                            x = 10;
                        }
                        if (y > 10) {
                            y = 10;
                        }

                        returnVal = new String("{");
                        if (x == 0) {
                            returnVal = returnVal.concat("|" + 0);
                        }
                        for (int k = 0; k < x; k++) {
                            int temp = Dice.rollDX(1, y);
                            if (temp == y) {
                                if (returnVal.charAt(returnVal.length() - 1) == '{') {
                                    returnVal = returnVal.concat("|-^" + temp);
                                } else {
                                    returnVal = returnVal.concat("|-|^" + temp);
                                }
                            } else if (returnVal.charAt(returnVal.length() - 1) == '{') {
                                returnVal = returnVal.concat("|-" + temp);
                            } else {
                                returnVal = returnVal.concat("|-|" + temp);
                            }
                        }

                    }
                    returnVal = returnVal.concat("|}");
                    if (withAttributes.length > 1) {
                        returnVal = returnVal.concat("[" + withAttributes[1]);
                    }
                    equations.set(i, equations.get(i).replaceFirst(equationSplit[j].trim().replace("[", "\\[").replace("]", "\\]"), returnVal));
                }
            }
        }
        return EVERYTHING_FINE;
    }

    /**
     * Replaces each stat name in equation i with the current player's value and keeps any type
     * written after it. Names are matched lower-cased with spaces removed, so "Str Mod" is looked
     * up as "strmod". Example: with a stat value of 3, "STR[Fire]+1d6" becomes "3[Fire]+1d6".
     * Numbers and dice are left alone, and the first unknown name ends the scan.
     */
    public int replaceReferences(int i) {
        // Splitting on operators and parentheses isolates each term with its type, whatever
        // surrounds it.
        String[] equationSplit = equations.get(i).replace("^", "").split("[(+\\-*/)]");
        for (int j = 0; j < equationSplit.length; j++) {
            if (!equationSplit[j].trim().equals("")) {
                String[] withAttribute = equationSplit[j].split("\\[");
                if (withAttribute.length > 1) {
                    // A type that, flattened the same way, equals a stat name is refused with
                    // REFERENCE_VARIABLE_IN_ATTRIBUTE.
                    String searchFor = withAttribute[1].replace("]", "").replace(" ", "")
                            .toLowerCase();
                    for (String varName : MainActivity.getCurrentPlayer().getStatNames()) {
                        if (searchFor.equals(varName))
                            return REFERENCE_VARIABLE_IN_ATTRIBUTE;
                    }
                }
                // A piece that is only a type, such as "[Fire]" left after ")", has an empty term
                // and is skipped.
                if (withAttribute.length <= 1 || !withAttribute[0].trim().equals("")) {
                    // Text after the closing "]" means two operands sit side by side, as in
                    // "str[Fire]dex", so MISSING_OPERATOR is returned.
                    if (withAttribute.length > 1 && withAttribute[1].trim().split("\\]").length > 1) {
                        return MISSING_OPERATOR;
                    } else if (withAttribute[0].trim().matches("[0-9]+")
                            || withAttribute[0].trim().matches("[0-9]*d[0-9]+")) {
                        // plain numbers and dice rolls need no replacement
                    } else if (MainActivity.getCurrentPlayer().compareVarNames(withAttribute[0].replace(" ", "")
                            .toLowerCase())) {
                        // The type is carried over onto the number; withAttribute[1] still ends
                        // with "]".
                        if (withAttribute.length > 1) {
                            equations.set(
                                    i,
                                    equations.get(i).replaceFirst(
                                            equationSplit[j].replace("[", "\\[").replace("]", "\\]"),
                                            Integer.toString(MainActivity.getCurrentPlayer()
                                                    .getStat(
                                                            withAttribute[0].replace(" ", "").toLowerCase()))
                                                    + "[" + withAttribute[1]));
                        } else {
                            equations.set(
                                    i,
                                    equations.get(i).replaceFirst(
                                            equationSplit[j].replace("[", "\\[").replace("]", "\\]"),
                                            Integer.toString(MainActivity.getCurrentPlayer()
                                                    .getStat(
                                                            withAttribute[0].replace(" ", "").toLowerCase()))));
                        }
                    } else if (withAttribute[0].replace(" ", "").toLowerCase().equals("finessemod")) {
                        // finessemod and finesseval are tried only after the stat names, and take
                        // their values from getFinesseMod and getFinesseVal.
                        if (withAttribute.length > 1) {
                            equations.set(
                                    i,
                                    equations.get(i).replaceFirst(
                                            equationSplit[j].replace("[", "\\[").replace("]", "\\]"),
                                            Integer.toString(MainActivity.getCurrentPlayer().getFinesseMod())
                                                    + "[" + withAttribute[1]));
                        } else {
                            equations.set(
                                    i,
                                    equations.get(i).replaceFirst(
                                            equationSplit[j].replace("[", "\\[").replace("]", "\\]"),
                                            Integer.toString(MainActivity.getCurrentPlayer().getFinesseMod())));
                        }
                     } else if (withAttribute[0].replace(" ", "").toLowerCase().equals("finesseval")) {
                        if (withAttribute.length > 1) {
                            equations.set(
                                    i,
                                    equations.get(i).replaceFirst(
                                            equationSplit[j].replace("[", "\\[").replace("]", "\\]"),
                                            Integer.toString(MainActivity.getCurrentPlayer().getFinesseVal())
                                                    + "[" + withAttribute[1]));
                        } else {
                            equations.set(
                                    i,
                                    equations.get(i).replaceFirst(
                                            equationSplit[j].replace("[", "\\[").replace("]", "\\]"),
                                            Integer.toString(MainActivity.getCurrentPlayer().getFinesseVal())));
                        }
                    } else {
                        // Any other letters stop the scan here, and substitutions already made in
                        // the equation are kept.
                        return REFERENCED_VARIABLE_NOT_FOUND;
                    }
                }
            }
        }

        return EVERYTHING_FINE;
    }

    /**
     * Sets any "[rdt]" or "[rolldamagetype]" type in equation i to the button's roll damage type;
     * checkValidity uses the static two-argument version instead.
     */
    private int replaceRolldamagetype(int i) {
        String[] equationSplit = equations.get(i).replace("^", "").split("[(+\\-*/)]");
        for (int j = 0; j < equationSplit.length; j++) {
            if (!equationSplit[j].trim().equals("")) {
                String[] withAttributes = equationSplit[j].split("\\[");
                if (withAttributes.length <= 1)
                    continue;

                withAttributes[1] = withAttributes[1].replace("]", "");

                if (withAttributes[1].replace(" ", "").toLowerCase().equals("rdt") || withAttributes[1].replace(" ", "").toLowerCase().equals("rolldamagetype")) {
                    // replaceAll rewrites every copy of the same bracketed text, spelt exactly as
                    // found, in one pass.
                    equations.set(i, equations.get(i).replaceAll("\\[" + withAttributes[1] + "\\]", "[" + beq.getRolldamagetype() + "]"));
                }
            }
        }
        return EVERYTHING_FINE;
    }

    /**
     * Refuses a type with nothing before it, and rewrites each type with the first letter of every
     * word upper-cased and the rest unchanged. "[fire damage]" becomes "[Fire Damage]" and
     * "[fIRE]" becomes "[FIRE]".
     */
    public int searchForErroneousDamageTypesAndFixCapitalization(int i) {
        // ")" is not a split point, so a type after a group, as in "(1+2)[fire]", stays in the
        // piece ")[fire]". Its term ")" is non-empty, so it passes the check.
        String[] equationSplit = equations.get(i).split("[(+\\-*/]");
        for (int j = 0; j < equationSplit.length; j++) {
            if (!equationSplit[j].trim().equals("")) {
                String[] withAttributes = equationSplit[j].split("\\[");
                if (withAttributes.length > 1) {
                    if (withAttributes[0].trim().equals("")) { // If you have a
                        // damage type but
                        // nothing to apply
                        // it to...
                        return DAMAGE_TYPE_WITHOUT_NUMBER;
                    }

                    // The type text still ends with "]" and may carry a ")" after it. Both stay on
                    // the last word, and upper-casing its first letter leaves them unchanged.
                    String[] damgtpe = withAttributes[1].split("\\s");

                    String newdamgtpe = new String();
                    for (int k = 0; k < damgtpe.length; k++) {
                        // A leading space or two spaces in a row leave an empty word, which is
                        // dropped.
                        if (damgtpe[k].isEmpty()) {
                            continue;
                        }
                        damgtpe[k] = damgtpe[k].substring(0, 1).toUpperCase() + damgtpe[k].substring(1);

                        newdamgtpe = newdamgtpe.concat(damgtpe[k] + " ");
                    }
                    newdamgtpe = newdamgtpe.trim();
                    // "]" and ")" are escaped in the pattern because replaceAll reads it as a
                    // regular expression. In the replacement, "\\[" gives a literal "[" and "\\)"
                    // a literal ")". All copies of the same type are rewritten together.
                    equations.set(i, equations.get(i).replaceAll("\\[" + withAttributes[1].replaceAll("\\]", "\\\\]").replaceAll("\\)", "\\\\)"),
                            "\\[" + newdamgtpe.replaceAll("\\)", "\\\\)")));
                }
            }
        }

        return EVERYTHING_FINE;
    }

    /**
     * Builds a display form of equation i without changing it. Spaces go around operators, after
     * ")" or "}", between a lower-case letter or digit and a following capital, and before every
     * "[". Example: "1d6[Fire]+2" gives "1d6 [Fire] + 2".
     */
    public String makeSpacingPrintable(int i) {
        String original = eraseSpacesIgnoringAttributes(equations.get(i)), temp = original.charAt(0) + "";
        for (int j = 1; j < original.length(); j++) {

            if (temp.matches("[\\^]*[A-Za-z0-9]")
                    && !original.substring(j, j + 1).matches("[\\^]*[A-Za-z0-9\\[\\]]")) {
                original = new StringBuilder(original).insert(j, " ").toString();
            }

            // Splits run-together words such as "strMod" into "str Mod"; this happens inside
            // brackets too.
            if (temp.matches("[a-z0-9]") && original.substring(j, j + 1).matches("[A-Z]")) {
                original = new StringBuilder(original).insert(j, " ").toString();
            } else if (temp.matches("[+\\-\\](*/{]") &&
                    !(temp.equals("-") && (j == 1 || original.substring(j - 3, j - 2).matches("[+\\-*/(]")))) {
                original = new StringBuilder(original).insert(j, " ").toString();
            }

            if (temp.matches("[)}]") && original.charAt(j) != '[') {
                original = new StringBuilder(original).insert(j, " ").toString();
            }

            temp = original.charAt(j) + "";

        }
        return original.replaceAll("\\[", " [");
    }

    /**
     * Rewrites equation i into the token form every later step expects. Spaces outside brackets
     * are removed, and a "|" goes after each number, operator, "(", ")" or "]", so "2(1d6+3)"
     * becomes "2|(|1d6|+|3|)". Letters are never separated, so stat names must already be numbers,
     * which is why replaceReferences runs first.
     */
    public void correctSpacing(int i) {
        String original = eraseSpacesIgnoringAttributes(equations.get(i)), temp = original.charAt(0) + "";
        for (int j = 1; j < original.length(); j++) {
            // temp is the character before position j. A digit followed by something other than a
            // digit or "[" ends the number, so a type stays joined to its term.
            if (temp.matches("[\\^]*[0-9]") && !original.substring(j, j + 1).matches("[\\^]*[0-9\\[]")) {
                // "2d6" stays one token: a "d" after a digit gets no separator when a digit
                // follows it.
                if (j < original.length() - 1 && original.substring(j, j + 2).matches("d[0-9]")) {
                    //Don't add a | in between for d4
                } else {
                    original = new StringBuilder(original).insert(j, "|").toString();
                }
            } else if (temp.matches("[+\\-\\](*/{]") &&
                    !(temp.equals("-") && (j == 1 || original.substring(j - 3, j - 2).matches("[+\\-*/(]")))) {
                // A "-" at the start, or right after another operator or "(", is unary and stays
                // attached to its number. Two characters back from the "-" is that operator or
                // "(", because the "|" inserted after it sits between them.
                original = new StringBuilder(original).insert(j, "|").toString();
            }

            // After ")" or "}", a separator is added unless a type follows, so "(1+2)[Fire]" keeps
            // ")[Fire]" as one token for postfix.
            if (temp.matches("[)}]") && original.charAt(j) != '[') {
                original = new StringBuilder(original).insert(j, "|").toString();
            }

            temp = original.charAt(j) + "";
        }

        equations.set(i, original);
    }

    /**
     * Inserts the "*" that juxtaposition implies, working on the "|" tokens from correctSpacing.
     * It applies to a number or roll, typed or not, before "(", and to a ")" before "(" or before
     * a number or roll. Example: "2|(|1d6|)" becomes "2|*|(|1d6|)". String.replace changes every
     * copy of that token pair, not only the one found.
     */
    public void correctAsterisks(int i) {
        String[] sa = equations.get(i).split("\\|");
        for (int j = 0; j < sa.length - 1; j++) {
            if (sa[j].matches("[[0-9]*d]*[0-9]+[\\[([^]]+)\\]]*")) {
                if (sa[j + 1].matches("\\(")) {
                    equations.set(i, equations.get(i).replace(sa[j] + "|" + sa[j + 1], sa[j] + "|*|" + sa[j + 1]));
                }
            }
            if (sa[j].matches("\\)[\\[([^]]+)\\]]*")) {
                if (sa[j + 1].matches("\\(") || sa[j + 1].matches("[[0-9]*d]*[0-9]+[\\[([^]]+)\\]]*")) {
                    equations.set(i, equations.get(i).replace(sa[j] + "|" + sa[j + 1], sa[j] + "|*|" + sa[j + 1]));
                }
            }
        }
    }

    /*
     * Returns true if prev is an operator whose precedence is at least the
     * precedence of token
     */
    private static boolean isHigerPrec(String token, String prev) {
        // ADD and SUBTRACT share precedence 1, MULTIPLY and DIVIDE share 2, and the stack is
        // popped on >=, so equal precedences apply left to right: "5-2+1" becomes "5 2 - 1 +" and
        // "5+2-1" becomes "5 2 + 1 -". "(" and "{" are not in ops, so they stop the popping.
        return (ops.containsKey(prev) && ops.get(prev).precedence >= ops.get(token).precedence);
    }

    /**
     * Converts the "|" tokens of one rolled equation into a space-separated postfix string by the
     * shunting-yard method, recording each operand's damage type in the same order, and appends
     * both to the two fields. A type written on ")" or "}" goes to every operand since the
     * matching opener, so "{|4|+|2|}[Fire]|+|3" yields "4 2 + 3 + " with types "Fire|Fire|None|".
     * On TOO_MANY_ATTRIBUTES nothing is appended.
     */
    public int postfix(String original) {
        // Maximum-roll marks from runDice are dropped, so "^6" parses as 6.
        original = original.replace("^", "");
        StringBuilder sb = new StringBuilder();
        List<String> attributes = new ArrayList<String>();
        Deque<String> stack = new LinkedList<String>();
        // The term count of each enclosing group, kept while an inner "(" or "{" is open.
        Deque<Integer> outerTermCounts = new LinkedList<Integer>();
        String[] tokens = original.split("\\|");
        int numOfTerms = 0, numOfTermsSinceLastOpenEnc = 0;
        // A single flag, not a stack: any opener sets it and only a typed closer clears it, after
        // which an enclosing typed closer is handled as untyped. In "((1+2)[Fire]+3)[Cold]" the
        // operands get Fire, Fire and None, and "[Cold]" is not applied.
        boolean insideOpenEnc = false;
        for (String token : tokens) {
            // Standard shunting-yard step: stacked operators of equal or higher precedence are
            // output before the new one is pushed.
            if (ops.containsKey(token)) {
                while (!stack.isEmpty() && isHigerPrec(token, stack.peek()))
                    sb.append(stack.pop()).append(' ');
                stack.push(token);
            } else if (token.equals("(")) { // else if token is open
                // parenthesis
                stack.push(token);
                insideOpenEnc = true;
                // The count restarts at every opening, so a closing type covers only the terms
                // after the most recent "(" or "{". A group closed without a type hands its terms
                // back to the enclosing count.
                outerTermCounts.push(numOfTermsSinceLastOpenEnc);
                numOfTermsSinceLastOpenEnc = 0;
            } else if (token.equals(")") || token.matches("\\)[\\[([^]]+)\\]]*")) { // else if token
                // is closed
                // parenthesis
                String[] withAttrbuteTest = token.split("\\[");

                // For no type, an empty "[]", or no open group on record, the code pops to the
                // opener and leaves the operands' own types as they are.
                if (withAttrbuteTest.length <= 1
                        || withAttrbuteTest[1].replace("]", "").equals("")
                        || !insideOpenEnc) { // else use the closing attribute
                                             // name for all terms since open
                    while (!stack.peek().equals("("))
                        sb.append(stack.pop()).append(' ');
                    numOfTermsSinceLastOpenEnc += outerTermCounts.pop();
                } else {
                    outerTermCounts.pop();
                    withAttrbuteTest[1] = withAttrbuteTest[1].replace("]", "");
                    while (!stack.peek().equals("("))
                        sb.append(stack.pop()).append(' ');
                    for (int i = 0; i < numOfTermsSinceLastOpenEnc; i++) { // iterates
                                                                           // through
                                                                           // the
                                                                           // num
                                                                           // of
                                                                           // terms
                                                                           // seen
                                                                           // since
                                                                           // last
                                                                           // open
                                                                           // parenthesis
                        if (attributes.size() - 1 - i >= 0
                                && attributes.get(attributes.size() - 1 - i).equals("None")) {
                            // Each of the group's last operands gets the closing type. An untyped
                            // one is removed and the type appended. A typed one keeps its type and
                            // the closing type is still added, which makes the list longer than
                            // the operand count.
                            attributes.remove(attributes.size() - 1 - i);
                            attributes.add(withAttrbuteTest[1]);
                        } else {
                            attributes.add(withAttrbuteTest[1]);
                        }
                    }
                    insideOpenEnc = false;
                    numOfTermsSinceLastOpenEnc = 0;
                }
                stack.pop();
            } else if (token.equals("{")) {
                stack.push(token);
                insideOpenEnc = true;
                outerTermCounts.push(numOfTermsSinceLastOpenEnc);
                numOfTermsSinceLastOpenEnc = 0;
            } else if (token.matches("\\}[\\[([^]]+)\\]]*")) { // else if token
                // is closed
                // brace
                String[] withAttrbuteTest = token.split("\\[");

                // Same handling as for ")", with "{" as the opener; runDice produces one such
                // group per roll.
                if (withAttrbuteTest.length <= 1
                        || withAttrbuteTest[1].replace("]", "").equals("")
                        || !insideOpenEnc) { // else use the closing attribute
                                             // name for all terms since open
                    while (!stack.peek().equals("{"))
                        sb.append(stack.pop()).append(' ');
                    numOfTermsSinceLastOpenEnc += outerTermCounts.pop();
                } else {
                    outerTermCounts.pop();
                    withAttrbuteTest[1] = withAttrbuteTest[1].replace("]", "");
                    while (!stack.peek().equals("{"))
                        sb.append(stack.pop()).append(' ');
                    for (int i = 0; i < numOfTermsSinceLastOpenEnc; i++) { // iterates
                                                                           // through
                                                                           // the
                                                                           // num
                                                                           // of
                                                                           // terms
                                                                           // seen
                                                                           // since
                                                                           // last
                                                                           // open
                                                                           // brace
                        if (attributes.size() - 1 - i >= 0
                                && attributes.get(attributes.size() - 1 - i).equals("None")) {
                            attributes.remove(attributes.size() - 1 - i);
                            attributes.add(withAttrbuteTest[1]);
                        } else {
                            attributes.add(withAttrbuteTest[1]);
                        }
                    }
                    insideOpenEnc = false;
                    numOfTermsSinceLastOpenEnc = 0;
                }
                stack.pop();
            } else {
                // An operand counts toward the group only while the flag is set, so operands after
                // a typed closer don't join an enclosing group's count.
                if (insideOpenEnc) {
                    numOfTermsSinceLastOpenEnc++;
                }
                numOfTerms++;
                // The operand's own type, if any, is split off. Only the term goes to the output,
                // and the type, or "None", goes to the parallel list.
                String[] withAttrbuteTest = token.split("\\[");
                if (withAttrbuteTest.length <= 1
                        || withAttrbuteTest[1].replace("]", "").equals("")) {
                    attributes.add("None");
                } else {
                    withAttrbuteTest[1] = withAttrbuteTest[1].replace("]", "");
                    attributes.add(withAttrbuteTest[1]);
                }
                sb.append(withAttrbuteTest[0]).append(' ');
            }
        }

        // Each operand adds one type, so the sizes differ only when a group type landed on
        // operands that already had one. "(1+2[Cold])[Fire]" gives None, Cold, Fire, Fire for two
        // operands.
        if (attributes.size() != numOfTerms) {
            return TOO_MANY_ATTRIBUTES;
        }

        // Operators still stacked at the end are output last, such as the final "+" in "4 2 + 3 +
        // ".
        while (!stack.isEmpty())
            sb.append(stack.pop()).append(' ');

        // The types are joined with a trailing "|", which trim leaves in place; splitting on "|"
        // later drops the empty string after it.
        String temp = new String();
        for (String s : attributes) {
            temp = temp.concat(s + "|");
        }
        temp = temp.trim();

        postfixAttributes.add(temp);
        postfixEquations.add(sb.toString());

        return EVERYTHING_FINE;
    }

    private int evaluatePostfixEquation(int i) {
        Stack<Integer> repeat = new Stack<Integer>();
        String[] tokens = postfixEquations.get(i).split(" ");
        for (String s : tokens) {
            int temp;
            try {
                temp = Integer.valueOf(s);
                repeat.push(temp);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return -1;
            }

            Integer a = repeat.pop();
            Integer b = repeat.pop();
            switch (s) {
                case "+":
                    repeat.push(b + a);
                    break;
                case "-":
                    repeat.push(b - a);
                    break;
                case "*":
                    repeat.push(b * a);
                    break;
                case "/":
                    repeat.push(b / a);
                    break;
            }
        }
        return repeat.pop();
    }

    /**
     * Evaluates a space-separated postfix string as integers. Numbers are pushed, and an operator
     * pops the right operand, then the left, and pushes the result. "4 2 + 3 +" gives 9. "/"
     * truncates toward zero, so 7/2 is 3, and a zero divisor throws ArithmeticException.
     */
    private int evaluatePostfixEquation(String s1) {
        Stack<Integer> repeat = new Stack<Integer>();
        String[] tokens = s1.split(" ");
        for (String s : tokens) {
            int temp;
            try {
                temp = Integer.valueOf(s);
                repeat.push(temp);
            } catch (NumberFormatException e) {
                // An operator with fewer than two values on the stack is skipped.
                if (repeat.size() > 1) {
                    Integer a = repeat.pop();
                    Integer b = repeat.pop();
                    switch (s) {
                        case "+":
                            repeat.push(b + a);
                            break;
                        case "-":
                            repeat.push(b - a);
                            break;
                        case "*":
                            repeat.push(b * a);
                            break;
                        case "/":
                            repeat.push(b / a);
                            break;
                    }
                }
            }
        }
        return repeat.pop();
    }

    /**
     * Evaluates postfix s1 with a separate value stack for each damage type in s2, whose entries
     * match s1's numbers in order. "+" and "-" combine the right operand with the top value of its
     * own type, or with 0 if that type has none, so different types are never added together. "4 2
     * + 3 +" with "Fire|Fire|None|" gives Fire 6 and None 3. The result maps each type to the top
     * of its stack.
     */
    private Map<String, Integer> evaluatePostfixEquationForAttributes(String s1, String s2) {
        Map<String, Stack<Integer>> attributes = new HashMap<String, Stack<Integer>>();
        Stack<String> repeat_Att = new Stack<String>();
        String[] tokens = s1.split(" ");
        String[] attributeList = s2.split("\\|");
        for (String s : attributeList) {
            if (!attributes.containsKey(s)) {
                attributes.put(s, new Stack<Integer>());
            }
        }

        Integer a;
        int temp;
        String tempAtt = new String();
        // counter walks the type list in step with the numbers, relying on postfix having written
        // operands and types in the same order.
        int counter = -1;
        for (String s : tokens) {
            try {
                temp = Integer.valueOf(s);
                counter++;
                attributes.get(attributeList[counter]).push(temp);
                repeat_Att.push(attributeList[counter]);
                continue;
            } catch (NumberFormatException e) {

                // repeat_Att records the type of each value in push order, so an operator can find
                // the type of its right operand.
                if (repeat_Att.size() > 1) {
                    tempAtt = repeat_Att.pop();
                    a = attributes.get(tempAtt).pop();

                    Integer b;
                    String prevAtt;
                    switch (s) {
                        case "+":
                            if (attributes.get(tempAtt).size() > 0) {
                                b = attributes.get(tempAtt).pop();
                            } else {
                                b = 0;
                            }
                            attributes.get(tempAtt).push(b + a);
                            repeat_Att.push(tempAtt);
                            break;
                        case "-":
                            if (attributes.get(tempAtt).size() > 0) {
                                b = attributes.get(tempAtt).pop();
                            } else {
                                // With no earlier value of this type, "-" yields the negation: "3
                                // 2 -" with types "None|Fire|" leaves None 3 and Fire -2.
                                b = 0;
                            }
                            attributes.get(tempAtt).push(b - a);
                            repeat_Att.push(tempAtt);
                            break;
                        case "*":
                            // Multiplication and division take the left operand from its own type
                            // and give the result to that type. If the left operand is untyped,
                            // the right operand's type gets the result instead: "2*1d6[Fire]"
                            // rolling 4 gives Fire 8.
                            prevAtt = repeat_Att.pop();
                            b = attributes.get(prevAtt).pop();
                            if (!prevAtt.equals("None")) {
                                attributes.get(prevAtt).push(b * a);
                                repeat_Att.push(prevAtt);
                            } else {
                                attributes.get(tempAtt).push(b * a);
                                repeat_Att.push(tempAtt);
                            }

                            break;
                        case "/":
                            prevAtt = repeat_Att.pop();
                            b = attributes.get(prevAtt).pop();
                            if (!prevAtt.equals("None")) {
                                attributes.get(prevAtt).push(b / a);
                                repeat_Att.push(prevAtt);
                            } else {
                                attributes.get(tempAtt).push(b / a);
                                repeat_Att.push(tempAtt);
                            }

                            break;
                    }
                    continue;
                }
            }
        }

        Map<String, Integer> finalTotal = new HashMap<String, Integer>();

        // Types whose stack ended empty, such as None after its value moved into a product, are
        // left out of the map.
        for (String att : attributes.keySet()) {
            if (!attributes.get(att).empty()) {
                Integer value = attributes.get(att).pop();
                finalTotal.put(att, value);
            }
        }

        return finalTotal;

    }

    /**
     * Deletes spaces outside "[...]" and keeps those inside, so "1 d6 [fire damage]" becomes
     * "1d6[fire damage]". i steps back after each deletion because the next character has shifted
     * into position i.
     */
    private String eraseSpacesIgnoringAttributes(String original) {
        boolean ignore = false;
        for (int i = 0; i < original.length(); i++) {
            if (ignore == false && original.charAt(i) == ' ') {
                original = new StringBuilder(original).deleteCharAt(i).toString();
                i--;
            } else if (original.charAt(i) == '[') {
                ignore = true;
            } else if (original.charAt(i) == ']') {
                ignore = false;
            }
        }
        return original;
    }

    /**
     * Runs each equation through steps in an order each one relies on, and returns the first
     * error. Types are tidied before "[rdt]" is replaced, which still matches because that pattern
     * ignores case. correctSpacing needs numbers in place of names. correctAsterisks, runDice and
     * postfix need the "|" tokens, and postfix needs the dice already rolled. On an error, earlier
     * equations keep their postfix entries and later ones are untouched.
     */
    public int checkValidity() {
        for (int i = 0; i < equations.size(); i++) {
            int returnVal = countOpenAndCloseBrackets(i);
            if (returnVal != EVERYTHING_FINE) {
                return returnVal;
            }

            returnVal = checkForForbiddenCharacters(i);
            if (returnVal != EVERYTHING_FINE) {
                return returnVal;
            }

            returnVal = searchForErroneousDamageTypesAndFixCapitalization(i);
            if (returnVal != EVERYTHING_FINE) {
                return returnVal;
            }

            // The static version is used so that a blank roll damage type removes the bracket and
            // leaves the term untyped.
            equations.set(i, replaceRolldamagetype(equations.get(i), beq.getRolldamagetype()));

            originalEquations.add(equations.get(i));

            returnVal = replaceReferences(i);
            if (returnVal != EVERYTHING_FINE) {
                return returnVal;
            }

            correctSpacing(i);
            correctAsterisks(i);

            returnVal = runDice(i);
            if (returnVal != EVERYTHING_FINE) {
                return returnVal;
            }

            returnVal = postfix(equations.get(i));
            if (returnVal != EVERYTHING_FINE) {
                return returnVal;
            }

        }

        return EVERYTHING_FINE;
    }

    /**
     * Same steps as checkValidity, but rolls through runDiceFakeEfficient, so dice are capped at
     * ten rolls of at most a d10 and no roll-limit preference is read.
     */
    public int checkValidityFakeEfficient() {
        for (int i = 0; i < equations.size(); i++) {
            int returnVal = countOpenAndCloseBrackets(i);
            if (returnVal != EVERYTHING_FINE) {
                return returnVal;
            }

            returnVal = checkForForbiddenCharacters(i);
            if (returnVal != EVERYTHING_FINE) {
                return returnVal;
            }

            returnVal = searchForErroneousDamageTypesAndFixCapitalization(i);
            if (returnVal != EVERYTHING_FINE) {
                return returnVal;
            }

            equations.set(i, replaceRolldamagetype(equations.get(i), beq.getRolldamagetype()));

            originalEquations.add(equations.get(i));

            returnVal = replaceReferences(i);
            if (returnVal != EVERYTHING_FINE) {
                return returnVal;
            }

            correctSpacing(i);
            correctAsterisks(i);

            returnVal = runDiceFakeEfficient(i);
            if (returnVal != EVERYTHING_FINE) {
                return returnVal;
            }

            returnVal = postfix(equations.get(i));
            if (returnVal != EVERYTHING_FINE) {
                return returnVal;
            }

        }

        return EVERYTHING_FINE;
    }

    /**
     * One integer total per postfix equation, ignoring damage types; call it after checkValidity
     * has filled postfixEquations.
     */
    public List<Integer> runTotal() {
        List<Integer> ret = new ArrayList<Integer>();
        for (String s : postfixEquations) {
            ret.add(evaluatePostfixEquation(s));
        }
        return ret;
    }

    /**
     * One type-to-total map per equation, pairing postfixEquations and postfixAttributes by index.
     */
    public List<Map<String, Integer>> runTotalAttributes() {
        List<Map<String, Integer>> ret = new ArrayList<Map<String, Integer>>();
        for (int i = 0; i < postfixEquations.size(); i++) {
            ret.add(evaluatePostfixEquationForAttributes(postfixEquations.get(i),
                    postfixAttributes.get(i)));
        }
        return ret;
    }

    /**
     * Evaluates equation i by type and appends the map to totalsAttributed, so calling it twice
     * for the same i adds two entries.
     */
    public void calculateTotal(int i) {
        totalsAttributed.add(evaluatePostfixEquationForAttributes(postfixEquations.get(i),
                postfixAttributes.get(i)));
    }

    /**
     * Replaces a type written as "rdt" or "roll damage type", in any case and with spaces where
     * the patterns allow them, by rolldamagetype. When rolldamagetype is empty, the whole bracket
     * is removed instead, so "1d6[rdt]" becomes "1d6" and the term counts as untyped.
     */
    public static String replaceRolldamagetype(String original, String rolldamagetype) {
        if (rolldamagetype.compareTo("") != 0) {
            original = original.replaceAll("\\[[\\s]*[Rr][\\s]*[Dd][\\s]*[Tt][\\s]*\\]",
                    "[" + rolldamagetype + "]");
            original = original
                    .replaceAll(
                            "\\[[\\s]*[Rr][Oo][Ll][Ll][\\s]*[Dd][Aa][Mm][Aa][Gg][Ee][\\s]*[Tt][Yy][Pp][Ee][\\s]*\\]",
                            "[" + rolldamagetype + "]");
        } else {
            original = original.replaceAll("\\[[\\s]*[Rr][\\s]*[Dd][\\s]*[Tt][\\s]*\\]", "");
            original = original
                    .replaceAll(
                            "\\[[\\s]*[Rr][Oo][Ll][Ll][\\s]*[Dd][Aa][Mm][Aa][Gg][Ee][\\s]*[Tt][Yy][Pp][Ee][\\s]*\\]",
                            "");
        }
        return original;
    }

    /**
     * Returns the message for each code; any other value gets the catch-all text at the end.
     */
    public static String returnStringFromErrorCode(int errorCode) {
        switch (errorCode) {
            case EVERYTHING_FINE:
                return "Everything Fine";
            case NUMBER_IN_ATTRIBUTE:
                return "Damage Types should not contain numbers.";
            case XDY_NOT_FORMATTED_PROPERLY:
                return "All dice rolls should have a die size.";
            case INPUTTED_NUMBER_TOO_BIG:
                return "A number you inputted is too large.";
            case REFERENCED_VARIABLE_NOT_FOUND:
                return "The stat you tried to reference does not exist or you used improper formatting.";
            case REFERENCE_VARIABLE_IN_ATTRIBUTE:
                return "The name of a stat reference is in a damage type. Make sure you close all brackets.";
            case DAMAGE_TYPE_WITHOUT_NUMBER:
                return "A damage type exists without referencing a number. Make sure all damage types reference a number(s).";
            case DIFFERENT_NUM_BRACKETS:
                return "There are a different number of opening and closing brackets. Make sure all opening/closing brackets are in pairs.";
            case DIFFERENT_NUM_PARENTHESIS:
                return "There are a different number of opening and closing parenthesis. Make sure all parenthesis are in pairs.";
            case CONTAINS_PIPES:
                return "Your equation contains pipes: |. This is a restricted character; please remove all pipes.";
            case CONTAINS_NESTED_BRACKETS:
                return "Your equation contains nested brackets. Make sure you close all damage type brackets before opening new ones.";
            case TOO_MANY_ATTRIBUTES:
                return "Please make sure that if you set the damage type outside of a parenthesis you do not also set one for the values within.";
            case CONTAINS_BRACES:
                return "Your equation contains braces: {}. These are restricted characters; please remove all braces.";
            case CONTAINS_CARET:
                return "Your equation contains carets: ^. This is a restricted character; please remove all carets.";
            case CLOSED_BRACKET_WITH_NO_OPEN_BRACKET:
                return "All close brackets: ] must have an accompanying open bracket before them: [.";
            case CLOSED_PAREN_WITH_NO_OPEN_PAREN:
                return "All close parenthesis: ) must have an accompanying open parenthesis before them: (.";
            case MISSING_OPERATOR:
                return "All operands should be separated by operators.";
            case NO_DIE_ROLLS:
                return "There were no dice to re-roll.";
        }
        return "Well something's wrong ¯\\_(ツ)_/¯";
    }

    /**
     * Copies equations 1 to 4 of beq, skipping null or empty ones, then appends compulsory tagged
     * modifiers and opens OptionalModActivity, so repo and activity must be non-null.
     */
    public LexicalAnalyzer(ButtonEquation beq, RollModifiersRepository repo, Activity activity, int locationCalledFrom) {
        this.beq = beq;
        this.repo = repo;
        this.activity = activity;
        this.locationCalledFrom = locationCalledFrom;

        advantage = 0;
        criticalHit = false;

        equations = new ArrayList<String>();
        postfixEquations = new ArrayList<String>();
        postfixAttributes = new ArrayList<String>();
        originalEquations = new ArrayList<String>();
        totalsAttributed = new ArrayList<Map<String, Integer>>();

        if (beq.getEquation1() != null && !beq.getEquation1().isEmpty())
            equations.add(beq.getEquation1());
        if (beq.getEquation2() != null && !beq.getEquation2().isEmpty())
            equations.add(beq.getEquation2());
        if (beq.getEquation3() != null && !beq.getEquation3().isEmpty())
            equations.add(beq.getEquation3());
        if (beq.getEquation4() != null && !beq.getEquation4().isEmpty())
            equations.add(beq.getEquation4());

        // Must come last: it reads the equations and passes this object to OptionalModActivity, so
        // the lists have to be set up and filled first.
        appendTaggedModifiers();
    }

    /**
     * Builds the same lists without a repository and without opening any activity; activity is
     * kept for runDice's preference lookup.
     */
    public LexicalAnalyzer(ButtonEquation beq, Activity activity) {
        this.beq = beq;
        this.repo = null;
        this.activity = activity;

        advantage = 0;
        criticalHit = false;

        equations = new ArrayList<String>();
        postfixEquations = new ArrayList<String>();
        postfixAttributes = new ArrayList<String>();
        originalEquations = new ArrayList<String>();
        totalsAttributed = new ArrayList<Map<String, Integer>>();

        if (beq.getEquation1() != null && !beq.getEquation1().isEmpty())
            equations.add(beq.getEquation1());
        if (beq.getEquation2() != null && !beq.getEquation2().isEmpty())
            equations.add(beq.getEquation2());
        if (beq.getEquation3() != null && !beq.getEquation3().isEmpty())
            equations.add(beq.getEquation3());
        if (beq.getEquation4() != null && !beq.getEquation4().isEmpty())
            equations.add(beq.getEquation4());
    }

    /**
     * Only fills the lists from beq. With no activity set, runDice can't be used on this instance
     * because it reads preferences through activity, while checkValidityFakeEfficient doesn't need
     * it.
     */
    public LexicalAnalyzer(ButtonEquation beq) {
        this.beq = beq;
        advantage = 0;
        criticalHit = false;
        equations = new ArrayList<String>();
        originalEquations = new ArrayList<String>();
        postfixEquations = new ArrayList<String>();
        postfixAttributes = new ArrayList<String>();
        totalsAttributed = new ArrayList<Map<String, Integer>>();

        if (beq.getEquation1() != null && !beq.getEquation1().isEmpty())
            equations.add(beq.getEquation1());
        if (beq.getEquation2() != null && !beq.getEquation2().isEmpty())
            equations.add(beq.getEquation2());
        if (beq.getEquation3() != null && !beq.getEquation3().isEmpty())
            equations.add(beq.getEquation3());
        if (beq.getEquation4() != null && !beq.getEquation4().isEmpty())
            equations.add(beq.getEquation4());
    }

    /**
     * Reads fields in the order writeToParcel wrote them, and the two must stay in step. activity,
     * repo and totalsAttributed are not in the Parcel, so the first two stay null and the last
     * stays empty.
     */
    public LexicalAnalyzer(Parcel in) {
        equations = new ArrayList<String>();
        originalEquations = new ArrayList<String>();
        postfixEquations = new ArrayList<String>();
        postfixAttributes = new ArrayList<String>();
        totalsAttributed = new ArrayList<Map<String, Integer>>();

        beq = in.readParcelable(ButtonEquation.class.getClassLoader());

        in.readStringList(equations);
        in.readStringList(originalEquations);
        in.readStringList(postfixEquations);
        in.readStringList(postfixAttributes);
        advantage = in.readInt();
        // criticalHit is written as 0 for true, so 0 reads back as true.
        criticalHit = in.readInt() == 0;
        this.locationCalledFrom = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(beq, 0);
        out.writeStringList(equations);
        out.writeStringList(originalEquations);
        out.writeStringList(postfixEquations);
        out.writeStringList(postfixAttributes);
        out.writeInt(advantage);
        out.writeInt((criticalHit) ? 0 : 1);
        out.writeInt(this.locationCalledFrom);
    }

    /**
     * Lets Android rebuild an analyzer from a Parcel, as happens to one passed in an Intent extra.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public LexicalAnalyzer createFromParcel(Parcel in) {
            return new LexicalAnalyzer(in);
        }

        @Override
        public LexicalAnalyzer[] newArray(int size) {
            return new LexicalAnalyzer[size];
        }
    };

    /**
     * Collects beq's tagged modifiers, skipping attack-roll ones when the first equation isn't an
     * attack roll. Compulsory modifiers are appended at once, attack-roll ones to equation 0 and
     * others to the last equation, and are also passed on. Optional ones are only passed on for
     * the user to choose. Either way OptionalModActivity is started for a result, with a different
     * request code when there are no modifiers.
     */
    private void appendTaggedModifiers() {
        List<RollModifier> mods = repo.getModsByTag(beq.getTags());
        ArrayList<RollModifier> optRollMods = new ArrayList<>();
        ArrayList<RollModifier> conRollMods = new ArrayList<>();
        for (RollModifier mod : mods) {
            if (mod.isAttackRoll() && !beq.isFirstEQAttackRoll())
                continue;
            if (mod.isOptional()) {
                optRollMods.add(mod);
            } else {
                conRollMods.add(mod);
                // As in appendMods, a modifier starting with "/", "*" or "-" supplies its own
                // operator.
                String join = mod.getModifier().trim().matches("[/*\\-].*") ? "" : "+ ";
                // Example: equation "1d20+5" with compulsory "2" becomes "1d20+5+ 2", and with
                // "*2" becomes "1d20+5*2". equations must not be empty here.
                if (mod.isAttackRoll()) {
                    equations.set(0, equations.get(0).concat(join + mod.getModifier()));
                } else {
                    equations.set(equations.size() - 1,
                            equations.get(equations.size() - 1).concat(join + mod.getModifier()));
                }
            }
        }
        if (optRollMods.size() > 0 || conRollMods.size() > 0) {
            Intent intent = new Intent(activity.getApplicationContext(), OptionalModActivity.class);
            intent.putExtra("analyzer", this);
            intent.putParcelableArrayListExtra("modifiers", optRollMods);
            intent.putParcelableArrayListExtra("compulsoryMods", conRollMods);
            activity.startActivityForResult(intent, OptionalModActivity.OPTIONAL_MOD_REQUEST_CODE);
        } else {
            Intent intent = new Intent(activity.getApplicationContext(), OptionalModActivity.class);
            // With no modifiers, the "finish" extra is set only when beq has no spell scale.
            if (beq.getSpellScale() == null || beq.getSpellScale().trim().equals("")) {
                intent.putExtra("finish", 1);
            }
            intent.putExtra("analyzer", this);
            activity.startActivityForResult(intent, OptionalModActivity.NO_OPTIONAL_MODS_REQUEST_CODE);
        }
    }

    /**
     * Appends each chosen modifier's text, to equation 0 for attack-roll modifiers and to the last
     * equation otherwise, with "+ " in front unless it starts with "/", "*" or "-". Under "D&D
     * 5E", modifiers named "Advantage" or "Disadvantage" also move the advantage count, and their
     * text is still appended.
     */
    public void appendMods(List<RollModifier> modifiers) {
        for (int i = 0; i < modifiers.size(); i++) {
            if (MainActivity.getCurrentPlayer().getGameVersion().equals("D&D 5E") && modifiers.get(i).getName().equals("Advantage")) {
                addAdvantage();
            } else if (MainActivity.getCurrentPlayer().getGameVersion().equals("D&D 5E") && modifiers.get(i).getName().equals("Disadvantage")) {
                addDisadvantage();
            }

            // The text must not be blank, since its first character is read after trimming.
            switch (modifiers.get(i).getModifier().trim().charAt(0)) {
                case '/':
                case '*':
                case '-':
                    equations.set(
                            (modifiers.get(i).isAttackRoll()) ? 0 : equations.size() - 1,
                            equations.get((modifiers.get(i).isAttackRoll()) ? 0
                                    : equations.size() - 1).concat(
                                    (modifiers.get(i).getModifier())));
                    break;
                default:
                    equations.set(
                            (modifiers.get(i).isAttackRoll()) ? 0 : equations.size() - 1,
                            equations.get((modifiers.get(i).isAttackRoll()) ? 0
                                    : equations.size() - 1).concat(
                                    "+ " + (modifiers.get(i).getModifier())));
            }
        }
    }

    public int getAdvantage() {
        return advantage;
    }

    public void setAdvantage(int advantage) {
        this.advantage = advantage;
    }

    public void addDisadvantage() {
        advantage--;
    }

    public void addAdvantage() {
        advantage++;
    }

    public boolean isFirstEqAttackRoll() {
        return beq.isFirstEQAttackRoll();
    }

    public ButtonEquation getBeq() {
        return beq;
    }

    public void setBeq(ButtonEquation beq) {
        this.beq = beq;
    }

    /**
     * Returns the live list, so a caller's changes affect later steps.
     */
    public List<String> getEquations() {
        return equations;
    }

    public void setEquations(List<String> equations) {
        this.equations = equations;
    }

    public List<String> getOriginalEquations() {
        return originalEquations;
    }

    public void setOriginalEquations(List<String> originalEquations) {
        this.originalEquations = originalEquations;
    }

    public List<String> getPostfixEquations() {
        return postfixEquations;
    }

    public void setPostfixEquations(List<String> postfixEquations) {
        this.postfixEquations = postfixEquations;
    }

    public List<String> getPostfixAttributes() {
        return postfixAttributes;
    }

    public void setPostfixAttributes(List<String> postfixAttributes) {
        this.postfixAttributes = postfixAttributes;
    }

    public boolean isCriticalHit() {
        return criticalHit;
    }

    public void setCriticalHit(boolean criticalHit) {
        this.criticalHit = criticalHit;
    }

    public List<Map<String, Integer>> getTotalsAttributed() {
        return totalsAttributed;
    }

    public void setTotalsAttributed(List<Map<String, Integer>> totalsAttributed) {
        this.totalsAttributed = totalsAttributed;
    }
}
