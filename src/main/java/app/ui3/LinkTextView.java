/*
 * Renders one tappable link inside a task card column and, on click, routes it by linkType. Ids
 * found in the app's list, place or contact caches open a launch target, web, mail or attachment
 * links start a view intent, and linkType 6 may instead fire an action on the owner's header bar.
 * The owning TaskCardColumn is held weakly, so a click after it has been collected does nothing.
 * setPressed and onDraw work together for the press highlight: the text turns white over a rounded
 * rectangle filled with linkColor.
 */
package app.ui3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Columns.RTMContentColumn;

import app.rtm.ThemeColor;
import app.theme2.ThemeManager;
import app.datasource.SidebarItem;
import app.model.Contact;
import app.model.ItemBase;
import app.model.Place;
import app.model.RtmAttachment;
import app.model.TaskList;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.qualedex.ItemMap;
import app.qualedex.TaskTextParser;
import app.ui.BaseScreen;
import app.ui.TaskCardColumn;
import app.ui.TaskListColumn;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class LinkTextView extends TextView implements View.OnClickListener {
  /**
   * Picks the branch in onClick; values 2 to 7 are handled, and any other value, including the
   * default 1, makes a click do nothing.
   */
  public int linkType = 1;
  /**
   * Input for the chosen branch: a cache id, raw link text or attachment id, read once per click.
   */
  public String linkValue = null;
  
  /**
   * Weak so this view does not keep its column alive; onClick checks for null before doing
   * anything.
   */
  public WeakReference<TaskCardColumn> ownerRef = null;
  
  public int padding = 0;
  
  @Override
  public void setPressed(boolean pressed) {
    super.setPressed(pressed);
    
    // Reads the state back after super has applied it, so the text color always matches what
    // onDraw will see.
    if (isPressed()) {
      setTextColor(Color.WHITE);
    }
    else {
      setTextColor(linkColor);
    }
  }
  
  public LinkTextView(Context context, TaskCardColumn owner) {
    super(context);
    
    ownerRef = new WeakReference(owner);
    
    setOnClickListener(this);
    
    // Text size is given in pixels, taken directly from DisplayDimens.taskCardHeight.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayDimens.taskCardHeight);
    
    int defaultColor = ThemeManager.colorFor(ThemeColor.taskViewLink);
    setTextColor(defaultColor);
    // setPressed restores the text from linkColor, so it must start equal to the theme color set
    // just above.
    linkColor = defaultColor;
    padding = DisplayDimens.scaleIfNotMdpi(4);
    setPadding(padding, 0, padding, 0);
  }
  public int linkColor = 0;
  
  @Override
  public void onClick(View view) {
    TaskCardColumn owner = (TaskCardColumn) ownerRef.get();
    if (owner != null) {
      int linkType = this.linkType;
      String linkValue = this.linkValue;
      
      RTMApplication app = owner.app;
      
      switch (linkType) {
        case 6: {
          com.zenderex.MobileRTM.Views.Columns.RTMContentColumn contentColumn = owner.contentColumn;
          
          if (contentColumn != null) {
            // Guard for a deep card stack: with more than two cards where the second is not this
            // owner, action 2 is sent to the owner's header bar and the click ends there. The loop
            // body runs at most once, because it either breaks or returns.
            ArrayList columns = contentColumn.getListCards();
            
            while (columns.size() > 2) {
              Object column = columns.get(1);
              if (column == owner) {
                break;
              }
              owner.onAction(owner.taskHeaderBar, 2);
              return;
            }
          }
          
          RTMColumnActivity screen = RTMColumnActivity.getInstance();
          if (screen != null) {
            // Reached when there is no content column, two or fewer cards, or the owner is the
            // second card.
            screen.handleLaunchTarget(2, AppUtils.makeBundle("t_id", linkValue), false);
          }
        } break;
        // list, location or contact link
        case 2:
        case 3:
        case 5: {
          // Only used once targetId is set; a missing or deleted item leaves targetId null and the
          // click does nothing.
          int targetActivity = 1;
          String targetId = null;
          
          switch (linkType) {
            case 2: {
              TaskList list0 = (TaskList) app.listCacheA.get(linkValue);
              if (list0 == null || list0.dateDeleted != null) {
                break;
              }
              targetActivity = 3;
              
              targetId = list0.id;
            } break;
            case 3: {
              Place place = (Place) app.filters.get(linkValue);
              if (place == null || place.dateDeleted != null) {
                break;
              }
              targetActivity = 4;
              
              targetId = place.id;
            } break;
            case 5: {
              Contact contact0 = (Contact) app.contactsById.get(linkValue);
              if (contact0 == null || contact0.dateDeleted != null) {
                break;
              }
              targetActivity = 5;
              
              targetId = contact0.id;
            } break;
            
          }
          
          if (targetId != null) {
            RTMContentColumn contentColumn = owner.contentColumn;
            
            if (contentColumn != null) {
              BaseScreen first = contentColumn.getFirstCardTask();
              
              // Compares against the root card's sidebar source. For example, tapping a place link
              // with id "p1" while the first card already lists "p1" pops back to that card
              // instead of launching a new one.
              if (first != null && (first instanceof TaskListColumn)) {
                TaskListColumn column = (TaskListColumn) first;
                
                SidebarItem item = column.listSource;
                
                if (item != null) {
                  ItemBase itemSource = item.source;
                  if (itemSource != null) {
                    // the first card already shows the target
                    if (itemSource.getId().equals(targetId)) {
                      owner.contentColumn.cardStack.popToRoot();
                      return;
                    }
                  }
                }
              }
            }
            
            RTMColumnActivity screen = RTMColumnActivity.getInstance();
            if (screen != null) {
              screen.handleLaunchTarget(targetActivity, AppUtils.makeBundle("t_id", targetId), false);
            }
            
          }
        } break;
        // web or e-mail link
        case 4: {
          RTMOverlayController controller = RTMColumnActivity.getInstance();
          
          // An e-mail match becomes a mailto: URI only when the text is not already a URL and
          // group 0 is null.
          ArrayList<String> match = TaskTextParser.matchGroups(TaskTextParser.emailPattern, linkValue);
          if (match != null) {
            if (!TaskTextParser.matches(TaskTextParser.urlPattern, linkValue) && (String) match.get(0) == null) {
              linkValue = "mailto:" + (String) match.get(1);
            }
          }
          else {
            if (!linkValue.startsWith("evernote" + "://") && !Patterns.WEB_URL.matcher(linkValue).matches()) {
              AlertDialog.Builder builder = new AlertDialog.Builder(controller);
              builder.setNeutralButton(android.R.string.ok, null);
              builder.setTitle(R.string.ERROR_URL_ERROR_TITLE);
              builder.setMessage(R.string.ERROR_URL_ERROR_DESC);
              builder.show();
              return;
            }
            if (!TaskTextParser.matches(TaskTextParser.urlPattern, linkValue)) {
              linkValue = "http://" + linkValue;
            }
          }
          
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkValue));
          if (controller != null) {
            RTMColumnActivity.startViewIntent(controller, intent);
            // requestCode is reset to 0 only when the controller exists and the intent was handed
            // over.
            controller.requestCode = 0;
          }
        } break;
        // attachment link
        case 7: {
          ItemMap attachmentCache = app.attachments;
          // A renamed attachment is looked up under its new id; without a rename entry, linkValue
          // itself is the cache key.
          String attachmentID = linkValue != null ? (String) app.attachmentRenames.get(linkValue) : null;
          RtmAttachment attachment = (RtmAttachment) attachmentCache.get(attachmentID != null ? attachmentID : linkValue);
          if (attachment != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(attachment.link));
            
            RTMOverlayController controller = RTMColumnActivity.getInstance();
            if (controller != null) {
              RTMColumnActivity.startViewIntent(controller, intent);
              controller.requestCode = 0;
            }
          }
        } break;
      }
    }
  }
  
  /**
   * Reused on every pressed draw rather than allocated per frame.
   */
  public final RectF pressRect = new RectF();
  
  @Override
  public final void onDraw(Canvas canvas) {
    if (isPressed()) {
      RectF pressRect = this.pressRect;
      pressRect.left = 0;
      pressRect.right = getMeasuredWidth();
      pressRect.top = 0;
      pressRect.bottom = getMeasuredHeight();
      
      Paint textPaint = getPaint();
      
      int priorColor = textPaint.getColor();
      
      // Borrows the text paint to fill the highlight, then restores its color so the text draw
      // that follows starts from the paint's prior state.
      textPaint.setColor(linkColor);
      canvas.drawRoundRect(pressRect, 2, 2, textPaint);
      textPaint.setColor(priorColor);
    }
    
    // Drawn after the highlight so the text lands on top of it.
    super.onDraw(canvas);
  }
}
