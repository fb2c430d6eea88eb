/*
 * Child 0 is always the control ImageView added in the constructor; items from addItem follow it.
 * setExpanded shows or hides children 1 onward and turns the plus icon 45 degrees. onMeasure and
 * onLayout skip GONE children and place the rest left to right, separated by gap and centred
 * vertically. Collapsed, the view shrinks to the control alone.
 */
package myclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A collapsible menu in a row: tapping the control button shows the items to its right, and
 * tapping an item runs its listener and hides the items again.
 */
public class RayMenu extends ViewGroup {

	private ImageView control;
	private boolean expanded = false;
	private int gap;

	public RayMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8 dp in pixels, for example 16 px at density 2.
		gap = (int) (8 * getResources().getDisplayMetrics().density);
		control = new ImageView(context);
		control.setImageResource(android.R.drawable.ic_input_add);
		control.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setExpanded(!expanded);
			}
		});
		addView(control, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void addItem(View item, final View.OnClickListener listener) {
		// A new item matches the current state, so adding while expanded shows it at once.
		item.setVisibility(expanded ? VISIBLE : GONE);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item's own listener runs before the menu collapses.
				listener.onClick(v);
				setExpanded(false);
			}
		});
		addView(item);
	}

	private void setExpanded(boolean expand) {
		expanded = expand;
		control.setRotation(expand ? 45 : 0);
		for (int i = 1; i < getChildCount(); i++)
			getChildAt(i).setVisibility(expand ? VISIBLE : GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			// The gap goes only between children. A 48 px control and two 48 px items with gap 16
			// measure 176 plus padding.
			width += (width > 0 ? gap : 0) + child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		width += getPaddingLeft() + getPaddingRight();
		height += getPaddingTop() + getPaddingBottom();
		// resolveSize clamps the wanted size to what the parent allows.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = getPaddingLeft();
		int innerHeight = b - t - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			// Centres each child in the height between the paddings.
			int y = getPaddingTop() + (innerHeight - child.getMeasuredHeight()) / 2;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + gap;
		}
	}
}
