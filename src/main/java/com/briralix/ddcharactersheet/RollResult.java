/*
 * Shows the results of a dice roll. onCreate takes a LexicalAnalyzer from the intent and starts
 * DoRollsAsyncTask, which checks, substitutes, rolls and totals each equation off the main thread.
 * On the first error, the task posts a message to the text view and cancels itself. Otherwise
 * onPostExecute hands the original equations, coloured display strings and attributed totals to
 * setRollResults() and setViewText(), which fill the RecyclerView. Each shown row is also kept in
 * the static saveResults list, and the intent is flagged rolledAlready, so a later onCreate with
 * that intent rebuilds the list from saveResults instead of rolling again.
 */
package com.briralix.ddcharactersheet;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RollResult extends AppCompatActivity {

    ActionBar actionBar;

    LexicalAnalyzer analyzer;
    RecyclerView recView;
    RollResultAdapter adapter;

    Button bt;

    TextView view;

    int advantage;
    /**
     * True when the analyzer reports its first equation as an attack roll; setViewText() then
     * flags only row 0 as one.
     */
    boolean attackRoll;
    List<Map<String, Integer>> resultsAttributed;

    /**
     * Per-equation data kept index-aligned: entry i of originalRolls, evaluatedRolls and
     * resultsAttributed describe the same equation, and setViewText() pairs them by index.
     */
    List<String> originalRolls;
    List<SpannableStringBuilder> evaluatedRolls;
    List<Integer> results;

    /**
     * Static, so it outlives this activity instance; it is reset only when a fresh roll starts,
     * and it becomes the adapter's list when rolledAlready is set.
     */
    public static ArrayList<RollResultAdapter.SingleRollResult> saveResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roll_result);

        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Roll Results");
        }

        // A fresh run: rolledAlready is absent until setViewText() has displayed results.
        if (!getIntent().getBooleanExtra("rolledAlready", false) ) {
            saveResults = new ArrayList<>();
            advantage = 0;
            attackRoll = false;
            resultsAttributed = new ArrayList<>();
            evaluatedRolls = new ArrayList<>();
            originalRolls = new ArrayList<>();
            bt = (Button) findViewById(R.id.okButton);

            List<String> originalRollsList = new ArrayList<>();

            Map<String, Integer> resultsAttributedList = new HashMap<>();
            view = (TextView) findViewById(R.id.textView2);
            view.setMovementMethod(new ScrollingMovementMethod());

            recView = (RecyclerView) findViewById(R.id.rollResultRecyclerview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recView.setLayoutManager(layoutManager);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));
            recView.addItemDecoration(itemDecoration);

            // Without the parcelled analyzer there is nothing to roll, so the activity closes at
            // once, and the return skips the rest of setup.
            if (getIntent().hasExtra("analyzer")) {
                analyzer = (LexicalAnalyzer) getIntent().getParcelableExtra("analyzer");
            } else {
                Toast.makeText(this, "Something went wrong, sorry.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            attackRoll = analyzer.isFirstEqAttackRoll();

            ArrayList<RollResultAdapter.SingleRollResult> initializer = new ArrayList<>();
            // The adapter starts empty; rows arrive through insertItem() once the background task
            // finishes.
            adapter = new RollResultAdapter(initializer, this, this);

            recView.setAdapter(adapter);

            // Rolling runs off the main thread; the task holds this activity so it can post its
            // results or an error back.
            final AsyncTask doRolls = new DoRollsAsyncTask(this).execute(analyzer);

            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A cancelled task skips onPostExecute, so leaving while rolls are in progress
                    // adds no rows.
                    doRolls.cancel(true);
                    finish();
                }
            });

        } else {
            bt = (Button) findViewById(R.id.okButton);
            view = (TextView) findViewById(R.id.textView2);

            recView = (RecyclerView) findViewById(R.id.rollResultRecyclerview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recView.setLayoutManager(layoutManager);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));
            recView.addItemDecoration(itemDecoration);

            List<RollResultAdapter.SingleRollResult> initializer = new ArrayList<>();
            // Restore path: the adapter is built directly on the static saveResults, so the rows
            // shown last time reappear without rolling again.
            adapter = new RollResultAdapter(saveResults, this, this);
            recView.setAdapter(adapter);
            // Makes the same swap setViewText() makes once results exist: show the list, hide the
            // message text and the OK button.
            if (recView.getVisibility() == View.GONE) {
                recView.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
                bt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns the prepared per-equation lists into adapter rows; onPostExecute calls this after
     * setRollResults() has filled them.
     */
    public void setViewText () {
        if (recView != null) {
            if (recView.getVisibility() == View.GONE) {
                recView.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
                bt.setVisibility(View.GONE);
            }
            // Stops at the shorter of originalRolls and evaluatedRolls; resultsAttributed must
            // hold at least as many entries or get(i) throws.
            for (int i = 0; i < originalRolls.size() && i < evaluatedRolls.size(); i++) {
                boolean attackRoll = false;
                // This local shadows the field, so only the first row can carry the attack-roll
                // flag.
                if (i == 0 && this.attackRoll) {
                    attackRoll = true;
                }
                RollResultAdapter.SingleRollResult result = new RollResultAdapter.SingleRollResult(originalRolls.get(i), evaluatedRolls.get(i), resultsAttributed.get(i), attackRoll);
                adapter.insertItem(result);
                // Each row is also recorded in saveResults so the restore branch of onCreate can
                // show it again.
                saveResults.add(result);
            }

            // Marks the activity's intent, so an onCreate that receives this intent takes the
            // restore branch instead of rolling again.
            getIntent().putExtra("rolledAlready", true);
        }
    }

    /**
     * Shows a plain message, such as an error from the task, in the scrolling text view; does
     * nothing until onCreate has found that view.
     */
    public void setViewText (String text) {
        if (view != null) {
            this.view.setText(text);
        }
    }

    /**
     * Counts newline characters: "a\nb\nc" gives 2, and a single line with no newline gives 0.
     */
    public int numLines(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds the coloured display string for every equation in the analyzer, the same way
     * DoRollsAsyncTask.getEvaluatedRolls does for one equation, and appends each to
     * evaluatedRolls.
     */
    private void getEvaluatedRolls () {
        List<String> equations = analyzer.getEquations();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // With damageResults on, only "[None]" tags are removed and other damage-type tags stay
        // visible; otherwise every bracketed tag is stripped.
        boolean displayComplexDamage = prefs.getBoolean("damageResults", false);

        for (String response : equations) {
            String postTrim;

            if (displayComplexDamage) {
                postTrim = response.replace("|", " ").replace("[None]", "");
            } else postTrim = response.replace("|", " ").replaceAll("\\[([^]]+)\\]", "");
            // For example, "{|^6|+|1|}" becomes "{ ^6 + 1 }" here, and the loop below turns it
            // into "{ 6 + 1 }" with 6 green and 1 red.
            SpannableStringBuilder builder = new SpannableStringBuilder(postTrim);
            boolean inBrackets = false;

            // One pass over the text, tracking whether the current character is inside a {...}
            // group written by runDice().
            for (int c = 0; c < builder.length(); c++) {
                if (builder.charAt(c) == '{') {
                    inBrackets = true;
                } else if (builder.charAt(c) == '}') {
                    inBrackets = false;
                } else if (inBrackets && builder.charAt(c) == '1' && builder.charAt(c - 1) == ' ' && builder.charAt(c + 1) == ' ') {
                    // a lone 1 inside the braces is a minimum roll
                    builder.setSpan(new ForegroundColorSpan(Color.RED), c, c + 1, 0);
                } else if (inBrackets && builder.charAt(c) == '^') {
                    // '^' marks a maximum roll: colour its digits and drop the marker
                    int j = c + 1;
                    int numbers = 0;
                    while (j < builder.length() && java.lang.Character.toString(builder.charAt(j)).matches("[0-9]")) {
                        numbers++;
                        j++;
                    }
                    builder.setSpan(new ForegroundColorSpan(Color.rgb(0, 204, 0)), c + 1, c + 1 + numbers, 0);
                    // After the '^' is deleted, the digits shift left by one, so the next
                    // iteration starts past the first digit; a maximum of 1 from a d1 therefore
                    // stays green and is not also coloured red.
                    builder.replace(c, c + 1, "");
                }
            }
            evaluatedRolls.add(builder);
        }
    }

    /**
     * Fills the three lists from the analyzer, using the outer getEvaluatedRolls(), which appends
     * to the existing evaluatedRolls list.
     */
    public void setRollResults (LexicalAnalyzer analyzer) {
        originalRolls = analyzer.getOriginalEquations();
        getEvaluatedRolls();
        resultsAttributed = analyzer.getTotalsAttributed();
    }

    /**
     * Variant used by the task: it takes the display strings the task already built and replaces
     * the lists wholesale.
     */
    public void setRollResults (LexicalAnalyzer analyzer, List<SpannableStringBuilder> evaluatedRolls) {
        this.originalRolls = analyzer.getOriginalEquations();
        this.evaluatedRolls = evaluatedRolls;
        this.resultsAttributed = analyzer.getTotalsAttributed();
    }

    /**
     * Runs the whole roll pipeline for every equation in doInBackground, then reports back to the
     * owning RollResult on the main thread.
     */
    private class DoRollsAsyncTask extends AsyncTask<LexicalAnalyzer, Void, LexicalAnalyzer> {

        LexicalAnalyzer analyzer;
        List<String> originalRolls;
        /**
         * Display strings built in doInBackground, one per completed equation, handed to the
         * activity in onPostExecute.
         */
        List<SpannableStringBuilder> evaluatedRolls;
        List<Map<String, Integer>> resultsAttributed;

        RollResult rollResult;

        public DoRollsAsyncTask (RollResult rollResult) {
            this.rollResult = rollResult;
            evaluatedRolls = new ArrayList<>();
            originalRolls = new ArrayList<>();
            resultsAttributed = new ArrayList<>();
        }

        private SpannableStringBuilder getEvaluatedRolls (String response) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            boolean displayComplexDamage = prefs.getBoolean("damageResults", false);
            String postTrim;

            // Puts a space before each '[' so a kept damage tag is set apart from the dice group
            // it follows: "{|3|}[Fire]" ends up shown as "{ 3 } [Fire]".
            response = response.replaceAll("\\[", " [");

            if (displayComplexDamage) {
                postTrim = response.replace("|", " ").replace("[None]", "");
            } else postTrim = response.replace("|", " ").replaceAll("\\[([^]]+)\\]", "");
            SpannableStringBuilder builder = new SpannableStringBuilder(postTrim);
            boolean inBrackets = false;

            for (int c = 0; c < builder.length(); c++) {
                if (builder.charAt(c) == '{') {
                    inBrackets = true;
                } else if (builder.charAt(c) == '}') {
                    inBrackets = false;
                } else if (inBrackets && builder.charAt(c) == '1' && builder.charAt(c - 1) == ' ' && builder.charAt(c + 1) == ' ') {
                    // a lone 1 inside the braces is a minimum roll
                    builder.setSpan(new ForegroundColorSpan(Color.RED), c, c + 1, 0);
                } else if (inBrackets && builder.charAt(c) == '^') {
                    // '^' marks a maximum roll: colour its digits and drop the marker
                    int j = c + 1;
                    int numbers = 0;
                    while (j < builder.length() && java.lang.Character.toString(builder.charAt(j)).matches("[0-9]")) {
                        numbers++;
                        j++;
                    }
                    builder.setSpan(new ForegroundColorSpan(Color.rgb(0, 204, 0)), c + 1, c + 1 + numbers, 0);
                    builder.replace(c, c + 1, "");
                }
            }
            return builder;
        }

        /*
        return values:
        0: no errors
        1: numbers inside a damage type tag
        2: no matches for #+ dX
        3: integer overflow that we realized
         */
        public int runDice (int whichEquation) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Dice are rolled one by one up to this count, and larger counts are rolled as a
            // single sum; the default of 50 matches the one SettingsFragment shows.
            int maxNumRolls = prefs.getInt("maxNumRolls", 50);

            // The equation is a string of '|'-separated tokens; preCorrect is split once, so later
            // substitutions into the equation do not change which tokens are visited.
            String[] preCorrect = analyzer.getEquations().get(whichEquation).split("\\|");
            String dMatch;
            for (int j = 0; j < preCorrect.length; j++) {
                if (!preCorrect[j].trim().equals("")) {
                    // Any digit after the first '[' of a token, such as in a damage tag, ends the
                    // run with an error.
                    if ((preCorrect[j].split("\\[")).length > 1 && ((preCorrect[j].split("\\["))[1].matches(".*[0-9].*"))) {
                        // numbers are not allowed inside a damage type tag
                        return LexicalAnalyzer.NUMBER_IN_ATTRIBUTE;
                    }
                    dMatch = preCorrect[j].split("\\[")[0].trim(); // save the "__d__" section
                    // Only tokens shaped like [-][count]d[size] are rolled; numbers, operators and
                    // other tokens are left for postfix(). A token such as "3d" passes this test
                    // but fails the next one.
                    if ((dMatch.toLowerCase().matches("-?[0-9]*d[0-9]*"))) { // make sure there is actually a match to roll for
                        if (dMatch.toLowerCase().matches("-?[0-9]*d[0-9]+")) {
                            // check for overflows
                            String[] hold = preCorrect[j].split("\\[")[0].toLowerCase().split("d"); // split at "d"
                            int NumberOfRolls = 0;
                            int maxNumofDie = 0;
                            try {
                                // An empty count means one die and a bare "-" means minus one die,
                                // so "d8" rolls 1d8 and "-d8" rolls -1d8.
                                if (hold[0].trim().equals("")) {
                                    NumberOfRolls = 1;
                                } else if (hold[0].trim().equals("-")) {
                                    NumberOfRolls = -1;
                                } else {
                                    NumberOfRolls = Integer.parseInt(hold[0].trim()); // get the number before "d"
                                }
                                maxNumofDie = Integer.parseInt(hold[1].trim()); // get the number after
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                                return LexicalAnalyzer.INPUTTED_NUMBER_TOO_BIG;
                            }

                            // reject rolls whose product (using 3/4 of the die size) exceeds 214748364 or overflows

                            String result = "";
                            if (NumberOfRolls >= 0) {
                                // The check uses three quarters of the die size: 100d20 gives 100
                                // * 15 = 1500, far under the limit, while a negative product means
                                // the multiplication wrapped.
                                if (NumberOfRolls * (maxNumofDie * 3 / 4) > 214748364 || NumberOfRolls * (maxNumofDie * 3 / 4) < 0) {
                                    return LexicalAnalyzer.INPUTTED_NUMBER_TOO_BIG;
                                }
                                result = new String("{");
                                // 0dX yields "{|0|}" because the loop below runs zero times.
                                if (NumberOfRolls == 0) {
                                    result = result.concat("|0");
                                }
                                // Up to maxNumRolls, each die is shown separately: 2d6 rolling 6
                                // then 3 gives "{|^6|+|3|}", and the '^' marks a maximum roll for
                                // later colouring.
                                if (NumberOfRolls <= maxNumRolls) {
                                    for (int i = 0; i < NumberOfRolls; i++) {
                                        int currentNumber = Dice.rollDX(1, maxNumofDie);
                                        if (currentNumber == maxNumofDie) {
                                            if (result.charAt(result.length() - 1) == '{') {
                                                // first number
                                                result = result.concat("|^" + currentNumber);
                                            } else {
                                                result = result.concat("|+|^" + currentNumber);
                                            }
                                        } else {
                                            if (result.charAt(result.length() - 1) == '{') {
                                                // first number
                                                result = result.concat("|" + currentNumber);
                                            } else {
                                                result = result.concat("|+|" + currentNumber);
                                            }
                                        }
                                    }
                                } else {
                                    // Above the limit only one total is recorded, so no individual
                                    // maxima are marked.
                                    int sumInDie = Dice.rollDX(NumberOfRolls, maxNumofDie);
                                    result = result.concat("|" + sumInDie);
                                }
                            } else if (NumberOfRolls < 0) {
                                // Negative counts subtract every die. For example, -2d4 rolling 3,
                                // 4 gives "{|-3|-|^4|}"; when the first die is a maximum, the '^'
                                // comes after its minus sign, right before the digits.
                                int absVal = -1 * NumberOfRolls;
                                if (absVal * (maxNumofDie * 3 / 4) > 214748364 || absVal * (maxNumofDie * 3 / 4) < 0) {
                                    return LexicalAnalyzer.INPUTTED_NUMBER_TOO_BIG;
                                }
                                result = new String("{");
                                if (absVal == 0) {
                                    result = result.concat("|0");
                                }
                                if (absVal <= maxNumRolls) {
                                    for (int i = 0; i < absVal; i++) {
                                        int currentNumber = Dice.rollDX(1, maxNumofDie);
                                        if (currentNumber == maxNumofDie) {
                                            if (result.charAt(result.length() - 1) == '{') {
                                                // first number
                                                result = result.concat("|-^" + currentNumber);
                                            } else {
                                                result = result.concat("|-|^" + currentNumber);
                                            }
                                        } else {
                                            if (result.charAt(result.length() - 1) == '{') {
                                                // first number
                                                result = result.concat("|-" + currentNumber);
                                            } else {
                                                result = result.concat("|-|" + currentNumber);
                                            }
                                        }
                                    }
                                } else {
                                    result = result.concat("|-" + Dice.rollDX(absVal, maxNumofDie));
                                }
                            }

                            result = result.concat("|}");

                            // The damage tag, if any, is reattached after the closing brace so
                            // later steps still see it.
                            if (preCorrect[j].split("\\[").length > 1) {
                                result = result.concat("[" + preCorrect[j].split("\\[")[1]);
                            }
                            String currentEquation = analyzer.getEquations().get(whichEquation);

                            // The token is used as a regex, so its brackets are escaped;
                            // replaceFirst swaps the first occurrence of that token in the current
                            // equation for the rolled group.
                            analyzer.getEquations().set(whichEquation, currentEquation.replaceFirst(preCorrect[j].trim().replace("[", "\\[").replace("]", "\\]"), result));
                        } else {
                            return LexicalAnalyzer.XDY_NOT_FORMATTED_PROPERLY;
                        }
                    }
                }
            }

            return LexicalAnalyzer.EVERYTHING_FINE;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Ends the run on an error: the message is shown on the main thread, and the cancelled
         * task adds no rows.
         */
        private LexicalAnalyzer stopWithError(int errorCode) {
            final String message = analyzer.returnStringFromErrorCode(errorCode).concat(" Please edit the roll and try again.");
            rollResult.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rollResult.setViewText(message);
                }
            });
            // Cancelling from inside doInBackground makes AsyncTask call onCancelled instead of
            // onPostExecute, and the isCancelled() check there guards as well.
            cancel(true);
            return analyzer;
        }

        @Override
        protected LexicalAnalyzer doInBackground(LexicalAnalyzer... params) {

            // Kept in the field because runDice() and stopWithError() read it.
            analyzer = params[0];

            // Each equation passes through the same fixed order of steps; the first non-zero code
            // stops the whole run, so later equations are not processed and no rows are shown.
            for (int i = 0; i < analyzer.getEquations().size(); i++) {

                int errorCode = analyzer.countOpenAndCloseBrackets(i);
                if (errorCode != LexicalAnalyzer.EVERYTHING_FINE) {
                    return stopWithError(errorCode);
                }
                errorCode = analyzer.checkForForbiddenCharacters(i);
                if (errorCode != LexicalAnalyzer.EVERYTHING_FINE) {
                    return stopWithError(errorCode);
                }
                errorCode = analyzer.searchForErroneousDamageTypesAndFixCapitalization(i);
                if (errorCode != LexicalAnalyzer.EVERYTHING_FINE) {
                    return stopWithError(errorCode);
                }
                analyzer.getEquations().set(i, LexicalAnalyzer.replaceRolldamagetype(analyzer.getEquations().get(i), analyzer.getBeq().getRolldamagetype()));
                // The display copy is taken here, before replaceReferences() and runDice() rewrite
                // the equation, so the original text in row i does not show rolled values.
                analyzer.getOriginalEquations().add(analyzer.makeSpacingPrintable(i));

                errorCode = analyzer.replaceReferences(i);
                if (errorCode != LexicalAnalyzer.EVERYTHING_FINE) {
                    return stopWithError(errorCode);
                }
                // runDice() splits the equation on '|', so it runs only after these spacing and
                // asterisk rewrites.
                analyzer.correctSpacing(i);
                analyzer.correctAsterisks(i);
                errorCode = runDice(i);
                if (errorCode != LexicalAnalyzer.EVERYTHING_FINE) {
                    return stopWithError(errorCode);
                }
                // postfix() receives the equation with each dice token already replaced by its
                // rolled group, and the display string is built from that same rolled equation.
                errorCode = analyzer.postfix(analyzer.getEquations().get(i));
                if (errorCode != LexicalAnalyzer.EVERYTHING_FINE) {
                    return stopWithError(errorCode);
                }
                analyzer.calculateTotal(i);
                evaluatedRolls.add(getEvaluatedRolls(analyzer.getEquations().get(i)));
            }

            return analyzer;
        }

        @Override
        protected void onPostExecute(LexicalAnalyzer result) {
            super.onPostExecute(result);
            // A cancelled task, whether from an error or the OK button, must not add rows.
            if (isCancelled()) {
                return;
            }
            // Passes the task's own display strings, so the outer getEvaluatedRolls() is not run a
            // second time.
            rollResult.setRollResults(result, evaluatedRolls);
            rollResult.setViewText();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
