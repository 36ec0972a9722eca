/*
 * Preview view that shows six icon sets one below another so they can be compared. Each set gets a
 * heading and four rows of ten drawables, looked up by name at run time. onMeasure fixes the
 * height from the width, and onDraw bases all spacing on the unit it computes.
 */
package app.batteryinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class ViewFont extends View {

  public ViewFont(Context context) {
    super(context);
    packageName = context.getPackageName();
    mNoScale = new BitmapFactory.Options();
    // Decoding without scaling keeps each bitmap's pixel size independent of screen density. rect
    // then takes the top-left 64×64 pixels as the source.
    mNoScale.inScaled = false;
  }
  
  Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  Rect rect = new Rect(0,0,64,64);
  String[] fontName = {"Font 1","Font 2","Font 3","Font 4","Font 5","Font 6"};
  String[] fontFile = {"na","nb","nc","nd","ne","nf"};
  String packageName;
  int i,j,k,xx,yy,ww,fontSize,lineSize;
  BitmapFactory.Options mNoScale;
  RectF rectf = new RectF();
  Bitmap bitmap;

  @Override
  public void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
    super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    xx = MeasureSpec.getSize(widthMeasureSpec);
    ww = xx/10;
    // Each set takes five units of height (its heading plus four icon rows), so six sets need 30
    // units.
    yy = ww*30;
    fontSize = xx/18;
    setMeasuredDimension(xx,yy);
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawColor(0xFF000000);
    paint.setTextSize(fontSize);
    for(i=0;i<6;i++){
      paint.setColor(0xFF888888);
      canvas.drawLine(0,ww*(0.85f+i*5)-1,xx,ww*(0.85f+i*5)-1,paint);
      canvas.drawLine(0,ww*(0.85f+i*5),xx,ww*(0.85f+i*5),paint);
      paint.setColor(0xFFCCCCCC);
      canvas.drawText(fontName[i],ww*0.2f,ww*(0.65f+i*5),paint);
    }
    for(i=0;i<6;i++){
      for(j=0;j<4;j++){
        for(k=0;k<10;k++){
          // Row j holds names numbered j*30+1 to j*30+10. For example, set "nb", j = 2, k = 0
          // gives "nb061".
          String s = fontFile[i] + String.format("%03d",((j*30)+k+1));
          int icon = getResources().getIdentifier(s,"drawable",packageName);
          bitmap = BitmapFactory.decodeResource(getResources(),icon,mNoScale);
          // Each icon fills 0.8 of its unit cell, leaving a gap between neighbours; a null bitmap
          // leaves its cell empty.
          rectf.set(k*ww,ww*(1+i*5+j),ww*(k+0.8f),ww*(1.8f+i*5+j));
          if(bitmap != null) canvas.drawBitmap(bitmap,rect,rectf,paint);
        }
      }
    }
  }  
}
