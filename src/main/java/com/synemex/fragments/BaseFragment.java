/*
 * Fragment base class whose getCurrentActivity falls back to the activity tracked by SFManager
 * when the fragment has none, so subclasses can still reach an Activity before attach or after
 * detach.
 */
package com.synemex.fragments;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.synemex.utils.SFManager;

/**
 * Base class for a {@link android.support.v4.app.Fragment}
 *
 */
public class BaseFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public Activity getCurrentActivity() {
        Activity activity = getActivity();
        // getActivity returns null while the fragment is not attached, which is when the fallback
        // is used.
        if (activity == null) {
            activity = SFManager.getInstance().getCurrentActivity();
        }
        return activity;
    }
}
