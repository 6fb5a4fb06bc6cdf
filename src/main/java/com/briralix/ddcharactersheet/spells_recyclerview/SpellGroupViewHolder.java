/*
 * Shows one spell level as a group row, with a title, an arrow image and fields for total and
 * remaining slots. bind points the row and both text listeners at a level index. The listeners
 * write edited numbers into that level of the current player's spells and save the player through
 * the CharacterViewModel. expand and collapse play a short rotation on the arrow and set its final
 * rotation when the animation ends. They also record the open state in the player's
 * expanded-spells list at the same index. Holders are reused, so bind must refresh the index
 * before edits or toggles can act on the right level.
 */
package com.briralix.ddcharactersheet.spells_recyclerview;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briralix.ddcharactersheet.CharacterViewModel;
import com.briralix.ddcharactersheet.MainActivity;
import com.briralix.ddcharactersheet.R;
import com.briralix.ddcharactersheet.SpellClass;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class SpellGroupViewHolder extends GroupViewHolder {
    private TextView groupTextView;
    private ImageView groupImageView;
    private EditText slotTotal;
    private EditText slotRemaining;
    private boolean expanded = false;

    private CharacterViewModel charViewModel;
    /**
     * The spell level this holder was last bound to; expand and collapse use it to index the
     * player's expanded list.
     */
    private int position;
    private CustomText1ChangedListener maxListener;
    private CustomText2ChangedListener remainingListener;
    private Animation animator;

    public SpellGroupViewHolder(View itemView, CharacterViewModel charViewModel) {
        super(itemView);
        groupTextView = itemView.findViewById(R.id.textView4);
        groupImageView = itemView.findViewById(R.id.imageView);
        slotTotal = itemView.findViewById(R.id.slotTotalEditText);
        slotRemaining = itemView.findViewById(R.id.slotRemainingEditText);

        maxListener = new CustomText1ChangedListener();
        remainingListener = new CustomText2ChangedListener();

        // The listeners are attached once here and only retargeted in bind, so a reused holder
        // does not gather more watchers.
        slotRemaining.addTextChangedListener(remainingListener);
        slotTotal.addTextChangedListener(maxListener);

        this.charViewModel = charViewModel;
    }

    public void bind(SpellClass spellLevel, int position, ExpandableRecyclerViewAdapter adapter) {
        // The arrow is drawn flipped (rotationX 180) for an expanded level and flat (0) otherwise,
        // based on the player's stored state.
        if (MainActivity.getCurrentPlayer().getExpandedSpells().get(position)) {
            groupImageView.setRotationX(180);
        } else {
            groupImageView.setRotationX(0);
        }
        this.position = position;

        groupTextView.setText(getPositionName(position));


        // Positions are updated before setText, so the text-change callbacks fired by the next
        // lines write to the level now shown, not the previous one.
        maxListener.updatePosition(position);
        remainingListener.updatePosition(position);

        // Setting the text fires afterTextChanged. When the text differs from the listener's
        // lastItem, the value is written back to the player and saved.
        slotTotal.setText(Integer.toString(spellLevel.getMaxSlots()));
        slotRemaining.setText(Integer.toString(spellLevel.getCurrentSlots()));

        slotTotal.setNextFocusDownId(R.id.slotRemainingEditText);

    }

    /**
     * For example, 0 gives "Cantrip" and 3 gives "Level 3".
     */
    private String getPositionName(int i) {
        switch (i) {
            case 0: return "Cantrip";
            default: return "Level " + i;
        }
    }

    @Override
    public void expand() {
        // The animation resource is chosen by the arrow's current rotation. With
        // setFillAfter(false) the animated transform is dropped when the animation ends, so
        // onAnimationEnd sets rotationX to keep the final look.
        if (groupImageView.getRotationX() == 0) {
            animator = AnimationUtils.loadAnimation(groupImageView.getContext(), R.anim.rotate);
            animator.setFillAfter(false);
            animator.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    groupImageView.setRotationX(180);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animator.setDuration(100);
            groupImageView.startAnimation(animator);
            // The expanded state is stored right away, not when the animation finishes.
            MainActivity.getCurrentPlayer().getExpandedSpells().set(position, true);
        } else {
            animator = AnimationUtils.loadAnimation(groupImageView.getContext(), R.anim.rotate_back_mirror);
            animator.setFillAfter(false);
            animator.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    groupImageView.setRotationX(180);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animator.setDuration(100);
            groupImageView.startAnimation(animator);
            MainActivity.getCurrentPlayer().getExpandedSpells().set(position, true);
        }
    }

    @Override
    public void collapse() {
        // Chooses rotate_back or rotate_mirror by the current rotation, ends with rotationX 0 and
        // stores false at this level.
        if (groupImageView.getRotationX() == 0) {
            animator = AnimationUtils.loadAnimation(groupImageView.getContext(), R.anim.rotate_back);
            animator.setFillAfter(false);
            animator.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    groupImageView.setRotationX(0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animator.setDuration(100);
            groupImageView.startAnimation(animator);
            MainActivity.getCurrentPlayer().getExpandedSpells().set(position, false);
        } else {
            animator = AnimationUtils.loadAnimation(groupImageView.getContext(), R.anim.rotate_mirror);
            animator.setFillAfter(false);
            animator.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    groupImageView.setRotationX(0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animator.setDuration(100);
            groupImageView.startAnimation(animator);
            MainActivity.getCurrentPlayer().getExpandedSpells().set(position, false);
        }
    }

    private class CustomText1ChangedListener implements TextWatcher {

        private int position;
        /**
         * The last non-empty text handled. The same text arriving again is ignored, so rebinding
         * an unchanged value does not save again.
         */
        private String lastItem;

        public void updatePosition(int newPosition) {
            position = newPosition;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!editable.toString().equals(lastItem)) {
                // Empty text, such as a cleared field, is skipped and the stored value stays as it
                // was.
                if (!editable.toString().isEmpty()) {
                    lastItem = editable.toString();

                    // A number too large for an int is ignored, like empty text.
                    try {
                        MainActivity.getCurrentPlayer().getSpells().get(position).setMaxSlots(Integer.parseInt(editable.toString()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // After the slot count changes, the whole player object is saved through the
                    // view model.
                    charViewModel.update(MainActivity.player);
                }

            }

        }
    }

    /**
     * Works like the total-slot listener, but writes the remaining slots through setCurrentSlots.
     */
    private class CustomText2ChangedListener implements TextWatcher {

        private int position;
        private String lastItem;

        public void updatePosition(int newPosition) {
            position = newPosition;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!editable.toString().equals(lastItem)) {
                if (!editable.toString().isEmpty()) {
                    // lastItem is set before parsing, so text that fails to parse, such as a lone
                    // "-", is not tried again until the text changes.
                    lastItem = editable.toString();
                    try {
                        MainActivity.getCurrentPlayer().getSpells().get(position).setCurrentSlots(Integer.parseInt(editable.toString()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    charViewModel.update(MainActivity.player);

                }

            }

        }
    }
}
