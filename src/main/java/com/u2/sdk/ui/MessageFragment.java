/*
 * Inflates the layout looked up by name as "fragment_message", without attaching it to the
 * container, and returns it as the fragment's view. It keeps that view in containerView and adds
 * no other behavior.
 */
package com.u2.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.u2.sdk.util.MResource;

public class MessageFragment extends Fragment {

    private View containerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_message"), container, false);
        return containerView;
    }

}
