/*
 * Shows a settings screen with two action buttons and six font buttons, each previewing four
 * bitmaps of one font set. The constructor decodes all 24 bitmaps unscaled, onSizeChanged lays out
 * the eight button rectangles from the view size, and onDraw paints them, shading pressed ones by
 * flagButton. onTouchEvent fires an action only when the finger lifts inside the button it went
 * down on: toggling the indicator, opening BatteryFont, or saving a font prefix through saveFont.
 * Indicator state is mirrored into the static fields of BatteryService.
 */
package app.batteryinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

//settings window
public class ViewSettings extends View {

	float h1, h2, w1, xx, yy;
	/**
	 * rectF[0] and rectF[1] are the action buttons; rectF[2..7] are the font buttons, in the same
	 * order as the bitmap groups.
	 */
	RectF rectF[] = new RectF[8];
	boolean flagButton[] = new boolean[9];//0:flagIndicator ,1:view font, 2-7:change font
	Shader shader;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	int i, j, n;
	Context context;
	/**
	 * Six fonts with four images each; font row i uses entries i*4 to i*4+3, read by onDraw as
	 * bm[i*4+j].
	 */
	int font[] = new int[] {
		R.drawable.na095, R.drawable.na070, R.drawable.na040, R.drawable.na015,
		R.drawable.nb095, R.drawable.nb070, R.drawable.nb040, R.drawable.nb015,
		R.drawable.nc095, R.drawable.nc070, R.drawable.nc040, R.drawable.nc015,
		R.drawable.nd095, R.drawable.nd070, R.drawable.nd040, R.drawable.nd015,
		R.drawable.ne095, R.drawable.ne070, R.drawable.ne040, R.drawable.ne015,
		R.drawable.nf095, R.drawable.nf070, R.drawable.nf040, R.drawable.nf015
	};
	String buttonName = "";
	boolean flagIndicator = true;
	int buttonColor1 = 0xff004890;
	int buttonColor2 = 0xff480090;
	/**
	 * drawTextRect reads buttonColor, so it must be set before each call; buttonColor2 marks a
	 * pressed button.
	 */
	int buttonColor = buttonColor1;
	Bitmap bm[] = new Bitmap[24];
	BitmapFactory.Options mNoScale;
	/**
	 * Source region: the top-left 64x64 pixels of each bitmap, scaled into rectf when drawn.
	 */
	Rect rect = new Rect(0, 0, 64, 64);
	RectF rectf = new RectF();

	public ViewSettings(Context context) {
		super(context);
		this.context = context;
		flagIndicator = BatteryService.flagIndicator;
		//bitmap generate
		mNoScale = new BitmapFactory.Options();
		// inScaled=false keeps decoded bitmaps at their pixel size instead of scaling them for
		// screen density.
		mNoScale.inScaled = false;
		for(i=0;i<24;i++)
			bm[i] = BitmapFactory.decodeResource(getResources(), font[i], mNoScale);
	}

	//initialize values
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		xx = w;
		yy = h;
		h1 = yy/20;
		h2 = yy/25;
		w1 = xx/20;
		shader = new LinearGradient(0, 0, 0, yy, 
				new int[] { 0xff000000, 0xff000000, 0xff000000, 0xff004080 }, null, Shader.TileMode.CLAMP);
		rectF[0] = new RectF( w1, 2*h1, 9.7f*w1, 3.5f*h1);
		rectF[1] = new RectF(10.3f*w1, 2*h1, 19*w1, 3.5f*h1);
		for(i=0;i<3;i++)
			for(j=0;j<2;j++) {
				n = i*2+j;
				// Two columns by three rows with n=i*2+j; e.g. i=1, j=1 gives rectF[5] spanning x
				// 10.3*w1..19*w1 and y 8.9*h1..11.3*h1.
				rectF[n+2] = new RectF((1+9.3f*j)*w1, (6+2.9f*i)*h1, (9.7f+9.3f*j)*w1, (8.4f+2.9f*i)*h1);
			}
	}

	//draw
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas); 
		//背景をグラデーション描画
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		canvas.drawPaint(paint);
		paint.setShader(null);

		paint.setColor(0xFF80C0FF);
		paint.setTextSize(h2*0.9f);

		//draw cells
		canvas.drawText("Action", w1, 1.5f*h1, paint);
		canvas.drawText("Change Font", w1, 5.5f*h1, paint);
		if(flagIndicator) buttonName = "Hide Indicator";
		else              buttonName = "Show Indicator";
		buttonColor = flagButton[0] ? buttonColor2 : buttonColor1;
		drawTextRect(canvas, h2*0.9f, rectF[0], buttonName);
		buttonColor = flagButton[1] ? buttonColor2 : buttonColor1;
		drawTextRect(canvas, h2*0.9f, rectF[1], "View Font");
		for(i=0; i<6; i++) {
			buttonColor = flagButton[i+2] ? buttonColor2 : buttonColor1;
			paint.setColor(buttonColor);
			canvas.drawRoundRect(rectF[i+2], h1/10, h1/10, paint);

			float Left   = rectF[i+2].left;
			float Top    = rectF[i+2].top;
			float Right  = rectF[i+2].right;
			float Bottom = rectF[i+2].bottom;
			// Four icons 0.9*h1 wide at a 1.1*h1 pitch span 3*1.1+0.9 = 4.2*h1, so this offset
			// centres the row horizontally.
			Left += (Right-Left-h1*4.2f)/2;
			Top  += (Bottom-Top-h1)/2;
			for(j=0; j<4; j++) {
				rectf.set(h1*1.1f*j+Left, Top, h1*1.1f*j+Left+h1*0.9f, Top+h1*0.9f);
				canvas.drawBitmap(bm[i*4+j], rect, rectf, paint);
			}
		}
	}

	// ontouchevent
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				for(i=0;i<8;i++)
					if (rectF[i].contains(x, y)) {
						flagButton[i] = true;
						invalidate();
						// Stops at the first hit, so at most one button is marked pressed per
						// touch.
						break;
					}
				break;
			case MotionEvent.ACTION_MOVE:
				// Sliding off a pressed button clears its flag, so a later release there triggers
				// nothing.
				for(i=0;i<8;i++)
					if (flagButton[i] && !rectF[i].contains(x, y)) {
						flagButton[i] = false;
						invalidate();
					}
				break;
			case MotionEvent.ACTION_UP:
				// An action fires only if its button was pressed on ACTION_DOWN and the finger is
				// still inside it on release.
				if (flagButton[0] && rectF[0].contains(x, y)) {//hide
					if(flagIndicator) {
						flagIndicator = false;
						BatteryService.hideIndicator();
						BatteryService.flagIndicator = false;
					}
					else {
						flagIndicator = true;
						BatteryService.showIndicator();
						BatteryService.flagIndicator = true;
					}
				}
				if (flagButton[1] && rectF[1].contains(x, y))//view font
					context.startActivity(new Intent(context, BatteryFont.class));
				for(i=0; i<6; i++)
					if (flagButton[i+2] && rectF[i+2].contains(x, y)) {//change font
						String s = "";
						// Index i maps to the prefix of font row i, matching the resource name
						// groups in font.
						switch(i) {
							case 0: s = "na"; break;
							case 1: s = "nb"; break;
							case 2: s = "nc"; break;
							case 3: s = "nd"; break;
							case 4: s = "ne"; break;
							case 5: s = "nf"; break;
						}
						saveFont(s);
						break;
					}
				// Every press flag clears on release whether or not an action ran, and the redraw
				// removes the pressed shading.
				for(i=0;i<8;i++) flagButton[i] = false;
				invalidate();
				break;
		}
		return true;
	}

	// save font
	public void saveFont(String name) {
		SharedPreferences share = context.getSharedPreferences("BatteryInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString("fontName", name);
		// commit() writes synchronously before the service font name is updated and the indicator
		// shown.
		editor.commit();
		// Choosing a font also turns the indicator on, both here and in BatteryService.
		flagIndicator = true;
		BatteryService.fontName = name;
		BatteryService.showIndicator();
		BatteryService.flagIndicator = true;
	}

	//文字入り四角形
	public void drawTextRect(Canvas canvas, float fontSize, RectF r, String string) {
		float Left   = r.left;
		float Top    = r.top;
		float Right  = r.right;
		float Bottom = r.bottom;

		// Fills the box with the caller-set buttonColor, then draws white text centred by the
		// ascent/descent baseline formula.
		paint.setColor(buttonColor);
		canvas.drawRoundRect(r, h1/10, h1/10, paint);

		paint.setTextSize(fontSize);
		float t1 = paint.ascent();
		float t2 = paint.descent()-t1;
		paint.setColor(0xFFFFFFFF);
		paint.setTextAlign(Paint.Align.CENTER);
		// Restores left alignment because the same paint is reused for the left-aligned labels in
		// onDraw.
		canvas.drawText(string, (Right-Left+1)/2+Left, Top-t1+(Bottom-Top+1-t2)/2, paint);
		paint.setTextAlign(Paint.Align.LEFT);
	}
}
