/*
 * Keeps the host context from onCreate and runs loadData after the host activity's creation.
 * onCreateView returns null, so the fragment puts no view into its container.
 */
package com.zenrivio.anytrans.view.mediadownloader;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.zenrivio.anytrans.R;

/**
 * AnyGet fragment
 */
public class AnyGetFragment extends Fragment {

    private Button mediaSearchBtn;

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
    }


    private void initData() {
        // Read in onCreate, after the fragment is attached, so getContext returns the host rather
        // than null.
        context = getContext();
    }

    private void initView(View view) {
        mediaSearchBtn = (Button) view.findViewById(R.id.media_search);

        setListener();
    }

    private void setListener() {
        mediaSearchBtn.setOnClickListener(v -> {});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadData runs here, after the host activity's onCreate has finished.
        loadData();
    }

    private void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
