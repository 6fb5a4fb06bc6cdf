/*
 * Shows the current player's lore traits in a vertical RecyclerView through LoreTraitsAdapter,
 * reusing the stat-fragment layout. The adapter is built with the player's lore list, name, view
 * model, navigation view and action bar as they are when the view is created.
 * notifyAdapterDataSetChanged fetches the lore list again, so the fragment can follow a switch to
 * another player. It does nothing until onCreateView has run.
 */
package com.briralix.ddcharactersheet;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class LoreTraitsListFragment extends Fragment {

    CharacterViewModel charViewModel;
    RecyclerView fly;
    TabLayout botTabLayout;
    ActionBar actionBar;
    RecyclerView recView;
    LoreTraitsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.character_stat_fragment, container, false);
        actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        botTabLayout = getActivity().findViewById(R.id.bottomTabLayout);
        NavigationView navView = getActivity().findViewById(R.id.nav_view);
        recView = (RecyclerView) view.findViewById(R.id.recyclerViewStat);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(RecyclerView.VERTICAL);
        recView.setLayoutManager(llm);
        new ArrayList<>();
        // The view model is scoped to this fragment; the adapter uses it to persist edits.
        charViewModel = ViewModelProviders.of(this).get(CharacterViewModel.class);
        adapter = new LoreTraitsAdapter(MainActivity.getCurrentPlayer().getLoreTraits(),
                getContext(), MainActivity.getCurrentPlayer().getPlayerName(), charViewModel,
                navView, actionBar, (MainActivity)getActivity());
        recView.setAdapter(adapter);
        return view;
    }

    public void notifyAdapterDataSetChanged() {
        if (adapter != null) {
            // Fetches the list again instead of only notifying, because the current player, and so
            // the list object, may have changed since the adapter was built.
            adapter.setStats(MainActivity.getCurrentPlayer().getLoreTraits());
            adapter.notifyDataSetChanged();
        }
    }

}
