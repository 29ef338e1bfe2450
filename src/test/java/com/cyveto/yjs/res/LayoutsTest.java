/*
 * Inflates every layout listed in R.layout with the main screen's inflater and collects each
 * failure's root cause, so one run reports every broken layout at once.
 */
package com.cyveto.yjs.res;

import static org.junit.Assert.assertEquals;

import android.content.res.XmlResourceParser;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.cyveto.yjs.R;
import com.cyveto.yjs.ShopTestBase;
import com.cyveto.yjs.activity.EcmobileMainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;

/** Every layout inflates with the main screen's inflater: each view class exists and has the type the layout says. */
public class LayoutsTest extends ShopTestBase {

	@Test
	public void everyLayoutInflates() throws Exception {
		EcmobileMainActivity main = start(EcmobileMainActivity.class);
		// The screen's own tab bar goes first, as its layout is inflated again below (fragment ids are unique).
		FragmentManager fm = main.getSupportFragmentManager();
		fm.beginTransaction().remove(fm.findFragmentById(R.id.tabs_fragment)).commit();
		fm.executePendingTransactions();
		LayoutInflater inflater = main.getLayoutInflater();
		List<String> broken = new ArrayList<String>();
		for (Field f : R.layout.class.getFields()) {
			int id = f.getInt(null);
			XmlResourceParser xml = main.getResources().getLayout(id);
			// Skips to the root element to learn whether the layout is a merge.
			while (xml.next() != XmlPullParser.START_TAG) {
			}
			boolean merge = "merge".equals(xml.getName());
			try {
				// A merge layout can be inflated only with attachToRoot true, so that flag follows
				// the root tag. Every layout gets a fresh FrameLayout as its parent.
				inflater.inflate(id, new FrameLayout(main), merge);
			} catch (RuntimeException e) {
				Throwable cause = e;
				// Walks to the innermost cause, which names the missing class or wrong type rather
				// than the inflation wrapper around it.
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				broken.add(f.getName() + ": " + cause);
			}
		}
		// Comparing with the empty string makes a failure print every broken layout, one per line.
		assertEquals("", String.join("\n", broken));
	}
}
