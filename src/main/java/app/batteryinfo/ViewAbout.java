/*
 * Draws an about screen: a vertical gradient filling the view, with four centred lines of text
 * over it. onSizeChanged works out the gradient and the text spacing from the view size, so onDraw
 * depends on it having run first.
 */
package app.batteryinfo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

public class ViewAbout extends View {

  public ViewAbout(Context context) {
    super(context);
  }
  
  Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  Shader shader1;
  float xx,yy,h1,h2,zz;

  @Override
  public void onSizeChanged(int w,int h,int oldw,int oldh){
    super.onSizeChanged(w,h,oldw,oldh);
    xx=w;
    yy=h;
    // Text lines sit at 7, 9, 11 and 13 twentieths of the height, and the text size is one
    // twenty-fifth of the height.
    h1=h/20;
    h2=h/25;
    zz=w<h?w/2:h/2; 
    shader1=new LinearGradient(0, 0, 0,yy,new int[] { 0xFF000000, 0xFF000000, 0xFF004080}, null, Shader.TileMode.CLAMP);
  }

  @Override
  public void onDraw(Canvas canvas) {
    paint.setShader(shader1);
    canvas.drawPaint(paint);
    paint.setShader(null);
    paint.setColor(0xFFE8E8E8);
    paint.setTextSize(h2);
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText("Big Battery Indicator v1.5",xx/2,h1*7,paint);
    canvas.drawText("Copyright © 2014-2015",xx/2,h1*9,paint);
    canvas.drawText("Author: Sample Developer",xx/2,h1*11,paint);
    canvas.drawText("Mail: developer@mail.example",xx/2,h1*13,paint);
  }  
}
