/*
 * Opens the report screen, ticks one reason and submits. It checks in the stub server's report
 * list that exactly one report arrived with that reason's type id. It then checks that the screen
 * finishes with a success toast.
 */
package com.ixlarex.sowearn.activity.comment;

import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.ixlarex.sowearn.AppRunner;
import com.ixlarex.sowearn.Loop;
import com.ixlarex.sowearn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class ReportActivityTest {

	@Test
	public void tickedReasonIsReported() {
		List<?> reports = StubServer.store().reports;
		// The size before submitting is the baseline, so earlier reports don't matter and the new
		// entry is read at index before.
		int before = reports.size();
		ReportActivity a = Robolectric.buildActivity(ReportActivity.class).setup().get();
		((CheckBox) a.findViewById(R.id.false_information)).setChecked(true);
		a.findViewById(R.id.btn_release).performClick();
		assertTrue("report stored", Loop.until(() -> reports.size() == before + 1));
		// The stored report is matched as text, so this only checks that its JSON form holds
		// typeId "2", the id the false-information box sends.
		assertTrue("with the ticked reason", reports.get(before).toString().contains("\"typeId\":\"2\""));
		assertTrue("user told, screen closed", Loop.until(() -> a.isFinishing() && "举报成功".equals(ShadowToast.getTextOfLatestToast())));
	}
}
