package com.ixlarex.sowearn;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The rows an UltimateRecyclerView or a ListView shows. */
public final class Lists {

	private Lists() {
	}

	/** The RecyclerView inside view. */
	public static RecyclerView recycler(View view) {
		if (view instanceof RecyclerView) {
			return (RecyclerView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The list inside view once it holds n rows, laid out so its first rows exist as views. */
	public static RecyclerView shown(View view, int n) {
		RecyclerView list = recycler(view);
		assertTrue(n + " rows", Loop.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n));
		list.layout(0, 0, 720, 1280);
		return list;
	}

	/** Lays list out tall enough for all its rows, as when scrolled to its end, and tells l it stopped there. */
	public static void stopAtEnd(ListView list, AbsListView.OnScrollListener l) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 60000);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** stopAtEnd while endpoint gets a closed connection for an answer, until the app tells of the network error. */
	public static void stopAtEndWhileDown(String endpoint, ListView list, AbsListView.OnScrollListener l) {
		StubServer.down.add(endpoint);
		try {
			stopAtEnd(list, l);
			assertTrue("network error shown", Loop.until(() -> "请检查网络...".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			StubServer.down.remove(endpoint);
		}
	}

	/** The text of view id in row i. */
	public static String text(RecyclerView list, int i, int id) {
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}
}
