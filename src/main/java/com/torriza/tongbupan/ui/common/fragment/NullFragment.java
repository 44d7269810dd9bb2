/*
 * Empty BaseFragment subclass that adds no members of its own.
 */
package com.torriza.tongbupan.ui.common.fragment;

import com.torriza.base.fragment.BaseFragment;

public class NullFragment extends BaseFragment {

}
