/*
 * Shows a full-size white view as a modal overlay that slides up from the bottom on showing and
 * back down on hiding, each move taking 250 ms; on tablets the screen behind it is dimmed and
 * focus is not blocked.
 */
package com.zenderex.MobileRTM.Controllers.Overlays;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import app.settings.ModeFrameLayout;

import app.qualedex.DisplayDimens;

public class RTMModalOverlay extends RTMOverlayController
{
   public View contentView;

   /**
    * Builds a new ModeFrameLayout on each call and records contentView as its child;
    * animateTransition and clearAnimation depend on this having run.
    */
   @Override
   public final ViewGroup createContentView()
   {
      ModeFrameLayout rootFrame = new ModeFrameLayout(context, 3);

      contentView = new View(context);
      contentView.setBackgroundColor(Color.WHITE);

      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
      rootFrame.addView(contentView, params);
      rootFrame.child = contentView;

      return rootFrame;
   }

   @Override
   public final boolean isFocusBlocking()
   {
      // only allow focus blocking on handsets
      return !DisplayDimens.isTablet;
   }

   @Override
   public final void animateTransition(boolean appearing)
   {
      Animation anim;
      if (appearing) {
         anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
               Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
         anim.setDuration(250);
         contentView.startAnimation(anim);

      } else {
         anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
               Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
         anim.setDuration(250);
         contentView.startAnimation(anim);
      }
   }

   @Override
   public final void clearAnimation()
   {
      contentView.setAnimation(null);
   }

   /**
    * 0x44000000 is translucent black; handsets get none, since the content view fills the whole
    * frame there.
    */
   @Override
   public final int getBackgroundColor()
   {
      return DisplayDimens.isTablet ? 0x44000000 : Color.TRANSPARENT;
   }
}
