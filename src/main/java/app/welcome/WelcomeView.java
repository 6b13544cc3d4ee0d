/*
 * Builds one full-screen page of a welcome sequence. The constructor picks a background color,
 * then uses the page type to stack spacers, a layered picture, a bold title and a lighter message
 * inside the content layout of a WelcomeScrollView. The picture layers are also stored on fields
 * of that scroll view, and the pieces meant to be animated are left INVISIBLE. The static helpers
 * fadeIn, scaleIn, growFromBottom and slideDownIn each start an animation and set a view VISIBLE
 * again. Window insets, requested again once the view is attached, enlarge the bottom spacer so
 * the text can scroll clear of the system bars.
 */
package app.welcome;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zenderex.MobileRTM.Activities.RTMWelcomeActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import app.qualedex.DisplayDimens;
import app.qualedex.FontManager;
import app.qualedex.AppUtils;
import app.qualedex.ThemeColors;

import text.StringUtils;

import app.style.ButtonStyleResolver;

/**
 * The class is its own insets listener, registered in the constructor, so onApplyWindowInsets runs
 * on this instance.
 */
public final class WelcomeView extends FrameLayout implements OnApplyWindowInsetsListener {
   /**
    * Checked at the end of the constructor; while it is false, the animated parts of the page are
    * hidden.
    */
   public boolean animationPlayed;
   /**
    * Last child of the content layout; onApplyWindowInsets replaces its height so that it includes
    * the bottom system inset.
    */
   public final View bottomSpacer;
   /**
    * Applied to the scroll view; the constructor sets it from the page type.
    */
   public int backgroundColor;
   /**
    * Holds the view from the latest createMessageView call; it stays null when the page type adds
    * no message, and buildDescription then leaves the message part out.
    */
   public TextView messageView;
   /**
    * Horizontal padding for the title and the message, computed once when the class loads.
    */
   public static final int padding;
   public View placeholder;
   /**
    * Fills this layout and owns the vertical content layout that every page view is added to.
    */
   public final WelcomeScrollView scroll;
   public TextView titleView;
   /**
    * Page type from the constructor. Types 1 to 5 each build a different page; any other value
    * gets only the top and bottom spacers.
    */
   public int welcomeType;

   static {
      padding = DisplayDimens.scaleIfNotMdpi(26);
   }

   /**
    * Type 1 shows a single picture, types 2 to 5 build layered pictures with parts to animate, and
    * any other value, including 6, adds only the two spacers.
    */
   public WelcomeView(RTMWelcomeActivity activity, int type) {
      super(activity);
      this.animationPlayed = false;
      this.titleView = null;
      this.messageView = null;
      this.backgroundColor = 0;
      this.welcomeType = 1;
      new Handler(Looper.getMainLooper());
      // Registers this view for inset dispatches; onApplyWindowInsets handles them.
      ViewCompat.setOnApplyWindowInsetsListener(this, this);
      this.scroll = new WelcomeScrollView(activity);
      this.scroll.setHorizontalScrollBarEnabled(false);
      this.scroll.setVerticalScrollBarEnabled(true);
      // With fill off, the content keeps its natural height instead of being stretched to the
      // scroll view's height.
      this.scroll.setFillViewport(false);
      // Default color, kept when the switch below matches no case.
      this.backgroundColor = -16752449;
      this.welcomeType = type;
      // The color depends on the value ButtonStyleResolver.ordinal returns for the type, shifted
      // down by one so that the first case is 0.
      switch(ButtonStyleResolver.ordinal(type) - 1) {
      case 0:
         this.backgroundColor = -13462798;
         break;
      case 1:
         this.backgroundColor = -1420800;
         break;
      case 2:
         this.backgroundColor = -9810778;
         break;
      case 3:
         this.backgroundColor = -10766259;
      }

      this.scroll.setBackgroundColor(this.backgroundColor);
      this.addView(this.scroll, -1, -1);
      ViewGroup content = this.scroll.contentLayout;
      // Spacer at the top of every page, including types that add nothing else.
      int topSpace = DisplayDimens.scaleIfNotMdpi(94);
      content.addView(new View(activity), -1, topSpace);
      int imageGap = DisplayDimens.scaleIfNotMdpi(25);
      int titleGap = DisplayDimens.itemPadding;
      int bubbleGap = DisplayDimens.dp8;
      // The innermost branch builds type 5, and each else branch further out handles 4, 3, 2 and
      // finally 1.
      if (type != 1) {
         if (type != 6) {
            if (type != 2) {
               if (type != 3) {
                  if (type != 4) {
                     if (type == 5) {
                        // Page 5 adds its base picture to a FrameLayout first, because a
                        // FrameLayout draws its children in order and the later images must sit on
                        // top of it.
                        ImageView steve = new ImageView(activity);
                        steve.setImageResource(R.drawable.steve_5);
                        ViewGroup frame = new FrameLayout(activity);
                        frame.addView(steve, -2, -2);
                        ImageView everywhere = createImage(activity, R.drawable.welcome_everywhere);
                        ImageView rightTree = createImage(activity, R.drawable.welcome_right_tree);
                        ImageView leftTree = createImage(activity, R.drawable.welcome_left_tree);
                        ImageView backpack = createImage(activity, R.drawable.welcome_backpack);
                        ImageView device = createImage(activity, R.drawable.welcome_device);
                        frame.addView(rightTree, -2, -2);
                        frame.addView(leftTree, -2, -2);
                        frame.addView(backpack, -2, -2);
                        frame.addView(everywhere, -2, -2);
                        frame.addView(device, -2, -2);
                        // The scroll view keeps these layers by role; the four corner icons are
                        // hidden at the end of the constructor.
                        this.scroll.backgroundImage = steve;
                        this.scroll.centerImage = everywhere;
                        this.scroll.lowerRightIcon = rightTree;
                        this.scroll.lowerLeftIcon = leftTree;
                        this.scroll.lowestLeftIcon = backpack;
                        this.scroll.lowestRightIcon = device;
                        // Gravity 1 is CENTER_HORIZONTAL, which centers the wrap-sized frame in
                        // the content column.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                        params.gravity = 1;
                        content.addView(frame, params);
                        content.addView(new View(activity), -1, imageGap);
                        // createTitleView and createMessageView also record their views for
                        // buildDescription.
                        content.addView(this.createTitleView(activity, R.string.WELCOME_EVEYWHERE_TITLE), -1, -2);
                        content.addView(new View(activity), -1, titleGap);
                        content.addView(this.createMessageView(activity, R.string.WELCOME_EVEYWHERE_MSG), -1, -2);
                     }
                  } else {
                     // Page 4 stacks two speech bubbles above the picture, with a larger gap below
                     // the second one. Both bubbles and the milk bottles start hidden.
                     ImageView steve = new ImageView(activity);
                     steve.setImageResource(R.drawable.steve_4);
                     this.scroll.leftFrame = createBubble(activity, R.drawable.welcome_steve_avatar, R.string.WELCOME_REMINDED_BUBBLE_1);
                     this.scroll.rightFrame = createBubble(activity, R.drawable.welcome_stevette_avatar, R.string.WELCOME_REMINDED_BUBBLE_2);
                     // The bubbles are added without sizes, so they keep the centered LinearLayout
                     // params that createBubble set on them.
                     content.addView(this.scroll.leftFrame);
                     content.addView(new View(activity), -1, bubbleGap);
                     content.addView(this.scroll.rightFrame);
                     content.addView(new View(activity), -1, DisplayDimens.scaleIfNotMdpi(32));
                     ViewGroup frame = new FrameLayout(activity);
                     frame.addView(steve, -2, -2);
                     ImageView doneTogether = createImage(activity, R.drawable.welcome_donetogether);
                     ImageView milkBottles = createImage(activity, R.drawable.welcome_milk_bottles);
                     frame.addView(milkBottles, -2, -2);
                     frame.addView(doneTogether, -2, -2);
                     this.scroll.backgroundImage = steve;
                     this.scroll.centerImage = doneTogether;
                     this.scroll.bottomCenterIcon = milkBottles;
                     LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                     params.gravity = 1;
                     content.addView(frame, params);
                     content.addView(new View(activity), -1, imageGap);
                     content.addView(this.createTitleView(activity, R.string.WELCOME_TOGETHER_TITLE), -1, -2);
                     content.addView(new View(activity), -1, titleGap);
                     content.addView(this.createMessageView(activity, R.string.WELCOME_TOGETHER_MSG), -1, -2);
                  }
               } else {
                  // Same bubble layout as page 4, but both bubbles use the cow avatar, which
                  // createBubble places with a larger top margin.
                  ImageView steve = new ImageView(activity);
                  steve.setImageResource(R.drawable.steve_3);
                  this.scroll.leftFrame = createBubble(activity, R.drawable.welcome_cow_avatar, R.string.WELCOME_REMINDED_BUBBLE_1);
                  this.scroll.rightFrame = createBubble(activity, R.drawable.welcome_cow_avatar, R.string.WELCOME_REMINDED_BUBBLE_2);
                  content.addView(this.scroll.leftFrame);
                  content.addView(new View(activity), -1, bubbleGap);
                  content.addView(this.scroll.rightFrame);
                  content.addView(new View(activity), -1, DisplayDimens.scaleIfNotMdpi(32));
                  ViewGroup frame = new FrameLayout(activity);
                  frame.addView(steve, -2, -2);
                  ImageView reminded = createImage(activity, R.drawable.welcome_reminded);
                  ImageView gmail = createImage(activity, R.drawable.welcome_gmail);
                  ImageView twitter = createImage(activity, R.drawable.welcome_twitter);
                  ImageView gchat = createImage(activity, R.drawable.welcome_gchat);
                  ImageView skype = createImage(activity, R.drawable.welcome_skype);
                  frame.addView(reminded, -2, -2);
                  frame.addView(gmail, -2, -2);
                  frame.addView(twitter, -2, -2);
                  frame.addView(gchat, -2, -2);
                  frame.addView(skype, -2, -2);
                  this.scroll.backgroundImage = steve;
                  this.scroll.centerImage = reminded;
                  this.scroll.leftStar = gmail;
                  this.scroll.leftCloud = twitter;
                  this.scroll.rightCloud = skype;
                  this.scroll.rightStar = gchat;
                  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                  params.gravity = 1;
                  content.addView(frame, params);
                  content.addView(new View(activity), -1, imageGap);
                  content.addView(this.createTitleView(activity, R.string.WELCOME_REMINDED_TITLE), -1, -2);
                  content.addView(new View(activity), -1, titleGap);
                  content.addView(this.createMessageView(activity, R.string.WELCOME_REMINDED_MSG), -1, -2);
               }
            } else {
               // Page 2 lays two arrow images, two bubble images and two text labels over its
               // picture, and all six start hidden.
               ImageView steve = new ImageView(activity);
               steve.setImageResource(R.drawable.steve_2);
               // On screens whose smallest width is at most the scaled 320, the picture gets small
               // side padding.
               if (DisplayDimens.smallestWidthPx <= DisplayDimens.scaleIfNotMdpi(320)) {
                  int sidePadding = DisplayDimens.dp4;
                  steve.setPadding(sidePadding, 0, sidePadding, 0);
               }

               ViewGroup frame = new FrameLayout(activity);
               frame.addView(steve, -2, -2);
               ImageView leftBubbles = createImage(activity, R.drawable.welcome_left_bubbles);
               ImageView leftBubble = createImage(activity, R.drawable.welcome_bubble);
               ImageView rightBubbles = createImage(activity, R.drawable.welcome_right_bubbles);
               ImageView rightBubble = createImage(activity, R.drawable.welcome_bubble);
               TextView firstLabel = createBubbleLabel(activity, R.string.WELCOME_TODO_BUBBLE_1);
               TextView secondLabel = createBubbleLabel(activity, R.string.WELCOME_TODO_BUBBLE_2);
               ImageView todos = createImage(activity, R.drawable.welcome_todos);
               frame.addView(todos, -2, -2);
               frame.addView(leftBubbles, -2, -2);
               // The bubble images get a fixed square of 118.5 scaled instead of their drawable
               // size.
               frame.addView(leftBubble, DisplayDimens.scaleToPx(118.5F), DisplayDimens.scaleToPx(118.5F));
               frame.addView(rightBubbles, -2, -2);
               frame.addView(rightBubble, DisplayDimens.scaleToPx(118.5F), DisplayDimens.scaleToPx(118.5F));
               // The labels get a fixed scaled width of 76, so longer text wraps onto more lines
               // within that width.
               frame.addView(firstLabel, DisplayDimens.scaleIfNotMdpi(76), -2);
               frame.addView(secondLabel, DisplayDimens.scaleIfNotMdpi(76), -2);
               this.scroll.backgroundImage = steve;
               this.scroll.titleText = firstLabel;
               this.scroll.subtitleText = secondLabel;
               this.scroll.centerImage = todos;
               this.scroll.leftArrowTop = leftBubbles;
               this.scroll.leftArrowBottom = leftBubble;
               this.scroll.rightArrowTop = rightBubbles;
               this.scroll.rightArrowBottom = rightBubble;
               // Unlike the other pages, this frame spans the full width.
               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
               params.gravity = 1;
               content.addView(frame, params);
               content.addView(new View(activity), -1, imageGap);
               content.addView(this.createTitleView(activity, R.string.WELCOME_TODO_TITLE), -1, -2);
               content.addView(new View(activity), -1, titleGap);
               content.addView(this.createMessageView(activity, R.string.WELCOME_TODO_MSG), -1, -2);
            }
         }
      } else {
         // Page 1 has no layered picture and nothing to animate. Its picture gets extra left
         // padding, and the gap under it is 24 rather than 25.
         ImageView steve = new ImageView(activity);
         steve.setPadding(DisplayDimens.scaleIfNotMdpi(36), 0, 0, 0);
         steve.setImageResource(R.drawable.steve_1);
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
         params.gravity = 1;
         content.addView(steve, params);
         content.addView(new View(activity), -1, DisplayDimens.scaleIfNotMdpi(24));
         content.addView(this.createTitleView(activity, R.string.WELCOME_HI_TITLE), -1, -2);
         content.addView(new View(activity), -1, titleGap);
         content.addView(this.createMessageView(activity, R.string.WELCOME_HI_MSG), -1, -2);
      }

      this.bottomSpacer = new View(activity);
      // Starts at the scaled 60 and grows by the bottom inset once insets arrive.
      content.addView(this.bottomSpacer, -1, DisplayDimens.scaleIfNotMdpi(60));
      if (DisplayDimens.sdkVersion >= 20 && !this.isAttachedToWindow()) {
         // Insets are asked for again once attached, so the bottom spacer gets its size.
         this.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
               // The listener removes itself first, so the re-request happens only on the first
               // attach.
               v.removeOnAttachStateChangeListener(this);
               ViewCompat.requestApplyInsets(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
         });
      }

      // The animated parts stay hidden until they are revealed
      if (!this.animationPlayed) {
         // Each branch hides only fields that the same page filled in above. Visibility 4 is
         // INVISIBLE, which keeps the layout space, so revealing a view later does not shift its
         // neighbours.
         if (type == 2) {
            this.scroll.titleText.setVisibility(4);
            this.scroll.subtitleText.setVisibility(4);
            this.scroll.leftArrowTop.setVisibility(4);
            this.scroll.leftArrowBottom.setVisibility(4);
            this.scroll.rightArrowTop.setVisibility(4);
            this.scroll.rightArrowBottom.setVisibility(4);
         } else if (type == 3) {
            this.scroll.leftFrame.setVisibility(4);
            this.scroll.rightFrame.setVisibility(4);
            this.scroll.leftStar.setVisibility(4);
            this.scroll.leftCloud.setVisibility(4);
            this.scroll.rightStar.setVisibility(4);
            this.scroll.rightCloud.setVisibility(4);
         } else if (type == 4) {
            this.scroll.leftFrame.setVisibility(4);
            this.scroll.rightFrame.setVisibility(4);
            this.scroll.bottomCenterIcon.setVisibility(4);
         } else if (type == 5) {
            this.scroll.lowerLeftIcon.setVisibility(4);
            this.scroll.lowerRightIcon.setVisibility(4);
            this.scroll.lowestLeftIcon.setVisibility(4);
            this.scroll.lowestRightIcon.setVisibility(4);
         }
      }

   }

   /**
    * Sets the view VISIBLE at once and fades it from transparent to opaque over 300 ms, starting
    * startOffset ms later.
    */
   public static void fadeIn(View view, int startOffset) {
      Animation animation = new AlphaAnimation(0.0F, 1.0F);
      animation.setDuration(300);
      animation.setStartOffset(startOffset);
      view.startAnimation(animation);
      view.setVisibility(0);
   }

   public static ImageView createImage(RTMWelcomeActivity activity, int imageRes) {
      ImageView view = new ImageView(activity);
      view.setImageResource(imageRes);
      return view;
   }

   /**
    * Builds a bubble with the avatar in its top-left corner and a text label over the bubble's
    * width. The bubble carries its own centered LinearLayout params.
    */
   public static FrameLayout createBubble(RTMWelcomeActivity activity, int avatarRes, int textRes) {
      FrameLayout bubble = new FrameLayout(activity);
      // The bubble and the label share a minimum height of scaled 42, so short text still fills
      // one bubble row.
      bubble.setMinimumHeight(DisplayDimens.scaleIfNotMdpi(42));
      bubble.setBackgroundResource(R.drawable.aa_shape_welcome_bubble);
      LinearLayout.LayoutParams bubbleParams = AppUtils.createWeightedLinearParams(-2, -2, 0.0F, null);
      bubbleParams.gravity = 1;
      bubble.setLayoutParams(bubbleParams);
      ImageView avatar = new ImageView(activity);
      avatar.setImageResource(avatarRes);
      FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(-2, -2);
      // Gravity 51 is TOP combined with LEFT.
      avatarParams.gravity = 51;
      avatarParams.leftMargin = DisplayDimens.scaleIfNotMdpi(6);
      // The cow avatar sits lower, with a scaled top margin of 6 instead of 3.
      if (avatarRes == R.drawable.welcome_cow_avatar) {
         avatarParams.topMargin = DisplayDimens.scaleIfNotMdpi(6);
      } else {
         avatarParams.topMargin = DisplayDimens.scaleIfNotMdpi(3);
      }

      bubble.addView(avatar, avatarParams);
      int topPadding = DisplayDimens.dp4;
      float textSize;
      // Smaller text for languages with longer or wider strings
      if (!RTMApplication.locale.startsWith("de") && !RTMApplication.locale.startsWith("es")) {
         // Japanese gets 19 with a top padding of dp6 instead of dp4, German and Spanish get 16,
         // and every other locale gets 21.
         if (RTMApplication.locale.startsWith("ja")) {
            topPadding = DisplayDimens.dp6;
            textSize = 19.0F;
         } else {
            textSize = 21.0F;
         }
      } else {
         textSize = 16.0F;
      }

      TextView label = new TextView(activity);
      label.setText(textRes);
      label.setTypeface(FontManager.getLightTypeface());
      // Unit 1 is dip, so the chosen size is in density-independent pixels.
      label.setTextSize(1, textSize);
      label.setTextColor(-16777216);
      // The large left padding starts the text to the right of the avatar's margin.
      label.setPadding(DisplayDimens.scaleIfNotMdpi(44), topPadding, DisplayDimens.scaleIfNotMdpi(12), DisplayDimens.dp4);
      label.setMinimumHeight(DisplayDimens.scaleIfNotMdpi(42));
      // Gravity 16 is CENTER_VERTICAL, which centers the text within the minimum height.
      label.setGravity(16);
      // The label's width is fixed at scaled 313, and the bubble, which wraps its content, follows
      // that width.
      bubble.addView(label, DisplayDimens.scaleIfNotMdpi(313), -2);
      return bubble;
   }

   /**
    * Grows the view from nothing to full size around its own center over 200 ms; pivot type 1 is
    * RELATIVE_TO_SELF at 0.5 and 0.5.
    */
   public static void scaleIn(ImageView view, int startOffset) {
      ScaleAnimation animation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, 1, 0.5F, 1, 0.5F);
      animation.setDuration(200L);
      animation.setStartOffset((long)startOffset);
      view.startAnimation(animation);
      view.setVisibility(0);
   }

   /**
    * The width stays full while the height grows from 0 to 1 around a pivot at the bottom edge
    * (1.0 relative to self), so the view rises upward over 300 ms.
    */
   public static void growFromBottom(ImageView view, int startOffset) {
      ScaleAnimation animation = new ScaleAnimation(1.0F, 1.0F, 0.0F, 1.0F, 1, 0.5F, 1, 1.0F);
      animation.setDuration(300L);
      animation.setStartOffset((long)startOffset);
      view.startAnimation(animation);
      view.setVisibility(0);
   }

   /**
    * Upper-cases the text with the default locale. The comic typeface is loaded from assets on
    * first use and cached in the shared FontManager field, so later labels reuse it.
    */
   public static TextView createBubbleLabel(RTMWelcomeActivity activity, int textRes) {
      TextView view = new TextView(activity);
      view.setText(RTMApplication.instance.getString(textRes).toUpperCase());
      if (FontManager.captainTypeface == null) {
         FontManager.captainTypeface = Typeface.createFromAsset(RTMApplication.instance.getAssets(), "captain_comic_pro.ttf");
      }

      view.setTypeface(FontManager.captainTypeface);
      view.setTextSize(1, 14.0F);
      // The text color is a fixed color at 0.9 alpha from ThemeColors.withAlpha.
      view.setTextColor(ThemeColors.withAlpha(-13421773, 0.9F));
      view.setGravity(1);
      return view;
   }

   /**
    * Combines a drop from 125 pixels above, unscaled, with a fade-in. The set shares one
    * interpolator, and its offset and 400 ms duration govern both parts.
    */
   public static void slideDownIn(ImageView view, int startOffset) {
      AnimationSet set = new AnimationSet(true);
      set.setStartOffset(startOffset);
      set.setDuration(400L);
      TranslateAnimation translate = new TranslateAnimation(0.0F, 0.0F, -125.0F, 0.0F);
      AlphaAnimation fade = new AlphaAnimation(0.0F, 1.0F);
      set.addAnimation(translate);
      set.addAnimation(fade);
      view.startAnimation(set);
      view.setVisibility(0);
   }

   /**
    * Joins "Title: " plus the title text with " Message: " plus the message text, leaving out any
    * part whose view is null. For a title of Hi and a message of Go, the parts are "Title: Hi" and
    * " Message: Go".
    */
   public final String buildDescription() {
      String title;
      if (this.titleView != null) {
         StringBuilder titleBuilder = new StringBuilder();
         titleBuilder.append("Title: ");
         titleBuilder.append(this.titleView.getText().toString());
         title = titleBuilder.toString();
      } else {
         title = "";
      }

      // The message part is appended to the builder made from the title part.
      StringBuilder builder = StringUtils.toBuilder(title);
      String message;
      if (this.messageView != null) {
         StringBuilder messageBuilder = new StringBuilder();
         messageBuilder.append(" Message: ");
         messageBuilder.append(this.messageView.getText().toString());
         message = messageBuilder.toString();
      } else {
         message = "";
      }

      return builder.append(message).toString();
   }

   /**
    * Creates a centered message label in the light typeface at 21 dip, with the shared side
    * padding. It also stores the view in messageView, so a later call replaces the stored view.
    */
   public final TextView createMessageView(RTMWelcomeActivity activity, int textRes) {
      TextView view = new TextView(activity);
      view.setText(textRes);
      view.setTextColor(-1);
      view.setTypeface(FontManager.getLightTypeface());
      view.setTextSize(1, 21.0F);
      view.setGravity(1);
      int sidePadding = padding;
      view.setPadding(sidePadding, 0, sidePadding, 0);
      this.messageView = view;
      return view;
   }

   /**
    * Creates a centered title label in the bold typeface at 23 dip, with the shared side padding.
    * It stores the view in titleView, which buildDescription reads.
    */
   public final TextView createTitleView(RTMWelcomeActivity activity, int textRes) {
      TextView view = new TextView(activity);
      view.setText(textRes);
      view.setTextColor(-1);
      view.setTypeface(FontManager.getBoldTypeface());
      view.setTextSize(1, 23.0F);
      view.setGravity(1);
      int sidePadding = padding;
      view.setPadding(sidePadding, 0, sidePadding, 0);
      this.titleView = view;
      return view;
   }

   @Override
   public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
      Insets systemInsets = insets.getSystemWindowInsets();
      // Each dispatch builds new params from the base value, so repeated dispatches do not add up
      // and only the latest inset counts.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, DisplayDimens.scaleIfNotMdpi(60) + systemInsets.bottom);
      View spacer = this.bottomSpacer;
      spacer.setLayoutParams(params);
      // Requests a new layout so that the new height takes effect.
      spacer.requestLayout();
      return insets;
   }
}
