/*
 * Inflates the fragment_new_hot layout and returns it, with no data loading or listeners.
 */
package com.renlarix.mobile2.fragment.newest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlarix.mobile2.R;

public class NewHotFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_hot,container,false);
    }
}
