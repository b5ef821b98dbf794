package com.lanvato.underwear.ui.app.base;

import android.support.v4.app.Fragment;

/**
 * Support-library fragment at the root of the app's fragments, so they can be placed with a
 * FragmentTransaction in BaseFragmentActivity.
 */
public class BaseFragment extends Fragment {

	protected String TAG = getClass().getSimpleName();
}
