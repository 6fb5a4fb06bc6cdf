/*
 * Shows the current player's spell groups in a vertical RecyclerView through a SpellGroupAdapter,
 * then makes each group's expansion match the flags saved on the player. The adapter is given the
 * player's spell list straight from MainActivity. The host calls the notify methods to refresh the
 * list after edits or to rebuild it when the character changes. The adapter's own state is also
 * saved and restored through the instance-state bundle.
 */
package com.briralix.ddcharactersheet;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briralix.ddcharactersheet.spells_recyclerview.SpellGroupAdapter;

/**
 * This fragment is used for viewing your character's spells
 */
public class SpellListFragment extends Fragment {
    RecyclerView recView, fly;
    SpellGroupAdapter adapter = null;
    CharacterViewModel charViewModel;
    TabLayout botTabLayout;
    ActionBar actionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View v = inflater.inflate(R.layout.character_stat_fragment, container, false);

         botTabLayout = (TabLayout) getActivity().findViewById(R.id.bottomTabLayout);

         NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);

        charViewModel = ViewModelProviders.of(this).get(CharacterViewModel.class);

        recView = (RecyclerView) v.findViewById(R.id.recyclerViewStat);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recView.setLayoutManager(layoutManager);
        adapter = new SpellGroupAdapter(getActivity(), getContext(), MainActivity.getCurrentPlayer().getSpells(), charViewModel);
        // Applies any state that onSaveInstanceState stored in the bundle.
        adapter.onRestoreInstanceState(savedInstanceState);
        recView.setAdapter(adapter);

        // restore each group's saved expanded state
        for(int i = MainActivity.getCurrentPlayer().getExpandedSpells().size() - 1; i >= 0; i--){

            if(MainActivity.getCurrentPlayer().getExpandedSpells().get(i) != adapter.isGroupExpanded(adapter.getGroups().get(i))){
                adapter.toggleGroup(adapter.getGroups().get(i));
            }

        }

        return v;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // adapter is null until onCreateView runs, so saving before then stores only the
        // fragment's own state.
        if(null!=adapter) {
            adapter.onSaveInstanceState(savedInstanceState);
        }
    }

    public void notifyAdapterDataSetChanged(){
        if(null!=adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    public void notifyAdapterDataSetChanged(int position){

        if(null!=adapter){
            // Appends a false flag to the adapter's expanded-state list at that position, then
            // refreshes every row.
            adapter.getExpanded().get(position).add(false);
            adapter.notifyDataSetChanged();
        }

    }

    public void notifyCharacterChanged(){
        if(null != adapter){
            // Builds a new adapter instead of refreshing the old one, so it is given the spell
            // list of whichever player is now current; before onCreateView this does nothing.
            adapter = new SpellGroupAdapter(getActivity(), getContext(), MainActivity.getCurrentPlayer().getSpells(), charViewModel);
            recView.setAdapter(adapter);
        }
    }
}
