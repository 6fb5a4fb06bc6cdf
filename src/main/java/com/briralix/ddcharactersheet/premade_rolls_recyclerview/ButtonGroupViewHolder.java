/*
 * Fills a header row of the bignerdranch expandable list with a ButtonGroup's name and spins the
 * row's arrow image whenever the library opens or closes that group. The constructor looks up both
 * child views once, bind only sets the text, and onExpansionToggled picks and plays the matching
 * rotation.
 */
package com.briralix.ddcharactersheet.premade_rolls_recyclerview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.briralix.ddcharactersheet.ButtonGroup;
import com.briralix.ddcharactersheet.R;

public class ButtonGroupViewHolder extends ParentViewHolder {

    private TextView groupTextView;
    private Animation animator;
    private ImageView groupImageView;

    public ButtonGroupViewHolder(View itemView) {
        super(itemView);
        groupTextView = itemView.findViewById(R.id.premadeGroupTextView);
        groupImageView = itemView.findViewById(R.id.premadeGroupImageView);
    }

    public void bind(ButtonGroup buttonGroup) {
        groupTextView.setText(buttonGroup.getName());
    }

    @Override
    public void onExpansionToggled(boolean expanded) {
        super.onExpansionToggled(expanded);

        // The library passes the state from before the toggle, so false means the group was closed
        // and is now opening, which plays the forward rotate; true plays rotate_back.
        if(!expanded) {
            animator = AnimationUtils.loadAnimation(groupImageView.getContext(), R.anim.rotate);
        } else {
            animator = AnimationUtils.loadAnimation(groupImageView.getContext(), R.anim.rotate_back);
        }
        // Without fill-after the arrow would jump back to its layout pose as soon as the animation
        // ends, instead of staying turned.
        animator.setFillAfter(true);
        groupImageView.startAnimation(animator);
    }
}
