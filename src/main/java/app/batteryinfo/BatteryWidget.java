/*
 * App widget that draws the current battery percent into a bitmap. The bitmap shows a black disc
 * with the number in the middle and a ring of 36 arcs, with the arcs above the level dimmed.
 * onUpdate runs both when the system calls it and when BatteryService calls it directly after a
 * level change. Enabling the first widget starts the service. Tapping the image opens BatteryMain.
 */
package app.batteryinfo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RemoteViews;

public class BatteryWidget extends AppWidgetProvider {

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		context.startService(new Intent(context, BatteryService.class));
	}

	int batteryLevel;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		Intent intent1 = new Intent(context, BatteryMain.class);
		PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 0, intent1, 0);
		views.setOnClickPendingIntent(R.id.imageView, pendingIntent1);
		// Read from the service's static field. Before the service has handled a broadcast, this
		// is the field's default of 0.
		batteryLevel = BatteryService.batteryLevel;
		// Specify bitmap with pixel size
		float density = context.getResources().getDisplayMetrics().density;
		// Converts a 64 dp square to pixels: density 2.0 gives 128 px.
		int xx = (int) (64 * density);
		Bitmap bitmap = Bitmap.createBitmap(xx, xx, Bitmap.Config.ARGB_8888);
		drawBitmap(bitmap);
		views.setImageViewBitmap(R.id.imageView, bitmap);
		// Instruct the widget manager to update the widget
		for (int appWidgetId : appWidgetIds) {
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	public void drawBitmap(Bitmap bitmap) {
		int xx = bitmap.getWidth();
		RectF rectF = new RectF(0, 0, xx, xx);
		Canvas canvas = new Canvas(bitmap);
		paint.setColor(0xFF000000);
		canvas.drawCircle(xx / 2, xx / 2, xx * 0.46f, paint);
		paint.setColor(0xFFF0F0F0);
		// The three-digit value 100 gets smaller text so that it fits inside the disc.
		if (batteryLevel < 100) {
			drawTextRect(canvas, xx * 0.45f, rectF, batteryLevel + "");
		} else {
			drawTextRect(canvas, xx * 0.35f, rectF, batteryLevel + "");
		}

		// Builds three bands of 12 colours, all with alpha 0xE8. Each band keeps one channel full
		// and trades the other two as n runs from 3 to 234 in steps of 21. For example, i = 0 in
		// the first band gives red 3, green 255, blue 252.
		int[] color = new int[36];
		for (int i = 0; i < 12; i++) {
			int n = i * 21 + 3;
			color[i] = 0xE800FF00 + (256 * 256 * n) + (255 - n);
			color[i + 12] = 0xE8FF0000 + (256 * (255 - n)) + n;
			color[i + 24] = 0xE80000FF + (256 * 256 * (255 - n)) + (256 * n);
		}
		// dim the segments above the current level
		for (int i = batteryLevel * 36 / 100; i < 36; i++) {
			// Subtracting 0x80000000 lowers the alpha from 0xE8 to 0x68 and leaves the colour
			// bytes unchanged.
			color[i] -= 0x80000000;
		}

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(xx / 10);
		float r1 = xx * 0.4f;
		rectF.set(xx / 2 - r1, xx / 2 - r1, xx / 2 + r1, xx / 2 + r1);
		for (int i = 0; i < 36; i++) {
			paint.setColor(color[i]);
			// Each arc covers 8 of its 10 degrees. The start at -90 puts segment 0 at the top, and
			// the following segments run clockwise.
			canvas.drawArc(rectF, i * 10 - 90, 8, false, paint);
		}
		// Resets the fill style because paint is a field that the next call reuses.
		paint.setStyle(Paint.Style.FILL);
	}

	public void drawTextRect(Canvas canvas, float textSize, RectF rectF, String text) {
		float x1 = rectF.left;
		float y1 = rectF.top;
		float x2 = rectF.right;
		float y2 = rectF.bottom;
		paint.setTextSize(textSize);
		float h1 = paint.ascent();
		float h2 = paint.descent() - h1;
		paint.setTextAlign(Paint.Align.CENTER);
		// Centres the text vertically. The baseline is top − ascent + (box height − text height) /
		// 2, where ascent is negative.
		canvas.drawText(text, (x2 - x1 + 1) / 2 + x1, y1 - h1 + (y2 - y1 + 1 - h2) / 2, paint);
		paint.setTextAlign(Paint.Align.LEFT);
	}
}
