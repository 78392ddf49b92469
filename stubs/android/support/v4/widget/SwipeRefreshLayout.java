/*
 * Stand-in for the support library's SwipeRefreshLayout, which no registry here serves.
 * A small working replacement written from this app's callers: a layout around the page that
 * calls onRefresh() when pulled down while the page inside can't scroll further up, and whose
 * setRefreshing shows or hides a spinner.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final ProgressBar spinner;
	private final int touchSlop;
	private final float distanceToRefresh;
	private OnRefreshListener listener;
	private boolean refreshing;
	private boolean dragging;
	private float startY;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		distanceToRefresh = 64 * getResources().getDisplayMetrics().density;
		spinner = new ProgressBar(context);
		spinner.setVisibility(View.GONE);
		addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		spinner.bringToFront();
	}

	/** True when the view, or a view inside it such as a page in a frame, can scroll further up. */
	private boolean canScrollUp(View view) {
		if (view != this && view.canScrollVertically(-1)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i) != spinner && canScrollUp(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/** True when the pointer has come down more than distance while the page is at its top. */
	private boolean pulledDown(MotionEvent ev, float distance) {
		return !refreshing && !canScrollUp(this) && ev.getY() - startY > distance;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pulledDown(ev, touchSlop)) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			if (pulledDown(ev, distanceToRefresh)) {
				setRefreshing(true);
				if (listener != null) {
					listener.onRefresh();
				}
			}
			break;
		}
		return true;
	}
}
