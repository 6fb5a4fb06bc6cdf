/*
 * Declares four callbacks, each with a position argument, through which edited text, boolean
 * flags, an extra string or one stat value reach an implementer.
 */
package com.briralix.ddcharactersheet;

import android.widget.TextView;

public interface UpdateAdapterInterface {
    void updateDataSet(String item, int position, TextView textView);
    void updateDataSetBoolean(boolean valueBool, String position1, int position2, int position3);
    void updateExtraString(String selectedclass, int position);
    void updateSingleStat(String valueBool, int position2, boolean isCustomModName);
}
