package com.taldetra.haramain.Fragments;

import android.support.v4.app.Fragment;

/**
 * Fragment with no lifecycle overrides. Its public no-argument constructor lets the framework
 * recreate it.
 */
public class FavouritesFragment extends Fragment {
    public FavouritesFragment() {
        // Required empty public constructor
    }
}
