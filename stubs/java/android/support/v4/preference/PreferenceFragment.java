// Stand-in for an outside UI library that no registry serves (see the class comment and README).
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import java.lang.reflect.Method;

/**
 * Stand-in for the support-v4 PreferenceFragment backport, as a SherlockFragment, only what the
 * app calls. It uses the platform's preference machinery: a PreferenceManager on the activity
 * (default SharedPreferences), addPreferencesFromResource inflates the XML into a PreferenceScreen,
 * which is bound to this fragment's ListView (id android.R.id.list). A row click runs the
 * preference's own click (a CheckBoxPreference toggles and persists), then
 * onPreferenceTreeClick(screen, preference); returning true there skips the preference's intent.
 */
public class PreferenceFragment extends SherlockFragment {

	private PreferenceManager mPreferenceManager;
	private PreferenceScreen mPreferenceScreen;
	private ListView mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferenceManager = new PreferenceManager(getActivity(), 100);
		try {
			// package-private in the platform: route preference clicks to onPreferenceTreeClick
			Method m = PreferenceManager.class.getDeclaredMethod("setOnPreferenceTreeClickListener",
					PreferenceManager.OnPreferenceTreeClickListener.class);
			m.setAccessible(true);
			m.invoke(mPreferenceManager, new PreferenceManager.OnPreferenceTreeClickListener() {
				@Override
				public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
					return PreferenceFragment.this.onPreferenceTreeClick(screen, preference);
				}
			});
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mList = new ListView(getActivity());
		mList.setId(android.R.id.list);
		bindPreferences();
		return mList;
	}

	@Override
	public void onDestroyView() {
		mList = null;
		super.onDestroyView();
	}

	public void addPreferencesFromResource(int preferencesResId) {
		mPreferenceScreen = mPreferenceManager.inflateFromResource(getActivity(), preferencesResId,
				mPreferenceScreen);
		bindPreferences();
	}

	public PreferenceScreen getPreferenceScreen() {
		return mPreferenceScreen;
	}

	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		return false;
	}

	private void bindPreferences() {
		if (mList != null && mPreferenceScreen != null) {
			mPreferenceScreen.bind(mList);
		}
	}
}
