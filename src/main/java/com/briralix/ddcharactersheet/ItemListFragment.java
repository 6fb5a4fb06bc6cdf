/*
 * Hosts the character's item list as a vertical RecyclerView driven by ItemAdapter, using the
 * shared stat-fragment layout. The adapter's own state is restored from the saved bundle when the
 * view is created and written back in onSaveInstanceState. The two notify methods let the hosting
 * activity refresh the list, and they do nothing before the view, and so the adapter, exists.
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

public class ItemListFragment extends Fragment {

    CharacterViewModel charViewModel;
    RecyclerView fly;
    TabLayout botTabLayout;
    ActionBar actionBar;
    RecyclerView recView;
    ItemAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.character_stat_fragment, container, false);
        botTabLayout = getActivity().findViewById(R.id.bottomTabLayout);
        NavigationView navView = getActivity().findViewById(R.id.nav_view);
        // The view model is scoped to this fragment, not to the activity.
        charViewModel = ViewModelProviders.of(this).get(CharacterViewModel.class);
        recView = (RecyclerView) view.findViewById(R.id.recyclerViewStat);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(RecyclerView.VERTICAL);
        recView.setLayoutManager(llm);
        adapter = new ItemAdapter(getContext(), charViewModel, getActivity());
        // Runs before the adapter is attached; on first creation savedInstanceState is null, so
        // the adapter must accept a null bundle.
        adapter.onRestoreInstanceState(savedInstanceState);
        recView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityResult(int reqCode, int res, Intent data) {
        super.onActivityResult(reqCode, res, data);
    }

    public void notifyAdapterDataSetChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Unlike notifyAdapterDataSetChanged, leaves it to the adapter to react to a different
     * character being selected.
     */
    public void notifyCharacterChanged() {
        if (adapter != null)
            adapter.notifyCharacterChanged();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter != null)
            adapter.onSaveInstanceState(outState);
    }
}
