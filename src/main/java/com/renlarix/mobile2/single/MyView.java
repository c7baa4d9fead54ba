/*
 * Inflates the newest_item layout once, with no parent, and returns that same View to every later
 * caller, ignoring any later inflater argument.
 */
package com.renlarix.mobile2.single;

import android.view.LayoutInflater;
import android.view.View;

import com.renlarix.mobile2.R;

public class MyView {
    private static View view;
    private MyView(){}
    public static View getInstance(LayoutInflater inflater){
        if (view==null){
            view = inflater.inflate(R.layout.newest_item,null);
        }
        return view;
    }

}
