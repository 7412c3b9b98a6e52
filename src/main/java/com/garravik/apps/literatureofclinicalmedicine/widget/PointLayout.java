package com.garravik.apps.literatureofclinicalmedicine.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page-indicator dots: count dots in a centred row, the selected one highlighted.
 */
public class PointLayout extends View {
	private int count;
	private int select;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PointLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCount(int count) {
		if (this.count != count) {
			this.count = count;
			invalidate();
		}
	}

	/**
	 * Kept as given, also when not below count; only the drawing clamps it.
	 */
	public void setSelect(int select) {
		if (this.select != select) {
			this.select = select;
			invalidate();
		}
	}

	public int getSelect() {
		return select;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = 3 * getResources().getDisplayMetrics().density;
		float x = (getWidth() - (count * 4 - 2) * radius) / 2 + radius;
		int selected = Math.max(0, Math.min(select, count - 1));
		for (int i = 0; i < count; i++) {
			paint.setColor(i == selected ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * 4 * radius, getHeight() / 2f, radius, paint);
		}
	}
}
