/*
 * Hosts the tab screens and keeps a stack of Tasks that Back runs before it leaves the activity.
 * Screen parts push a Task with registerKeyBackStack, and they drop it with removeLastKeyBackStack
 * when their state is undone some other way. onBackPressed pops and executes the newest Task. Only
 * when the stack is empty does the activity handle Back in the normal way.
 */
package com.cyveto.yjs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import com.cyveto.yjs.R;
import com.cyveto.yjs.task.Task;

import java.util.ArrayList;

/**
 * The main screen: the tab bar (TabsFragment) below the container that shows the current tab.
 * Back first runs the last task a screen part registered (e.g. clearing the home search box).
 */
public class EcmobileMainActivity extends FragmentActivity {

	private final ArrayList<Task> keyBackStack = new ArrayList<Task>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecmobile_main_activity);
	}

	/**
	 * The support library of this app handles the layout's fragment tag only in the three-argument
	 * form, so the tag is routed there rather than to the platform's fragments.
	 */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if ("fragment".equals(name)) {
			return onCreateView(name, context, attrs);
		}
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent when the activity is reused,
		// not the intent it was created with.
		setIntent(intent);
	}

	/**
	 * A task registered again from the same place (same class) replaces the earlier one, so each
	 * keystroke of a search box does not need its own Back press.
	 */
	public void registerKeyBackStack(Task task) {
		int last = keyBackStack.size() - 1;
		// Only the top entry is compared, so two tasks of one class with another task between them
		// are both kept.
		if (last >= 0 && keyBackStack.get(last).getClass() == task.getClass()) {
			keyBackStack.remove(last);
		}
		keyBackStack.add(task);
	}

	public void removeLastKeyBackStack() {
		if (!keyBackStack.isEmpty()) {
			keyBackStack.remove(keyBackStack.size() - 1);
		}
	}

	@Override
	public void onBackPressed() {
		if (!keyBackStack.isEmpty()) {
			// The task is removed before it runs, so a task that registers itself again while
			// executing is not dropped.
			keyBackStack.remove(keyBackStack.size() - 1).execute();
		} else {
			super.onBackPressed();
		}
	}
}
