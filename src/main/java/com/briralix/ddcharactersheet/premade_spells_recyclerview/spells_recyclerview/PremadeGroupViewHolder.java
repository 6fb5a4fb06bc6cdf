/*
 * Header row of the premade-spells list that shows a group title and a flip arrow, keeping the
 * arrow's pose in step with the adapter's per-group expanded flags. The adapter's group list and
 * its expanded list are shared state: rows are matched to an index by comparing titles, and expand
 * and collapse write that index while bind reads it. An arrow at rotationX 180 means open and 0
 * means closed, and each animation ends by setting that property so the final pose survives
 * recycling.
 */
package com.briralix.ddcharactersheet.premade_spells_recyclerview.spells_recyclerview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.briralix.ddcharactersheet.R;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class PremadeGroupViewHolder extends GroupViewHolder {

    private TextView groupTextView;
    private Animation animator;
    private ImageView groupImageView;
    private PremadeSpellAdapter adapter;

    public PremadeGroupViewHolder(View itemView, PremadeSpellAdapter adapter) {
        super(itemView);
        groupTextView = itemView.findViewById(R.id.premadeGroupTextView);
        groupImageView = itemView.findViewById(R.id.premadeGroupImageView);
        this.adapter = adapter;
    }

    /**
     * Every group whose title equals the shown text is updated, so duplicate titles share one
     * arrow pose.
     */
    public void bind(String groupName) {
        groupTextView.setText(groupName);

        // Determine if the group was expanded or collapsed and set the image appropriately; a
        // recycled row may still show another group's pose.
        for (int i = 0; i < adapter.getGroups().size(); i++) {
            if (adapter.getGroups().get(i).getTitle().equals(groupTextView.getText().toString())) {
                groupImageView.setRotationX(adapter.getExpanded().get(i) ? 180 : 0);
            }
        }
    }

    @Override
    public void expand() {
        // If the arrow is already flipped, for example after state was restored, the mirror
        // variant plays so that it starts from the 180 pose instead of jumping.
        if (groupImageView.getRotationX() != 180) {
            animator = AnimationUtils.loadAnimation(groupImageView.getContext(), R.anim.rotate);
        } else {
            animator = AnimationUtils.loadAnimation(groupImageView.getContext(), R.anim.rotate_back_mirror);
        }
        animator.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view Animation changes only how the view is drawn, not its properties, so the
                // rotation is set here to keep the open pose after the animation ends and for
                // later checks of getRotationX.
                groupImageView.setRotationX(180);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        groupImageView.startAnimation(animator);
        // Records the open state by title so that bind can restore the arrow when this row is
        // recycled or rebound.
        for (int i = 0; i < adapter.getGroups().size(); i++) {
            if (adapter.getGroups().get(i).getTitle().equals(groupTextView.getText().toString())) {
                adapter.getExpanded().set(i, true);
            }
        }
    }

    @Override
    public void collapse() {
        // Mirrors expand: the rotate_mirror variant is chosen when the arrow is currently at 180.
        if (groupImageView.getRotationX() != 180) {
            animator = AnimationUtils.loadAnimation(groupImageView.getContext(), R.anim.rotate_back);
        } else {
            animator = AnimationUtils.loadAnimation(groupImageView.getContext(), R.anim.rotate_mirror);
        }
        animator.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Resets the property to the closed pose; the next expand reads it to pick its
                // animation.
                groupImageView.setRotationX(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        groupImageView.startAnimation(animator);
        for (int i = 0; i < adapter.getGroups().size(); i++) {
            if (adapter.getGroups().get(i).getTitle().equals(groupTextView.getText().toString())) {
                adapter.getExpanded().set(i, false);
            }
        }
    }
}
