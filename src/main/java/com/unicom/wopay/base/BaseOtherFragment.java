/*
 * Gives subclasses create, destroy, resume and pause hooks. Resume and pause are gated on two
 * flags: resumed, set by the lifecycle, and visible, set by the user-visible hint.
 */
package com.unicom.wopay.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseOtherFragment extends Fragment {

    private boolean isResume = false;
    private boolean isVisbleToUser = false;

    protected void onFragmentCreate(Bundle savedInstanceState) {
    }

    protected void onFragmentDestroy() {
    }

    protected void onFragmentResume() {
    }

    protected void onFragmentPause() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onFragmentCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        onFragmentDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume fires the hook only if the hint already said visible; otherwise a later
        // setUserVisibleHint(true) does it.
        isResume = true;
        if (isVisbleToUser) {
            onFragmentResume();
        }
    }

    @Override
    public void onPause() {
        isResume = false;
        if (isVisbleToUser) {
            onFragmentPause();
        }
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisbleToUser = isVisibleToUser;
        // While resumed, each hint call fires a hook, so calling setUserVisibleHint(true) twice
        // fires onFragmentResume twice; while not resumed, only the flag changes.
        if (isResume) {
            if (isVisibleToUser) {
                onFragmentResume();
            } else {
                onFragmentPause();
            }
        }
    }


}
