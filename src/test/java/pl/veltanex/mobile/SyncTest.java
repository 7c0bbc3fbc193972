package pl.veltanex.mobile;

import android.widget.Spinner;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SyncTest extends AppTest {

	@Test
	public void firstRunSyncsTheUsersData() {
		synced(PH, PH_PASSWORD);
		MainActivity m = start(MainActivity.class, null);
		Spinner s = m.findViewById(R.id.spinnerMagazyn);
		assertEquals(2, s.getCount());
	}
}
