/*
 * Value object for the text layout settings of PrecomputedText: a TextPaint, a text direction
 * heuristic, a break strategy and a hyphenation frequency. It is built either from those four
 * values or from a framework PrecomputedText.Params. equals, hashCode and toString read the
 * paint's attributes each time they are called rather than from a snapshot.
 */
package app.text;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import d1.v_2;
import java.util.Objects;

public final class TextLayoutParams {
   /**
    * Held by reference, not copied, so changing this paint later changes what equals and hashCode
    * return.
    */
   public final TextPaint textPaint;
   public final TextDirectionHeuristic textDirection;
   public final int breakStrategy;
   public final int hyphenationFrequency;

   public TextLayoutParams(TextPaint textPaint, TextDirectionHeuristic textDir, int breakStrategy, int hyphenationFrequency) {
      if (Build.VERSION.SDK_INT >= 29) {
         v_2.p(v_2.i(textPaint)
            .setBreakStrategy(breakStrategy)
            .setHyphenationFrequency(hyphenationFrequency)
            .setTextDirection(textDir));
      }

      this.textPaint = textPaint;
      this.textDirection = textDir;
      this.breakStrategy = breakStrategy;
      this.hyphenationFrequency = hyphenationFrequency;
   }

   /**
    * PrecomputedText.Params exists from API level 28, so this constructor can only be reached on
    * such devices.
    */
   public TextLayoutParams(PrecomputedText.Params params) {
      this.textPaint = params.getTextPaint();
      this.textDirection = params.getTextDirection();
      this.breakStrategy = params.getBreakStrategy();
      this.hyphenationFrequency = params.getHyphenationFrequency();
   }

   public boolean equals(@Nullable Object o) {
      if (o == this) {
         return true;
      } else if (!(o instanceof TextLayoutParams)) {
         return false;
      } else {
         TextLayoutParams other = (TextLayoutParams)o;
         // The integer fields are compared first. Float attributes use ==, so 14f equals 14f but
         // NaN equals nothing, and the direction heuristics are compared by reference.
         if (this.breakStrategy == other.breakStrategy && this.hyphenationFrequency == other.hyphenationFrequency) {
            TextPaint paint = this.textPaint;
            float textSize = paint.getTextSize();
            TextPaint otherPaint = other.textPaint;
            // Typefaces match when both are null or when equals returns true; font feature strings
            // go through TextUtils.equals, which treats two nulls as equal.
            if (textSize == otherPaint.getTextSize() && paint.getTextScaleX() == otherPaint.getTextScaleX() && paint.getTextSkewX() == otherPaint.getTextSkewX() && paint.getLetterSpacing() == otherPaint.getLetterSpacing() && TextUtils.equals(paint.getFontFeatureSettings(), otherPaint.getFontFeatureSettings()) && paint.getFlags() == otherPaint.getFlags() && paint.getTextLocales().equals(otherPaint.getTextLocales()) && (paint.getTypeface() == null ? otherPaint.getTypeface() == null : paint.getTypeface().equals(otherPaint.getTypeface()))) {
               return this.textDirection == other.textDirection;
            } else {
               return false;
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Combines boxed paint attributes with direction, strategy and frequency through Objects.hash;
    * floats box to Float, whose hash follows their bit pattern.
    */
   public int hashCode() {
      return Objects.hash(
         new Object[]{
            this.textPaint.getTextSize(),
            this.textPaint.getTextScaleX(),
            this.textPaint.getTextSkewX(),
            this.textPaint.getLetterSpacing(),
            this.textPaint.getFlags(),
            this.textPaint.getTextLocales(),
            this.textPaint.getTypeface(),
            this.textPaint.isElegantTextHeight(),
            this.textDirection,
            this.breakStrategy,
            this.hyphenationFrequency
         }
      );
   }

   @NonNull
   public String toString() {
      // Builds a debug string in braces such as {textSize=14.0, textScaleX=1.0, ...}; it also
      // lists the font variation settings, which neither equals nor hashCode looks at.
      StringBuilder sb = new StringBuilder("{");
      sb.append("textSize=").append(this.textPaint.getTextSize());
      sb.append(", textScaleX=").append(this.textPaint.getTextScaleX());
      sb.append(", textSkewX=").append(this.textPaint.getTextSkewX());
      sb.append(", letterSpacing=").append(this.textPaint.getLetterSpacing());
      sb.append(", elegantTextHeight=").append(this.textPaint.isElegantTextHeight());
      sb.append(", textLocale=").append(this.textPaint.getTextLocales());
      sb.append(", typeface=").append(this.textPaint.getTypeface());
      sb.append(", variationSettings=").append(this.textPaint.getFontVariationSettings());
      sb.append(", textDir=").append(this.textDirection);
      sb.append(", breakStrategy=").append(this.breakStrategy);
      sb.append(", hyphenationFrequency=").append(this.hyphenationFrequency);
      sb.append("}");
      return sb.toString();
   }
}
