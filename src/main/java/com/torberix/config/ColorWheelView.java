/*
 * Custom view that draws the colour picker for ColorPickerPreference: a hue ring, a filled centre
 * swatch and a horizontal brightness bar below them. Touches on the ring or the bar pick a colour,
 * write it into the preference's selectedColor, swatchPaint and hexInput, and then redraw.
 * Pressing inside the centre and lifting there reports the swatch colour to the
 * OnColorChangedListener. The view and the preference share state only through those three fields,
 * and the constructor must run before any draw or touch because it creates swatchPaint and the hue
 * shader.
 */
package com.torberix.config;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

import com.torberix.vipimage.AppSettings;

class ColorWheelView extends View
{
  /**
   * Bar geometry in unscaled pixels; the constructor replaces barTop and barBottom with values
   * derived from centerY and strokeWidth.
   */
  private float barBottom = 200.0F;
  private float barHalfWidth = 100.0F;
  private float barTop = 120.0F;
  private Paint barPaint;
  private RectF bounds = new RectF();
  /**
   * While a centre press is held, true when the finger is inside the centre circle; onDraw uses it
   * to choose full or half alpha for the highlight ring.
   */
  private boolean centerActive;
  private float centerY = 80.0F;
  /**
   * True from a down event inside the centre until the next up event; while it is set, moves
   * change only centerActive and never the colour.
   */
  private boolean centerPressed;
  private ColorPickerPreference.OnColorChangedListener colorListener;
  private float innerRadius = 30.0F;
  /**
   * Three bar gradient stops; slot 1 holds the current colour and is refreshed from the swatch
   * whenever onDraw rebuilds the shader.
   */
  private int[] brightnessColors;
  private Paint huePaint;
  private final int[] hueColors;
  private float radius = 80.0F;
  /**
   * When true, onDraw rebuilds the bar gradient from the swatch colour. A bar touch clears it for
   * the next draw only, because onDraw sets it back to true at its end, so the bar is not rebased
   * on the colour just picked from it.
   */
  private boolean shaderDirty;
  private float strokeWidth = 40.0F;
  final ColorPickerPreference preference;

  /**
   * paramInt is the starting colour: it becomes selectedColor, the swatch colour, the bar's middle
   * stop and the hex text; the preference's hexInput must already exist because it is written
   * here.
   */
  ColorWheelView(ColorPickerPreference colorPickerPreference, Context paramContext, ColorPickerPreference.OnColorChangedListener paramOnColorChangedListener, int paramInt)
  {
    super(paramContext);
    this.preference = colorPickerPreference;

    // scale all sizes by the configured line scale
    this.radius = (this.radius * AppSettings.lineScale);
    this.centerY = (this.centerY * AppSettings.lineScale);
    this.innerRadius = (this.innerRadius * AppSettings.lineScale);
    this.barHalfWidth = (this.barHalfWidth * AppSettings.lineScale);
    this.strokeWidth = (this.strokeWidth * AppSettings.lineScale);
    // The bar begins 10 unscaled pixels below centerY and is one stroke tall; with lineScale 1,
    // barTop is 90 and barBottom is 130.
    this.barTop = (this.centerY + 10.0F);
    this.barBottom = (this.barTop + this.strokeWidth);

    this.colorListener = paramOnColorChangedListener;
    int i=-65536;

    // Seven evenly spaced hue stops whose first and last entries are the same value, so the sweep
    // closes without a seam; colorAt interpolates over this same array.
    this.hueColors = new int[]{i, -65281, -16776961, -16711681, -16711936, -256, i};
    // Centred at the origin because onDraw translates the canvas to the wheel centre before
    // drawing the ring.
    SweepGradient localSweepGradient = new SweepGradient(0.0F, 0.0F, this.hueColors, null);
    this.huePaint = new Paint(1);
    this.huePaint.setShader(localSweepGradient);
    this.huePaint.setStyle(Paint.Style.STROKE);
    this.huePaint.setStrokeWidth(this.strokeWidth);

    colorPickerPreference.selectedColor = paramInt;
    colorPickerPreference.swatchPaint = new Paint(1);
    colorPickerPreference.swatchPaint.setColor(paramInt);
    colorPickerPreference.swatchPaint.setStrokeWidth(this.innerRadius);
    // ARGB text built from two upper-case hex digits per channel, such as #FF3366CC.
    String str = "#"+hexByte(Color.alpha(paramInt))+hexByte(Color.red(paramInt))+hexByte(Color.green(paramInt))+hexByte(Color.blue(paramInt));
    colorPickerPreference.hexInput.setText(str);

    this.brightnessColors = new int[] { -16777216, paramInt, -1 };
    this.barPaint = new Paint(1);
    this.barPaint.setStrokeWidth(this.strokeWidth);

    this.shaderDirty = true;
  }

  /**
   * Blends one 0–255 channel by adding the rounded fraction of the difference to the start value;
   * from 0 to 255 at 0.5 this gives 0 + round(127.5) = 128.
   */
  private int lerpChannel(int paramInt1, int paramInt2, float paramFloat)
  {
    int i = paramInt1 + Math.round(paramFloat * (paramInt2 - paramInt1));
    return i;
  }

  /**
   * Maps t to a colour along evenly spaced stops by blending each channel between the two stops
   * that bracket t. Values at or past the ends return the end stops; every other value also writes
   * its result into hexInput.
   */
  private int colorAt(int[] paramArrayOfInt, float paramFloat)
  {
    if (paramFloat <= 0.0F) {
      return paramArrayOfInt[0];
    }

    if (paramFloat >= 1.0F) {
      return paramArrayOfInt[paramArrayOfInt.length - 1];
    }

    // position between two neighbouring gradient colours
    float position = (paramArrayOfInt.length-1) * paramFloat;

    // Truncation selects the lower stop; with seven stops, t = 0.25 gives position 1.5, index 1
    // and fraction 0.5. Because t < 1, index + 1 stays inside the array.
    int index = (int)position;

    float fraction = position - index;
    int fromColor = paramArrayOfInt[index];
    int toColor = paramArrayOfInt[(index + 1)];
    int alpha = Color.alpha(fromColor);
    int toAlpha = Color.alpha(toColor);
    alpha = lerpChannel(alpha, toAlpha, fraction);

    int red = Color.red(fromColor);
    int toRed = Color.red(toColor);
    red = lerpChannel(red, toRed, fraction);

    int green = Color.green(fromColor);
    int toGreen = Color.green(toColor);
    green = lerpChannel(green, toGreen, fraction);

    int fromBlue = Color.blue(fromColor);
    int blue = Color.blue(toColor);
    blue = lerpChannel(fromBlue, blue, fraction);

    String str = "#"+hexByte(alpha)+hexByte(red)+hexByte(green)+hexByte(blue);
    this.preference.hexInput.setText(str);
    return Color.argb(alpha, red, green, blue);
  }

  /**
   * Formats a 0–255 channel as two upper-case hex digits and pads single digits, so 10 becomes 0A.
   */
  private String hexByte(int paramInt)
  {
    String str = Integer.toHexString(paramInt);
    if (str.length() == 1)
      str = "0" + str;
    str = str.toUpperCase();
    return str;
  }

  protected void onDraw(Canvas paramCanvas)
  {
    // The stroke is centred on the oval's outline, so subtracting half the stroke keeps the ring's
    // outer edge at radius; with lineScale 1 this gives 80 − 20 = 60.
    float ringRadius = this.radius - 0.5F * this.huePaint.getStrokeWidth();
    // Moves the origin to the wheel centre; every later shape is placed relative to it, with the
    // bar at positive y.
    paramCanvas.translate(this.radius, this.radius);

    int color = this.preference.swatchPaint.getColor();
    // Rebases the bar on the current swatch colour: the first stop is on the left, the swatch
    // colour in the middle and the last stop on the right, clamped beyond the bar's ends.
    if (this.shaderDirty)
    {
      int[] arrayOfInt = this.brightnessColors;
      arrayOfInt[1] = color;
      this.barPaint.setShader(new LinearGradient(-this.barHalfWidth, 0.0F, this.barHalfWidth, 0.0F, this.brightnessColors, null, Shader.TileMode.CLAMP));
    }

    RectF localRectF = this.bounds;
    float negativeRadius = -ringRadius;
    localRectF.set(negativeRadius, negativeRadius, ringRadius, ringRadius);
    paramCanvas.drawOval(this.bounds, this.huePaint);

    paramCanvas.drawCircle(0.0F, 0.0F, this.innerRadius, this.preference.swatchPaint);
    this.bounds.set(-this.barHalfWidth, this.barTop, this.barHalfWidth, this.barBottom);
    paramCanvas.drawRect(this.bounds, this.barPaint);
    // While a centre press is held, a ring is drawn around the swatch with the swatch paint
    // itself; the style and colour are then restored, and setColor also resets the alpha changed
    // here.
    if (this.centerPressed)
    {
      this.preference.swatchPaint.setStyle(Paint.Style.STROKE);
      Paint localPaint = this.preference.swatchPaint;
      int alpha;
      if (this.centerActive)
        alpha = 255;
      else
        alpha = 128;
      localPaint.setAlpha(alpha);
      float ringOuter = this.innerRadius + this.preference.swatchPaint.getStrokeWidth();
      paramCanvas.drawCircle(0.0F, 0.0F, ringOuter, this.preference.swatchPaint);
      this.preference.swatchPaint.setStyle(Paint.Style.FILL);
      this.preference.swatchPaint.setColor(color);
    }
    this.shaderDirty = true;
  }

  /**
   * Ignores the parent's measure specs; with lineScale 1 the size is 160 by 2 × (80 + 40) = 240.
   */
  protected void onMeasure(int paramInt1, int paramInt2)
  {
    setMeasuredDimension((int)this.radius * 2, 2 * (int)(this.centerY + this.strokeWidth));
  }

  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    // Both offsets are measured from the wheel centre; radius and centerY start equal and get the
    // same scale, so they describe the same point as the canvas translation.
    float dx = paramMotionEvent.getX() - this.radius;
    float dy = paramMotionEvent.getY() - this.centerY;

    double distance = Math.sqrt(dx * dx + dy * dy);
    double centerRadius = this.innerRadius;
    boolean inCenter = distance <= centerRadius;

    // Actions 0, 2 and 1 are MotionEvent down, move and up; any other action is consumed without a
    // redraw.
    switch (paramMotionEvent.getAction())
    {
    case 0:
      this.centerPressed = inCenter;
      if (inCenter)
      {
        this.centerActive = true;
        break;
      }
      // a press outside the centre is handled like a move
    case 2:
      // During a centre press the colour is frozen; a redraw happens only when the finger crosses
      // the centre edge, so the ring's alpha can switch.
      if (this.centerPressed)
      {
        if (this.centerActive == inCenter)
          return true;
        this.centerActive = inCenter;
      }
      else if (dx >= -this.barHalfWidth && dx <= this.barHalfWidth && dy <= this.barBottom && dy >= this.barTop)
      {
        int fromColor;
        int toColor;
        // The left half blends from the first stop to the current colour and the right half from
        // the current colour to the last stop. Left offsets are shifted by barHalfWidth so that
        // each half yields a fraction in [0, 1]; with barHalfWidth 100, dx −25 gives 0.75 of the
        // way to the current colour.
        if (dx < 0.0F)
        {
          fromColor = this.brightnessColors[0];
          toColor = this.brightnessColors[1];
          dx = dx + this.barHalfWidth;
        }
        else
        {
          fromColor = this.brightnessColors[1];
          toColor = this.brightnessColors[2];
        }

        float fraction = dx / this.barHalfWidth;

        int alpha = lerpChannel(Color.alpha(fromColor), Color.alpha(toColor), fraction);
        int red = lerpChannel(Color.red(fromColor), Color.red(toColor), fraction);
        int green = lerpChannel(Color.green(fromColor), Color.green(toColor), fraction);
        int blue = lerpChannel(Color.blue(fromColor), Color.blue(toColor), fraction);

        this.preference.selectedColor = Color.argb(alpha, red, green, blue);
        this.preference.swatchPaint.setColor(this.preference.selectedColor);

        String str1 = "#"+hexByte(alpha)+hexByte(red)+hexByte(green)+hexByte(blue);
        this.preference.hexInput.setText(str1);
        this.shaderDirty = false;
      }
      else
      {
        // Outside the bar, a touch counts as a hue pick only when dx is within ±radius and dy is
        // less than centerY; otherwise it is consumed and nothing changes.
        if (!(dx >= -this.radius && dx <= this.radius) || !(dy < this.centerY))
          return true;
        // atan2 divided by 2π gives a fraction of a turn in [−0.5, 0.5], and adding 1 to negative
        // values moves it into [0, 1]; a touch straight below the centre gives 0.25.
        float angle = (float)Math.atan2(dy, dx) / 6.283185F;
        float unit = angle < 0.0F ? angle + 1.0F : angle;
        this.preference.selectedColor = colorAt(this.hueColors, unit);
        this.preference.swatchPaint.setColor(this.preference.selectedColor);
      }
      break;
    // A colour is reported only when the press began in the centre and also ends there, so sliding
    // out before lifting cancels the report.
    case 1:
      if (!this.centerPressed)
        return true;
      if (inCenter)
      {
        ColorPickerPreference.OnColorChangedListener localOnColorChangedListener = this.colorListener;
        int selected = this.preference.swatchPaint.getColor();
        localOnColorChangedListener.onColorChanged(selected);
      }
      this.centerPressed = false;
      break;
    default:
      return true;
    }
    invalidate();
    return true;
  }
}
