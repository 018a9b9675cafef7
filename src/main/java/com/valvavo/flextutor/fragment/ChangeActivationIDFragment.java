/*
 * Inflates the activation ID change layout and returns it as the fragment's view, without binding
 * any of its views or handling input in code.
 */
package com.valvavo.flextutor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvavo.flextutor.R;

public class ChangeActivationIDFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_change_activation_id, container, false);
    }
}
