/*
 * Base for fragments hosted by ColorCallScreenActivity. getCallScreenActivity returns null when
 * detached and otherwise casts the host.
 */
package com.bridetor.colorcallscreen.fragment;

import androidx.fragment.app.Fragment;

import com.bridetor.colorcallscreen.activities.ColorCallScreenActivity;

public abstract class BaseFragment extends Fragment {
    public ColorCallScreenActivity getCallScreenActivity(){
        return getActivity() == null ? null : (ColorCallScreenActivity) getActivity();
    }
}
