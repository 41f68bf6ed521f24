/*
 * One page of a three-step guide. newInstance stores the page index in the arguments, and
 * onCreateView inflates the guide layout and picks the title and text for that index. Once its
 * view exists, the fragment registers itself as its own model view.
 */
package com.zallador.idport.fragments;

import app.base.ViewModelFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallador.idport.R;

public class GuideFragment
        extends ViewModelFragment {

    public static GuideFragment newInstance(int index) {
        GuideFragment f = new GuideFragment();

        Bundle args = new Bundle();
        // The index is kept in the arguments under "position", so it survives the fragment being
        // recreated by the system.
        args.putInt("position", index);
        f.setArguments(args);

        return f;
    }

    @BindView(R.id.txtTitle)
    TextView txtTitle;

    @BindView(R.id.txtText)
    TextView txtText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_guide, container, false);
        viewUnbinder = ButterKnife.bind(this, rootView);
        int position = getArguments().getInt("position");
        // Index 0, 1 and 2 map to steps one to three. Any other value leaves both texts as the
        // layout defines them.
        switch (position) {
            case 0: {
                txtTitle.setText(R.string.guide_step_one_title);
                txtText.setText(R.string.guide_step_one_text);
            }
            break;
            case 1: {
                txtTitle.setText(R.string.guide_step_two_title);
                txtText.setText(R.string.guide_step_two_text);
            }
            break;
            case 2: {
                txtTitle.setText(R.string.guide_step_three_title);
                txtText.setText(R.string.guide_step_three_text);
            }
            break;
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setModelView(this);
    }

}
