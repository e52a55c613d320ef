/*
 * Template fragment. onCreateView inflates the layout id returned by setContentView, keeps it as
 * rootView, and then calls initView, initData and initListener on it in that order, so subclasses
 * supply those four hooks instead of overriding onCreateView. Each lifecycle callback logs its
 * name under the concrete subclass's class name. onResume and onPause record enter and leave usage
 * events through RecordUtils. The findViewById helpers and getContext read the stored rootView, so
 * before inflation they return null or fall back to the application context.
 */
package com.zenrivio.anytrans.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.usagerecord.RecordMode;
import com.zenrivio.anytrans.usagerecord.RecordUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onCreate..........");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onDestroy..........");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onActivityResult..........");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onPause..........");
        // Pairs with the enter record in onResume, so each visible period logs an enter and then a
        // leave for the concrete fragment class.
        RecordUtils.getInstance().record(RecordMode.leave,this.getClass());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onCreateView..........");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(setContentView(), container, false);
        // initView runs first, so views looked up there are set before initData and initListener
        // use them.
        initView(rootView);
        initData(rootView);
        initListener(rootView);
        return rootView;
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onAttachFragment..........");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onActivityCreated..........");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onAttach..........");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onDestroyView..........");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onDetach..........");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onLowMemory..........");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onResume..........");
        RecordUtils.getInstance().record(RecordMode.enter,this.getClass());
    }

    @Override
    public void onStart() {
        super.onStart();
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onStart..........");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogMessagerUtil.logInformation(this.getClass().getName(), "..........onStop..........");
    }




    /**
     * Returns a layout resource id for onCreateView to inflate; the method sets nothing itself.
     */
    protected abstract int setContentView();

    protected abstract void initView(View view);

    protected abstract void initData(View view);

    protected abstract void initListener(View view);

    /**
     * Searches only inside this fragment's inflated view. It returns null for View.NO_ID, before
     * onCreateView has run, or when no view has the id. The cast to T is unchecked, so a wrong
     * type fails with ClassCastException where the result is assigned.
     */
    public final <T extends View> T findViewById(int id){
        if (id == View.NO_ID){
            return null;
        }
        if (rootView == null ){
            return null;
        }
        View view = rootView.findViewById(id);
        return (T) view;
    }

    /**
     * Works like the one-argument lookup and also registers this fragment as the found view's
     * click listener, so clicks arrive in the subclass's onClick.
     */
    public final <T extends View> T findViewById(int id,boolean clickability){
        if (id == View.NO_ID){
            return null;
        }
        if (rootView == null ){
            return null;
        }
        View view = rootView.findViewById(id);
        view.setOnClickListener(this);
        return (T) view;
    }

    /**
     * After inflation this returns the root view's context. Until onCreateView sets rootView, it
     * returns the application-wide context from MainApplication instead.
     */
    @Override
    public Context getContext() {
        if(rootView == null){
            return MainApplication.getContext();
        }else {
            return rootView.getContext();
        }
    }
}
