package app.drawable;

import android.graphics.drawable.Drawable;


// Kind 0 forwards to a wrapped Drawable.Callback, any other kind to the owning drawable.
public final class DelegatingDrawableCallback implements Drawable.Callback {
   /**
    * When kind is 0, delegate holds a Drawable.Callback; otherwise it holds a Drawable. Every
    * method casts according to kind, so the two must stay paired.
    */
   public final Object delegate;
   public final int kind;

   public DelegatingDrawableCallback(Drawable delegate) {
      // This constructor only produces kind 1, so all calls go to the owning drawable.
      this.kind = 1;
      this.delegate = delegate;
   }

   public void invalidateDrawable(Drawable who) {
      switch(this.kind) {
      case 0:
         break;
      default:
         ((Drawable)this.delegate).invalidateSelf();
      }

   }

   public void scheduleDrawable(Drawable who, Runnable what, long when) {
      switch(this.kind) {
      case 0:
         Drawable.Callback delegate = (Drawable.Callback)this.delegate;
         // A null wrapped callback turns scheduling into a no-op instead of throwing.
         if (delegate != null) {
            delegate.scheduleDrawable(who, what, when);
         }
         break;
      default:
         ((Drawable)this.delegate).scheduleSelf(what, when);
      }

   }

   public void unscheduleDrawable(Drawable who, Runnable what) {
      switch(this.kind) {
      case 0:
         Drawable.Callback delegate = (Drawable.Callback)this.delegate;
         if (delegate != null) {
            delegate.unscheduleDrawable(who, what);
         }
         break;
      default:
         ((Drawable)this.delegate).unscheduleSelf(what);
      }

   }
}
