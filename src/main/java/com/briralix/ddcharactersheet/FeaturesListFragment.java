/*
 * Hosts the feature list screen: it builds a vertical RecyclerView backed by FeaturesAdapter and
 * forwards state saving and refresh requests to that adapter. The adapter shares this fragment's
 * CharacterViewModel, and its expanded-row flags are restored from the saved Bundle before the
 * adapter is attached. The save and notify methods check the adapter for null because they can run
 * before onCreateView has built it.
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

public class FeaturesListFragment extends Fragment {

    FeaturesAdapter adapter;
    RecyclerView recView;
    RecyclerView fly;
    CharacterViewModel charViewModel;

    TabLayout botTabLayout;

    ActionBar actionBar;

    public FeaturesListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.character_stat_fragment, container, false);
        botTabLayout = getActivity().findViewById(R.id.bottomTabLayout);
        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);

        // ViewModelProviders.of(this) scopes the view model to this fragment. Repeated get calls
        // for the same class return the same instance while the fragment lives.
        charViewModel = ViewModelProviders.of(this).get(CharacterViewModel.class);

        recView = (RecyclerView) v.findViewById(R.id.recyclerViewStat);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recView.setLayoutManager(llm);

        charViewModel = ViewModelProviders.of(this).get(CharacterViewModel.class);

        adapter = new FeaturesAdapter(getContext(), charViewModel, getActivity());
        // Runs before setAdapter so the restored expanded flags are already in place when rows are
        // first bound. A null Bundle leaves every row collapsed.
        adapter.onRestoreInstanceState(savedInstanceState);

        recView.setAdapter(adapter);

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null when saving happens before onCreateView has run.
        if(adapter != null) {
            adapter.onSaveInstanceState(outState);
        }
    }

    /**
     * Redraws the rows with the adapter's current expanded flags.
     */
    public void notifyAdapterDataSetChanged() {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike notifyAdapterDataSetChanged, this also resets every row to collapsed for a newly
     * loaded character.
     */
    public void notifyCharacterChanged() {
        if(adapter != null) {
            adapter.notifyCharacterChanged();
        }
    }

}
