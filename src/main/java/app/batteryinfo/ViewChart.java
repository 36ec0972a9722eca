/*
 * Chart view that reads the per-level seconds stored by BatteryService.levelTime and draws them as
 * horizontal bars. There is one bar per level, from 100 at the top to 0 at the bottom, and bar
 * length is in minutes, capped at 60. After each level change the service invalidates the newest
 * chart through the static weak reference, and onDraw rereads the preferences on every draw. The
 * level last left, taken from batteryLevelOld2, is printed in the title row and its bar gets its
 * own colour.
 */
package app.batteryinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import java.lang.ref.WeakReference;

public class ViewChart extends View {

	public ViewChart(Context context) {
		super(context);
		this.context = context;
		// Static handle that lets the service invalidate the current chart. It points to the last
		// chart created, weakly, so a closed screen can still be collected.
		view = new WeakReference<View>(this);
	}

	Context context;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Shader shader;
	float xx, yy, w1, h1, h2;
	int[] time = new int[101];
	RectF rectF = new RectF();
	int i, n;
	static WeakReference<View> view;

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		xx = w;
		yy = h;
		// Layout uses a 20 by 20 grid of the view: w1 and h1 are one cell, and h2 sets the text
		// size.
		h1 = yy / 20;
		h2 = yy / 25;
		w1 = xx / 20;
		shader = new LinearGradient(0, 0, 0, yy, new int[] { 0xFF000000, 0xFF000000, 0xFF004080 }, null,
				Shader.TileMode.CLAMP);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		canvas.drawPaint(paint);
		paint.setShader(null);
		SharedPreferences share = context.getSharedPreferences("BatteryInfo", Context.MODE_PRIVATE);
		for (i = 0; i < 101; i++) {
			// Converts seconds to whole minutes, rounded up: 61 s becomes 2. Levels never recorded
			// stay 0 and get no bar.
			time[i] = (int) Math.ceil(share.getInt("level" + i, 0) / 60f);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF80C0FF);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize(h2 * 0.9f);
		canvas.drawText("Level% vs Minutes", w1 * 18.8f, h1 * 1.05f, paint);
		paint.setTextSize(h2 * 0.8f);
		for (i = 0; i < 10; i++) {
			// Labels run from 100% down to 10%, 1.5 cells apart, matching ten level rows of 0.15
			// cells each.
			canvas.drawText((100 - i * 10) + "%", w1 * 2.4f, h1 * (1.8f + 1.5f * i), paint);
		}
		paint.setTextAlign(Paint.Align.LEFT);
		for (i = 0; i < 7; i++) {
			if (i > 0) {
				// Minute labels run from 0 to 60, 2.7 cells apart. A bar of n minutes is 0.27n
				// cells long, so 10 minutes reaches the next label.
				canvas.drawText(i * 10 + "", w1 * (1.95f + 2.7f * i), h1 * 17.25f, paint);
			} else {
				canvas.drawText("0m", w1 * 1.95f, h1 * 17.25f, paint);
			}
		}
		int b = BatteryService.batteryLevelOld2;
		paint.setColor(0xFFFF80C0);
		paint.setTextSize(h2 * 0.9f);
		// b is 999 until a level change happens; *** is then printed instead of reading past the
		// array.
		if (b < 101) {
			canvas.drawText(b + "%," + time[b] + "m", w1 * 2.6f, h1 * 1, paint);
		} else {
			canvas.drawText("***", w1 * 2.6f, h1 * 1.05f, paint);
		}
		for (i = 0; i < 101; i++) {
			if (time[100 - i] > 0) {
				// The colour alternates every five levels (rows 0–4 one colour, 5–9 the other), so
				// bands of levels are easy to tell apart.
				if (i % 10 > 4) {
					paint.setColor(0xFF00A0F0);
				} else {
					paint.setColor(0xFF80C000);
				}
				if (b == 100 - i) {
					paint.setColor(0xFFE00090);
				}
				n = time[100 - i];
				// The cap keeps the bar inside the plot: 2.6 + 0.27 × 60 = 18.8, which is the
				// frame's right edge.
				if (n > 60) {
					n = 60;
				}
				rectF.set(w1 * 2.6f, h1 * (1.5f + 0.15f * i), w1 * (2.6f + 0.27f * n), h1 * (1.65f + 0.15f * i));
				canvas.drawRect(rectF, paint);
			}
		}
		paint.setColor(0x80808080);
		paint.setStyle(Paint.Style.STROKE);
		// Line width grows at one pixel per 360 pixels of width, and never goes below 1.
		if (xx / 360f >= 1) {
			paint.setStrokeWidth(xx / 360f);
		} else {
			paint.setStrokeWidth(1);
		}
		canvas.drawRect(w1 * 2.6f, h1 * 1.5f, w1 * 18.8f, h1 * 16.65f, paint);
		for (i = 1; i < 12; i++) {
			// Vertical grid lines every 1.35 cells, which is 5 minutes at 0.27 cells per minute.
			canvas.drawLine(w1 * (2.6f + 1.35f * i), h1 * 1.5f, w1 * (2.6f + 1.35f * i), h1 * 16.65f, paint);
		}
		for (i = 1; i < 20; i++) {
			// Horizontal grid lines every 0.75 cells, which is 5 levels at 0.15 cells per level.
			canvas.drawLine(w1 * 2.6f, h1 * (1.5f + 0.75f * i), w1 * 18.8f, h1 * (1.5f + 0.75f * i), paint);
		}
	}
}
