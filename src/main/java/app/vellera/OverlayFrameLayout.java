/*
 * A frame container that lays out one of two overlays, chosen by mode. In mode 0, onMeasure sizes
 * the title strip from its text and pushes that height into the owning task column's list, refresh
 * spinner, spacer and banner. It then measures the bar and the floating button, and onLayout
 * places the button across the bar's lower edge. In other modes, onMeasure sizes the time picker
 * for the screen shape and centres its container before normal frame measurement.
 */
package app.vellera;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.zenderex.MobileRTM.Views.Lists.RTMRecyclerView;
import com.zenderex.MobileRTM.Views.Lists.RTMTaskCardRecyclerView;
import com.zenderex.MobileRTM.Views.Layout.RTMWindowInsetsLayout;

import app.qualedex.DisplayDimens;
import app.listdrag.BaseListView;
import app.listdrag.StickyHeaderList;
import app.task.menu.FabView;
import app.ui.TaskCardColumn;
import app.ui.ViewOnlyBanner;
import app.updatable.qualedex.LayoutBuilderHelper;

import java.lang.ref.Reference;

/**
 * In mode 0, content is a TopBar and rtmView a FabView straddling its lower edge. In
 * any other mode, content is a TimePicker inside the rtmView container. Both fields must be set
 * before the first measure, or the casts fail.
 */
public final class OverlayFrameLayout extends FrameLayout {

	public final int mode;
	public ViewGroup rtmView;
	public ViewGroup content;

	public OverlayFrameLayout(Context context, int mode) {
		super(context);
		this.mode = mode;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int rtmViewHeight;
		int rtmViewWidth;
		int rtmLeft;
		int rtmTop;
		MarginLayoutParams rtmLp;
		switch (this.mode) {
			case 0:
				super.onLayout(changed, left, top, right, bottom);
				rtmViewHeight = ((FabView) this.rtmView).getMeasuredHeight();
				rtmViewWidth = ((FabView) this.rtmView).getMeasuredWidth();
				rtmLp = ((FabView) this.rtmView).getRTMLayoutParams();
				// The button is right-aligned, inset by its own right margin.
				rtmLeft = getMeasuredWidth() - (rtmLp.rightMargin + rtmViewWidth);
				// center the button vertically on the header's lower edge
				rtmTop = ((TopBar) this.content).getExpectedHeight() - (rtmViewHeight / 2);
				// For example, an expected height of 100 and a button height of 56 give top 72 and
				// bottom 128, so half the button is above the edge and half below it.
				rtmViewHeight += rtmTop;
				((FabView) this.rtmView).layout(rtmLeft, rtmTop, rtmViewWidth + rtmLeft, rtmViewHeight);
				return;
			default:
				super.onLayout(changed, left, top, right, bottom);
				return;
		}
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		switch (this.mode) {
			case 0: {
				TextStripView textStripView = ((TopBar) this.content).titleBar;
				int size = View.MeasureSpec.getSize(widthMeasureSpec);
				// The title layout is rebuilt only when ellipsizing is on. Otherwise the existing
				// layout is read below, so it must already be set.
				if (textStripView.ellipsizeEnabled) {
					int paddingLeft = textStripView.getPaddingLeft();
					int textWidth = size - (textStripView.getPaddingRight() + paddingLeft);
					if (DisplayDimens.sdkVersion >= 23) {
						String text = textStripView.text;
						textStripView.layout = LayoutBuilderHelper.applyMaxLines(LayoutBuilderHelper.applyIncludePad(LayoutBuilderHelper.applyLineSpacing(LayoutBuilderHelper.obtainBuilder(text, text.length(), textStripView.textPaint, textWidth)
								.setAlignment(Layout.Alignment.ALIGN_NORMAL)
								.setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR))).setEllipsizedWidth(textWidth)
								.setEllipsize(TextUtils.TruncateAt.END)).build();
					} else {
						// older platforms: build a max-lines StaticLayout through the reflected constructor
						String text = textStripView.text;
						int length = text.length();
						TextPaint textPaint = textStripView.textPaint;
						Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
						TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.END;
						StaticLayout layout;
						// constructorArgs is one shared static array. Filling it and invoking the
						// constructor both happen under the class lock, so concurrent builds
						// cannot mix their arguments.
						synchronized (AppUtils.class) {
							AppUtils.initStaticLayoutReflection();
							try {
								Object[] args = AppUtils.constructorArgs;
								args[0] = text;
								args[1] = 0;
								args[2] = length;
								args[3] = textPaint;
								args[4] = textWidth;
								args[5] = alignment;
								args[6] = AppUtils.textDirection;
								// The arguments are: line spacing multiplier 1 and extra 0,
								// include padding on, end truncation at the text width, and at
								// most three lines.
								args[7] = 1.0F;
								args[8] = 0.0F;
								args[9] = Boolean.TRUE;
								args[10] = truncateAt;
								args[11] = textWidth;
								args[12] = 3;
								layout = (StaticLayout) AppUtils.staticLayoutConstructor.newInstance(AppUtils.constructorArgs);
							} catch (Exception e) {
								// Any reflection failure becomes an unchecked exception, which
								// ends the measure pass.
								throw new IllegalStateException("Error creating StaticLayout with max lines: " + e);
							}
						}
						textStripView.layout = layout;
					}
				}
				int height = textStripView.layout.getHeight();
				int lineCount = textStripView.layout.getLineCount();
				// Extra space depends on the line count: 30 scaled for one line, 27.5 for two,
				// 30.5 for three, and none for four or more.
				int textHeight = height + (lineCount == 1 ? DisplayDimens.scaleIfNotMdpi(30) : lineCount == 2 ? DisplayDimens.scaleToPx(27.5f) : lineCount == 3 ? DisplayDimens.scaleToPx(30.5f) : 0);
				int paddedHeight = DisplayDimens.scaleIfNotMdpi(18) + textHeight;
				int topInset = RTMWindowInsetsLayout.getWindowInsets().top;
				// The top window inset is added last. TextStripView.onDraw shifts its drawing down
				// by the same inset.
				int stripHeight = paddedHeight + topInset;
				textStripView.measuredHeight = stripHeight;
				Reference ownerRef = textStripView.ownerRef;
				// The owner is held weakly. If it is gone, the strip is still measured, but no
				// column offsets are updated.
				if (ownerRef != null) {
					TaskCardColumn column = (TaskCardColumn) ownerRef.get();
					if (column != null) {
						int offset = textStripView.measuredHeight;
						StickyHeaderList taskList = column.taskList;
						// The refresh spinner (plus dp5) and the banner get the height without the
						// inset. The spacer, the list and the recycler get the full height.
						int contentOffset = offset - topInset;
						int progressOffset = DisplayDimens.dp5 + contentOffset;
						taskList.refreshLayout.setProgressViewOffset(true, 0, progressOffset);
						Reference attachmentsRef = column.attachmentsRef;
						if (attachmentsRef != null) {
							SpacerView spacerView = (SpacerView) attachmentsRef.get();
							if (spacerView != null) {
								spacerView.setViewHeight(offset);
							}
						}
						BaseListView baseListView = column.taskList;
						if (baseListView != null) {
							baseListView.refreshOffset = offset;
							RTMRecyclerView recyclerView = baseListView.recyclerView;
							if (recyclerView instanceof RTMTaskCardRecyclerView) {
								((RTMTaskCardRecyclerView) recyclerView).setContentOffset(offset);
							}
						}
						ViewOnlyBanner banner = column.viewOnlyBanner;
						if (banner != null) {
							banner.topOffset = contentOffset;
						}
					}
				}
				((TopBar) this.content).measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(stripHeight, 1073741824));
				MarginLayoutParams rtmLp = ((FabView) this.rtmView).getRTMLayoutParams();
				((FabView) this.rtmView).measure(View.MeasureSpec.makeMeasureSpec(rtmLp.width, 1073741824), View.MeasureSpec.makeMeasureSpec(rtmLp.height, 1073741824));
				// Half the button height is added to this view's height, so the part that onLayout
				// hangs below the bar stays inside this view.
				setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), (((FabView) this.rtmView).getMeasuredHeight() / 2) + stripHeight);
				return;
			}
			default:
				// With no container, the picker is not sized here and the frame measures its
				// children as usual.
				if (((LinearLayout) this.rtmView) != null) {
					LayoutParams tpLp;
					// Tablets and landscape phones allow the full width minus 20 scaled. Portrait
					// phones allow 80%; for example, a width of 1000 gives 800. Both specs are
					// at-most limits, so the picker may come out smaller.
					if (DisplayDimens.isTablet) {
						((TimePicker) this.content).measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec) - DisplayDimens.scaleIfNotMdpi(20), Integer.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), Integer.MIN_VALUE));
						tpLp = app.qualedex.AppUtils.createFrameLayoutParams(((TimePicker) this.content).getMeasuredWidth(), -2, null);
					} else {
						int width2 = View.MeasureSpec.getSize(widthMeasureSpec);
						if (width2 > View.MeasureSpec.getSize(heightMeasureSpec)) {
							width2 -= DisplayDimens.scaleIfNotMdpi(20);
						} else {
							width2 = (int) (((double) width2) * 0.8d);
						}
						((TimePicker) this.content).measure(View.MeasureSpec.makeMeasureSpec(width2, Integer.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), Integer.MIN_VALUE));
						tpLp = app.qualedex.AppUtils.createFrameLayoutParams(((TimePicker) this.content).getMeasuredWidth(), -2, null);
					}
					// The container takes the picker's measured width and a wrap-content height,
					// and is centred. The super call that follows then measures it with these
					// params.
					tpLp.gravity = Gravity.CENTER;
					((LinearLayout) this.rtmView).setLayoutParams(tpLp);
				}
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
		}
	}
}
