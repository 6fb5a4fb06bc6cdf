/*
 * Child row of the premade-rolls list that shows one ButtonEquation's name and, when tapped,
 * launches AddEquations with that equation attached. The launch goes through the hosting activity,
 * so its result comes back to that activity under MainActivity's request code.
 */
package com.briralix.ddcharactersheet.premade_rolls_recyclerview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.briralix.ddcharactersheet.AddEquations;
import com.briralix.ddcharactersheet.ButtonEquation;
import com.briralix.ddcharactersheet.MainActivity;
import com.briralix.ddcharactersheet.R;

public class ButtonSingleViewHolder extends ChildViewHolder {

    private TextView mButtonTextView;

    public ButtonSingleViewHolder(View itemView) {
        super(itemView);
        mButtonTextView = itemView.findViewById(R.id.premadeTextView);
    }

    /**
     * Holders are recycled, so the click listener is replaced on every bind; the final parameters
     * let the anonymous listener capture this row's equation and activity.
     */
    public void bind(final ButtonEquation button, final Activity activity) {
        mButtonTextView.setText(" " + button.getName());
        mButtonTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(activity.getApplicationContext(), AddEquations.class);
                // Passing the equation as an extra requires ButtonEquation to be Parcelable or
                // Serializable.
                i.putExtra("buttoneqs", button);
                i.putExtra("NEW_BUTTON_PREMADE", AddEquations.NB_LOCATION_NEW_BUTTON);
                // Starting from the activity rather than the view's context is what routes the
                // result to that activity's onActivityResult.
                activity.startActivityForResult(i, MainActivity.ADD_EQUATIONS_REQUEST_CODE);
            }
        });
    }
}
