/*
 * Shows dice roll results in a RecyclerView: one row per SingleRollResult, then one extra row
 * holding a button that finishes the activity. Each result row shows the original expression, a
 * coloured form of the evaluated dice built by getEvaluatedRolls, and per-attribute subtotals with
 * a grand total. The row's two buttons run its expression through LexicalAnalyzer again, either
 * keeping only die rolls or keeping everything. The new result is inserted directly below the
 * clicked row in both mDataSet and RollResult.saveResults. The trailing button row exists only
 * through getItemCount and getItemViewType, so mDataSet never holds an entry for it.
 */
package com.briralix.ddcharactersheet

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

class RollResultAdapter(var mDataSet : ArrayList<SingleRollResult>,
                        var con : Context,
                        var act : Activity)
    : RecyclerView.Adapter<RollResultAdapter.MyViewHolder>() {

    /**
     * Appends at the end of the list, so the new row lands just above the trailing button row,
     * which moves down by one.
     */
    fun insertItem(item: SingleRollResult) {

        mDataSet.add(item)
        notifyItemInserted(mDataSet.size - 1)
    }

    open class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    open class ResultsViewHolder(itemView: View) : MyViewHolder(itemView) {

        var originalContents: TextView = itemView.findViewById(R.id.rollResultTextView)
        var evaluatedContents: TextView = itemView.findViewById(R.id.rollResultTextView2)
        var totalContents: TextView = itemView.findViewById(R.id.rollResultTextView3)

        var rerollJustDice: Button = itemView.findViewById(R.id.noBonusesButton)
        var rerollAllItems: Button = itemView.findViewById(R.id.bonusesButton)
    }

    open class CloseViewHolder(itemView: View) : MyViewHolder(itemView) {
        var button: Button = itemView.findViewById(R.id.buttonInLL)
    }

    /**
     * View type 0 inflates a result row; any other type inflates the close-button row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        if (viewType == 0) {
            val textView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.roll_result_recycler_piece, parent, false)
            return ResultsViewHolder(textView)
        } else {
            val button = LayoutInflater.from(parent.context)
                    .inflate(R.layout.button_in_linearlayout, parent, false)
            return CloseViewHolder(button)

        }
    }

    /**
     * The position one past the last data item is the button row; with an empty list, position 0
     * is that row and gets type 1.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == mDataSet.size) {
            1
        } else {
            0
        }
    }

    /**
     * One more than the data size for the trailing button row, so an empty list still shows one
     * row.
     */
    override fun getItemCount(): Int {
        return mDataSet.size + 1
    }

    override fun onBindViewHolder(inHolder: MyViewHolder, position: Int) {
        if (inHolder.itemViewType == 0) { //0 = rolling result

            val holder = inHolder as ResultsViewHolder

            // Views are recycled and the fields below are filled with append, so old text must be
            // cleared first or it would pile up.
            holder.originalContents.text = ""
            holder.evaluatedContents.text = ""
            holder.totalContents.text = ""

            holder.originalContents.append("Rolling ${mDataSet[holder.adapterPosition].unevaluated}...")

            holder.evaluatedContents.append(mDataSet[holder.adapterPosition].evaluated)
            var total = 0


            // Every value is added to the total, but the per-attribute lines are skipped when
            // "None" is the only key. For example, {None: 7} prints only "Total: 7", while {Str:
            // 3, None: 4} prints both subtotal lines and then "Total: 7".
            val attrsStr = mDataSet[holder.adapterPosition].totals.keys
            for (attrInt in attrsStr.iterator()) {
                total += mDataSet[holder.adapterPosition].totals[attrInt]!!

                if (attrsStr.size == 1 && attrsStr.contains("None")) { // none attributed, don't print it
                    continue
                }

                holder.totalContents.append("$attrInt: ${mDataSet[holder.adapterPosition].totals[attrInt]}\n")
            }

            holder.totalContents.append("Total: $total")

            holder.rerollJustDice.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    run {
                        // The position is read at click time rather than captured at bind time, so
                        // the reroll uses the row the holder shows now, even after rows were
                        // inserted above it.
                        val resultsLA = LexicalAnalyzer(ButtonEquation(mDataSet[holder.adapterPosition].unevaluated), act)
                        // Reduces the expression to its dice; a non-OK code is shown as a toast
                        // and nothing is inserted.
                        val errorCode = resultsLA.keepOnlyDieRolls()
                        if (errorCode != LexicalAnalyzer.EVERYTHING_FINE) {
                            val responseBack = LexicalAnalyzer.returnStringFromErrorCode(errorCode)
                            Toast.makeText(con, responseBack, Toast.LENGTH_SHORT).show()
                            return
                        }

                        // The analyzer steps run in a fixed order on equation index 0, the only
                        // one this adapter creates: references replaced, spacing and asterisks
                        // normalised, dice rolled, then postfix conversion and totalling.
                        resultsLA.originalEquations.add(resultsLA.makeSpacingPrintable(0))
                        resultsLA.replaceReferences(0)

                        resultsLA.correctSpacing(0)
                        resultsLA.correctAsterisks(0)


                        resultsLA.runDice(0)

                        resultsLA.postfix(resultsLA.equations!![0])
                        resultsLA.calculateTotal(0)

                        val toAdd = SingleRollResult(resultsLA.originalEquations!![0], getEvaluatedRolls(resultsLA.equations!![0]),
                                resultsLA.totalsAttributed!![0], mDataSet[holder.adapterPosition].isAttackRoll)

                        // Inserted right after the source row in the adapter list, and at the same
                        // index in the saved results, then announced so only that row animates in.
                        mDataSet.add(holder.adapterPosition + 1, toAdd)

                        RollResult.saveResults.add(holder.adapterPosition + 1, toAdd)

                        notifyItemInserted(holder.adapterPosition + 1)
                    }
                }
            })

            holder.rerollAllItems.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    run {
                        // Same pipeline as the dice-only reroll but without keepOnlyDieRolls, so
                        // bonuses and references are kept and there is no error toast path.
                        val resultsLA = LexicalAnalyzer(ButtonEquation(mDataSet[holder.adapterPosition].unevaluated), act)

                        resultsLA.originalEquations.add(resultsLA.makeSpacingPrintable(0))
                        resultsLA.replaceReferences(0)

                        resultsLA.correctSpacing(0)
                        resultsLA.correctAsterisks(0)


                        resultsLA.runDice(0)

                        resultsLA.postfix(resultsLA.equations!![0])
                        resultsLA.calculateTotal(0)

                        val toAdd = SingleRollResult(resultsLA.originalEquations!![0], getEvaluatedRolls(resultsLA.equations!![0]),
                                resultsLA.totalsAttributed!![0],
                                mDataSet[holder.adapterPosition].isAttackRoll)

                        mDataSet.add(holder.adapterPosition + 1, toAdd)


                        RollResult.saveResults.add(holder.adapterPosition + 1, toAdd)

                        notifyItemInserted(holder.adapterPosition + 1)
                    }
                }
            })

        } else { // not rolling result, but button
            val holder = inHolder as CloseViewHolder

            // Closing finishes the host activity rather than removing a row.
            holder.button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    act.finish()
                }
            })

            holder.button.text = act.resources.getString(R.string.okay)

            holder.button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)

            // Wrap content makes the button as wide as its label rather than as wide as the
            // layout.
            holder.button.layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT
        }
    }

    private fun getEvaluatedRolls(inStr: String): SpannableStringBuilder {
        val spaced = inStr.replace("\\[".toRegex(), " [")
        // With the damageResults preference on, bracketed tags stay and only "[None]" tags
        // disappear; otherwise every bracketed group is stripped. In both cases '|' becomes a
        // space, and the earlier replace has already put a space before each '['.
        var buffer = SpannableStringBuilder(if (PreferenceManager.getDefaultSharedPreferences(con).getBoolean("damageResults", false))
                spaced.replace("|", " ").replace("[None]", "")
            else
                spaced.replace("\\[([^]]+)\\]".toRegex(), "").replace("|", " ")
        )

        // inside braces: a lone 1 is coloured red, a '^' is removed and the number after it coloured green
        var inner = false
        var i = 0
        // i is incremented as each character is read, so buffer[i - 1] is the current character
        // and buffer[i] is the next one.
        while (i < buffer.length) {
            if (buffer[i++] == '{') {
                inner = true
                continue
            } else if (buffer[i - 1] == '}') {
                inner = false
                continue
            }

            // A '1' is coloured only as a whole token between spaces. In "{3 1 }" the '1' at index
            // 3 is coloured, but neither digit of " 11 " is.
            if (inner && buffer[i - 1] == '1' && buffer[i - 2] == ' ' && buffer[i] == ' ') { // red "1"
                buffer.setSpan(ForegroundColorSpan(Color.RED), i - 1, i, 0)
            } else if (inner && buffer[i - 1] == '^') {
                var end = 0

                // Counts the digits immediately after the '^'.
                for (j in i until buffer.length) {
                    if (!"[0-9]".toRegex().matches(buffer[j].toString())) {
                        break
                    } else {
                        end++
                    }
                }


                // Colours the digits, then deletes the '^', and the span shifts left with the
                // text. For "{^12}", i is 2 on reaching '^' and end is 2, so the span covers 2..4.
                // After the deletion the text is "{12}" with "12" green at 1..3.
                buffer.setSpan(ForegroundColorSpan(Color.rgb(0, 204, 0)), i, i + end, 0)
                buffer.replace(i - 1, i, "")
            }
        }

        return buffer
    }

    /**
     * One result row: the expression as entered, its coloured evaluated form, subtotals keyed by
     * attribute name (summed into the total), and the attack flag carried over to rerolls.
     */
    data class SingleRollResult(var unevaluated: String, var evaluated: SpannableStringBuilder, var totals: MutableMap<String, Int>, var isAttackRoll: Boolean)
}
