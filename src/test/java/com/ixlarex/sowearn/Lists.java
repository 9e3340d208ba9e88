package com.ixlarex.sowearn;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The rows an UltimateRecyclerView shows. */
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

	/** The text of view id in row i. */
	public static String text(RecyclerView list, int i, int id) {
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}
}
