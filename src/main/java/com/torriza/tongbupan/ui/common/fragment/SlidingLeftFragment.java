/*
 * Builds the left sliding menu. It shows the signed-in user's nickname and email, lists every
 * MenuEnum entry, and highlights the entry for the activity hosting it. On a tap it opens that
 * entry's activity and toggles the host's sliding menu. Both the list order and the hard-coded
 * highlight positions 0 to 6 rely on MenuEnum's declaration order, because the adapter is filled
 * from values(). The host must be a SlidingFragmentActivity for the tap handler's cast to succeed.
 */
package com.torriza.tongbupan.ui.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torriza.base.fragment.BaseFragment;
import com.torriza.base.view.UnScrollListView;
import com.torriza.tongbupan.app.db.model.User;
import com.torriza.tongbupan.ui.common.Session;
import com.torriza.tongbupan.ui.common.adaper.MenuAdapter;
import com.torriza.tongbupan.ui.common.enums.MenuEnum;
import com.torriza.tongbupan.ui.filelist.activity.FavoriteActivity;
import com.torriza.tongbupan.ui.filelist.activity.FileListActivtiy;
import com.torriza.tongbupan.ui.filelist.activity.LatelyOpenActivity;
import com.torriza.tongbupan.ui.inform.activity.MessageCenterActivity;
import com.torriza.tongbupan.ui.offline.activity.OfflineActivity;
import com.torriza.tongbupan.ui.search.activity.SearchActivity;
import com.torriza.tongbupan.ui.setting.activity.SettingActivity;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.calvovex.pan.R;

import java.util.Arrays;

public class SlidingLeftFragment extends BaseFragment {

    @ViewInject(R.id.tv_menu_left_nickname)
    private TextView mNickName;
    @ViewInject(R.id.tv_menu_left_username)
    private TextView mEmail;
    @ViewInject(R.id.iv_menu_left_avatar)
    private RelativeLayout mHeaderLayout;
    @ViewInject(R.id.lv_menu_left_modules)
    private UnScrollListView mModulesLv;

    /**
     * Built from a list of MenuEnum.values() in declaration order.
     */
    private MenuAdapter mMenuAdapter;

    private User mUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so the root's layout attributes from the XML are
        // not resolved against the container.
        View view = inflater.inflate(R.layout.fragment_menu_left_layout, null);

        // Injection must come before initView, which reads the @ViewInject fields; without it they
        // stay null.
        ViewUtils.inject(this, view);

        initView(view);
        return view;
    }

    private void initView(View view){

        // With no user in the session, the name and email views keep whatever text the layout
        // gives them.
        mUser = Session.getUser();
        if (mUser != null){
            mEmail.setText(mUser.getEmail());
            mNickName.setText(mUser.getNickname());
        }

        mMenuAdapter = new MenuAdapter(getActivity(), Arrays.asList(MenuEnum.values()));
        mModulesLv.setAdapter(mMenuAdapter);

        // Checked positions follow MenuEnum's declaration order, with MENU_ALL_FILES at 0 and
        // MENU_SETTING at 6, so reordering the enum means updating these numbers. A host that
        // matches none of these types gets no setChecked call.
        if (getActivity() instanceof FileListActivtiy){
            mMenuAdapter.setChecked(0);
        }else if (getActivity() instanceof FavoriteActivity){
            mMenuAdapter.setChecked(1);
        }else if (getActivity() instanceof LatelyOpenActivity){
            mMenuAdapter.setChecked(2);
        }else if (getActivity() instanceof SearchActivity){
            mMenuAdapter.setChecked(3);
        }else if (getActivity() instanceof OfflineActivity){
            mMenuAdapter.setChecked(4);
        }else if (getActivity() instanceof MessageCenterActivity){
            mMenuAdapter.setChecked(5);
        }else if (getActivity() instanceof SettingActivity){
            mMenuAdapter.setChecked(6);
        }

    }

    @OnItemClick(R.id.lv_menu_left_modules)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the module list is handled. After any branch, including a tap on the current
        // screen, the host is cast to SlidingFragmentActivity and its menu toggled, so a host of
        // another type throws ClassCastException.
        switch (parent.getId()) {
            case R.id.lv_menu_left_modules:

                // Maps the tapped row back to its constant; if the adapter keeps values() order,
                // position 3 gives MENU_SEARCH.
                MenuEnum menu = mMenuAdapter.getItem(position);
                switch (menu){
                    // Each branch starts nothing when the host already is that screen. Otherwise
                    // SINGLE_TOP plus CLEAR_TOP makes Android reuse an instance of the target
                    // already in the task: the activities above it are finished and the intent
                    // goes to its onNewIntent. When no such instance exists, a new one is started.
                    case MENU_ALL_FILES:
                        if (!(getActivity() instanceof FileListActivtiy)){
                            startActivity(new Intent(getActivity(), FileListActivtiy.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            );
                        }
                        break;
                    case MENU_FAVORITES_FILES:
                        if (!(getActivity() instanceof FavoriteActivity)){
                            startActivity(new Intent(getActivity(), FavoriteActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            );
                        }
                        break;
                    case MENU_OPEN_FILES:
                        if (!(getActivity() instanceof LatelyOpenActivity)){
                            startActivity(new Intent(getActivity(), LatelyOpenActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            );
                        }
                        break;
                    case MENU_SEARCH:
                        if (!(getActivity() instanceof SearchActivity)){
                            startActivity(new Intent(getActivity(), SearchActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            );
                        }
                        break;
                    case MENU_OFFLINE:
                        if (!(getActivity() instanceof OfflineActivity)){
                            startActivity(new Intent(getActivity(), OfflineActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            );
                        }
                        break;
                    case MENU_NOTITY:
                        if (!(getActivity() instanceof MessageCenterActivity)){
                            startActivity(new Intent(getActivity(), MessageCenterActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            );
                        }

                        break;
                    case MENU_SETTING:
                        if (!(getActivity() instanceof SettingActivity)){
                            startActivity(new Intent(getActivity(), SettingActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            );
                        }

                        break;

                }
                ((SlidingFragmentActivity) getActivity()).toggle();
                break;
        }
    }
}
