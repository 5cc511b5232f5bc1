package com.belrelix.hungerdiagnosistool;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The User Guide: a short guide to the tools, from the user_guide string. MainActivity's back
 * stack listener matches this class by its simple name.
 */
public class UserGuideFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_guide, container, false);
	}
}
