package com.torriza.base.fragment;

import android.support.v4.app.Fragment;

/**
 * Common base of the app's support fragments (SlidingLeftFragment, NullFragment). Adds nothing to
 * Fragment, so subclasses only implement what they need.
 */
public class BaseFragment extends Fragment {

}
