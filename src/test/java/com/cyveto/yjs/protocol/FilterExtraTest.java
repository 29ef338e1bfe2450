/*
 * Checks that a FILTER placed in an Intent as a Serializable extra survives the Intent being
 * written to a Parcel and read back, as when one screen starts another with it.
 */
package com.cyveto.yjs.protocol;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterExtraTest {

	/** The Find tab's flash-sale entry hands GoodsListPromoteAct a FILTER object as an extra. */
	@Test
	public void filterSurvivesAParcelledIntent() throws Exception {
		FILTER filter = new FILTER();
		filter.is_promote = 1;
		Intent intent = new Intent().putExtra("filter", filter);

		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The read must start from the beginning of the data just written.
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		FILTER back = (FILTER) received.getSerializableExtra("filter");
		assertEquals(1, back.toJson().getInt("is_promote"));
	}
}
