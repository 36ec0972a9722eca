/*
 * Draws a battery panel that repaints itself continuously. onSizeChanged derives a gradient, two
 * rectangles and 36 arc colours from the view size. onDraw reads the static battery fields of
 * BatteryService, draws labelled rows, the level as large centred digits and a ring of arcs, then
 * invalidates itself to draw the next frame.
 */
package app.batteryinfo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

public class ViewInfo extends View {
	
	/**
	 * rr is the ring rotation in degrees, advanced by one per frame and wrapped to 0 at 360.
	 */
	float rr = 0, xx, yy, h1, h2;
	int n, i, color[] = new int[36];
	RectF rectF, rectFF;
	Shader shader;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewInfo(Context context) {
		super(context);
	}

	//initialize values
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		xx = w;
		yy = h;
		// h1, a twentieth of the height, is the unit for nearly every position and size; h2 is the
		// label text size.
		h1 = yy/20;
		h2 = yy/25;
		shader = new LinearGradient(0, 0, 0, yy, 
				new int[] { 0xff000000, 0xff000000, 0xff004080 }, null, Shader.TileMode.CLAMP);
		rectF = new RectF(0, h1*0.7f, xx, h1*9.7f);
		// A square of side 8.2*h1 centred in rectF, so the arcs circle the level digits.
		rectFF = new RectF(rectF.centerX()-h1*4.1f, rectF.centerY()-h1*4.1f, 
				rectF.centerX()+h1*4.1f, rectF.centerY()+h1*4.1f);
		for(i=0; i<12 ; i++) {
			// n runs 3, 24, ..., 234 in steps of 21; e.g. i=0 gives color[0] = 0xE000FF00 +
			// 3*65536 + 252 = 0xE003FFFC.
			n = 21*i+3;
			color[i   ] = 0xE000FF00+n*256*256+(255-n);
			color[i+12] = 0xE0FF0000+(255-n)*256+n;
			color[i+24] = 0xE00000FF+(255-n)*256*256+n*256;
		}
	}

	//draw
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas); 
		int batteryLevel = BatteryService.batteryLevel;
		float batteryTemp = BatteryService.batteryTemp;
		float batteryVoltage = BatteryService.batteryVoltage;
		String
			BatteryType = BatteryService.batteryType,
			BatteryPlugged = BatteryService.batteryPlugged, 
			BatteryHealth = BatteryService.batteryHealth; 

		//背景をグラデーション描画
		paint.reset();
		// reset() clears the flags too, so anti-aliasing must be set again.
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		canvas.drawPaint(paint);
		paint.setShader(null);

		paint.setTextSize(h2);
		float w3 = h1*1.5f;
		float w4 = xx/2;
		paint.setColor(0xFF80C0FF);
		canvas.drawText("Level", w3, h1*11, paint);
		canvas.drawText("Temperature", w3, h1*12.1f, paint);
		canvas.drawText("Voltage", w3, h1*13.2f, paint);
		canvas.drawText("Type", w3, h1*14.3f, paint);
		canvas.drawText("Status", w3, h1*15.4f, paint);
		canvas.drawText("Health", w3, h1*16.5f, paint);
		paint.setColor(0xFFFF80C0);
		canvas.drawText(""+batteryLevel+"%", w4, h1*11, paint);
		// Fahrenheit is C*1.8+32, so 25.0 shows as 25.0℃/77.0℉.
		canvas.drawText(""+String.format("%.1f", batteryTemp)+"℃"+"/"+
				String.format("%.1f", (batteryTemp*1.8d+32))+"℉"
				, w4, h1*12.1f, paint);
		canvas.drawText(""+batteryVoltage+"v", w4, h1*13.2f, paint);
		canvas.drawText(BatteryType, w4, h1*14.3f, paint);
		canvas.drawText(BatteryPlugged, w4, h1*15.4f, paint);
		canvas.drawText(BatteryHealth, w4, h1*16.5f, paint);

		//残量を数字で表示
		paint.setColor(0xFFC8C8C8);
		// 100% has three digits, so it gets the smaller size 3.8*h1 to fit.
		if(batteryLevel<100)
			drawTextRect(canvas, h1*4.8f, rectF, ""+batteryLevel);
		else
			drawTextRect(canvas, h1*3.8f, rectF, ""+batteryLevel);

		//Progress Bar
		rr += 1;
		if(rr >= 360) rr = 0;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(h1*0.5f);
		for(i=0; i<36; i++) {
			paint.setColor(color[i]);
			// 8-degree arcs at 10-degree spacing leave 2-degree gaps; every start angle shifts by
			// rr.
			canvas.drawArc(rectFF, 10*i+rr, 8, false, paint);
		}
		paint.setStyle(Paint.Style.FILL);

		//次のDraw
		invalidate();
	}

	//四角形の中央に文字を描画
	public void drawTextRect(Canvas canvas, float fontSize, RectF r, String string) {
		float Left = r.left;
		float Top = r.top;
		float Right = r.right;
		float Bottom = r.bottom;

		paint.setTextSize(fontSize);
		float t1 = paint.ascent();
		float t2 = paint.descent()-t1;
		paint.setTextAlign(Paint.Align.CENTER);
		// ascent() is negative, so Top-t1 drops the baseline by the ascent, and adding half of
		// (box height minus text height t2) centres the text vertically.
		canvas.drawText(string, (Right-Left+1)/2+Left, Top-t1+(Bottom-Top+1-t2)/2, paint);
		paint.setTextAlign(Paint.Align.LEFT);
	}
}
