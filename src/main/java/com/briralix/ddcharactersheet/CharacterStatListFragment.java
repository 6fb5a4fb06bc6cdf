/*
 * Shows the current player's stats in a vertical list. onCreateView builds the list and its
 * CharStatAdapter from MainActivity's current player, and the host must be MainActivity because
 * the adapter receives it by cast. notifyAdapterDataSetChanged later pushes that player's fresh
 * stats and name into the same adapter, so it only has an effect after onCreateView has run.
 */
package com.briralix.ddcharactersheet;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class CharacterStatListFragment extends Fragment {
    RecyclerView recView;
    CharacterViewModel charViewModel;

    CharStatAdapter adapter;

    TabLayout botTabLayout;
    RecyclerView fly;

    ActionBar actionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.character_stat_fragment, container, false);
        actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        botTabLayout = getActivity().findViewById(R.id.bottomTabLayout);
        NavigationView navView = getActivity().findViewById(R.id.nav_view);
        recView = view.findViewById(R.id.recyclerViewStat);
        LinearLayoutManager lManager = new LinearLayoutManager(getContext());
        lManager.setOrientation(RecyclerView.VERTICAL);
        recView.setLayoutManager(lManager);
        new ArrayList<Character>();
        // ViewModelProviders.of(this) scopes the instance to this fragment, so each new fragment
        // gets its own CharacterViewModel, whose constructor loads characters.json.
        charViewModel = ViewModelProviders.of(this).get(CharacterViewModel.class);

        adapter = new CharStatAdapter(MainActivity.getCurrentPlayer().getAllStats(), getContext(),
                MainActivity.getCurrentPlayer().getPlayerName(), charViewModel, navView,
                actionBar, (MainActivity) getActivity());
        recView.setAdapter(adapter);
        return view;
    }

    /**
     * The null check covers calls made before onCreateView created the adapter; the player is
     * looked up again so a change of MainActivity's current player shows up.
     */
    public void notifyAdapterDataSetChanged() {
        if(adapter!=null) adapter.setStats(MainActivity.getCurrentPlayer().getAllStats(),
                MainActivity.getCurrentPlayer().getPlayerName());
    }
}
