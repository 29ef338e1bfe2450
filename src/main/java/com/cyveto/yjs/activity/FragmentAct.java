/*
 * Opens the fragment class named in the "classname" extra inside fragment_container.
 */
package com.cyveto.yjs.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyveto.yjs.R;
import com.cyveto.yjs.base.BaseFragmentActivity;

/**
 * Hosts the fragment named by the "classname" extra in fragment_container, under the title bar
 * that the fragment titles. Its fragments may replace themselves there; Back pops them.
 */
public class FragmentAct extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_act);
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager restores the fragment itself, so adding it again
		// would put a second copy in the container.
		if (savedInstanceState == null) {
			Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra("classname"));
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}
}
