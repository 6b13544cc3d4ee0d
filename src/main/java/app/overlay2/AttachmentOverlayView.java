/*
 * Form cell for one attachment row that shows the attachment's name and provider icon, plus a
 * status line under it: a waiting text, a progress bar with a cancel button, or a warning with a
 * retry link. showWaiting starts a timer. The first setProgress measures how long the wait lasted
 * and schedules progressRunnable, and advanceProgress redraws the bar and reschedules at the same
 * interval. setAuthError sets isFailed, which stops both progress paths until showWaiting or
 * resetState clears it. Retry and cancel clicks go to clickDelegate, told apart by RETRY_TAG and
 * CANCEL_TAG.
 */
package app.overlay2;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;

import layout.AnchoredLayoutParams;
import app.model.Contact;
import app.model.FileService;
import app.model.ItemBase;
import app.model.RtmAttachment;
import app.rtm.ThemeColor;
import app.settings.DeferredAction;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import app.ui.AttachmentOverlay;
import app.widgets.FadingImageButton;

import java.util.Date;

public final class AttachmentOverlayView extends FormCell {
	public static final int ROW_HEIGHT = DisplayDimens.scaleIfNotMdpi(48);
	public static final Integer CANCEL_TAG = 10001;
	/**
	 * Divides the measured wait in milliseconds to get the tick delay; a 3000 ms wait gives a tick
	 * every 100 ms.
	 */
	public static final int PROGRESS_DELAY_DIVISOR = 30;
	public static final Integer RETRY_TAG = 10000;
	public LinearLayout retryLayout;
	public TextView retryText;
	public ImageView warningIcon;
	public RtmAttachment attachment;
	public ProgressBar progressBar;
	public float lastProgress = 0.0F;
	public float currentProgress = 0.0F;
	public float startProgress = 0.0F;
	public long startTime = 0L;
	public long elapsedTime = 0L;
	public final Handler handler = new Handler();
	public final DeferredAction progressRunnable = new DeferredAction(15, this);
	public TextView waitingText;
	public FadingImageButton cancelButton;
	public boolean isWaiting = false;
	public boolean isFailed = false;
	
	/**
	 * Shared setup for the status texts: a bottom-aligned single line.
	 */
	private TextView getTextView() {
		TextView textView = new TextView(getContext());
		textView.setGravity(80);
		textView.setTextColor(-7829368);
		textView.setSingleLine();
		return textView;
	}
	
	@TargetApi(24)
	private void setProgressBarProgress(float progress) {
		// ProgressBar.setProgress with animation exists only from API 24, so older versions set
		// the bar directly; the fraction is truncated.
		if (AppUtils.isNougatOrLater) {
			JobProgressHelper.setProgressAnimated(progressBar, (int) progress);
		} else {
			progressBar.setProgress((int) progress);
		}
	}
	
	/**
	 * A value is drawn only when not failed and not above lastProgress + startProgress; with a
	 * start of 10 and a last report of 40, values up to 50 pass. Below 99 the tick is rescheduled,
	 * and the pending one is removed first so only one stays queued.
	 */
	public static void advanceProgress(AttachmentOverlayView view, float progress) {
		if ((!view.isFailed) && !(progress > view.lastProgress + view.startProgress)) {
			view.setProgressBarProgress(progress);
			view.currentProgress = progress;
			if (progress < 99.0F) {
				Handler handler = view.handler;
				DeferredAction runnable = view.progressRunnable;
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, view.elapsedTime / PROGRESS_DELAY_DIVISOR);
			}
		}
		
	}
	
	/**
	 * Visibility 4 is INVISIBLE, so the views keep their space; any pending progress tick is
	 * cancelled.
	 */
	public final void hideAll() {
		if (handler != null && progressRunnable != null) {
			handler.removeCallbacks(progressRunnable);
		}
		progressBar.setVisibility(4);
		warningIcon.setVisibility(4);
		retryText.setVisibility(4);
		waitingText.setVisibility(4);
		cancelButton.setVisibility(4);
	}
	
	/**
	 * Visibility 0 means the cancel button is shown, which is the case while progress is under
	 * way.
	 */
	public final boolean isShowingState() {
		return cancelButton.getVisibility() == 0 || isWaiting;
	}
	
	public final void resetState() {
		hideAll();
		isFailed = false;
		isWaiting = false;
		// Removing and re-adding valueView applies the zeroed margins; the view comes back as the
		// last child.
		AnchoredLayoutParams param = (AnchoredLayoutParams) valueView.getLayoutParams();
		removeView(valueView);
		param.setMargins(0, 0, 0, 0);
		addView(valueView);
	}
	
	public final void showWaiting() {
		hideAll();
		startProgress = 0.0F;
		isFailed = false;
		isWaiting = true;
		// Recorded so the first setProgress can measure the wait.
		startTime = new Date().getTime();
		waitingText.setVisibility(0);
	}
	
	@Override
	public ItemBase getCurrentValue() {
		return attachment;
	}
	
	@Override
	public final void onInitViews() {
		// leftMargin lines the status views up with the label after the 28-unit icon; topMargin
		// puts the bar near the bottom of the row.
		int height = DisplayDimens.scaleIfNotMdpi(28);
		AnchoredLayoutParams param = (AnchoredLayoutParams) valueView.getIconView().getLayoutParams();
		param.width = height;
		valueView.getIconView().setLayoutParams(param);
		
		int leftMargin = height + DisplayDimens.dp6;
		int topMargin = ROW_HEIGHT - DisplayDimens.dp10;
		// Each child is created only if it is null, so repeated calls add no duplicates; hideAll
		// at the end leaves every status view hidden.
		if (waitingText == null) {
			waitingText = getTextView();
			waitingText.setText(R.string.INTERFACE_ATTACHMENTS_WAITING);
			waitingText.setTextColor(-7829368);
			addView(waitingText, AppUtils.createLayoutParams(-1, -1, 0.0F, new int[] {
					leftMargin, 0, 0, DisplayDimens.dp4
			}, false));
		}
		if (progressBar == null) {
			progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
			progressBar.setIndeterminate(false);
			AnchoredLayoutParams progressParam = new AnchoredLayoutParams(-1, DisplayDimens.dp2);
			progressParam.setMargins(leftMargin, topMargin - DisplayDimens.dp4, leftMargin + DisplayDimens
					.scaleIfNotMdpi(15), 0);
			addView(progressBar, progressParam);
		}
		
		if (retryLayout == null) {
			retryLayout = new LinearLayout(getContext());
			retryLayout.setOrientation(0);
			retryLayout.setGravity(80);
			warningIcon = new ImageView(getContext());
			warningIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			warningIcon.setImageResource(R.drawable.ic_warning_orange);
			warningIcon.setPadding(0, 0, DisplayDimens.dp5, DisplayDimens.dp4);
			retryText = getTextView();
			retryText.setText(R.string.INTERFACE_ATTACHMENTS_RETRY);
			retryText.setTag(RETRY_TAG);
			retryText.setTextColor(-16752449);
			retryText.setOnClickListener(this.clickDelegate);
			
			retryLayout.addView(warningIcon, -2, -2);
			retryLayout.addView(retryText, -1, -1);
			
			addView(retryLayout, AppUtils.createLayoutParams(-1, -1, 0.0F, new int[] {
					leftMargin, 0, 0, DisplayDimens.dp4
			}, false));
		}
		
		if (cancelButton == null) {
			cancelButton = new FadingImageButton(getContext());
			cancelButton.setImageResource(R.drawable.ico_menu_cancel);
			cancelButton.setBackgroundResource(R.drawable.aa_editing_cell_selection);
			cancelButton.setPadding(DisplayDimens.dp10, 0, DisplayDimens.scaleIfNotMdpi(15), 0);
			cancelButton.setTag(CANCEL_TAG);
			cancelButton.setOnClickListener(this.clickDelegate);
			AnchoredLayoutParams cancelParam = new AnchoredLayoutParams(-2, -1);
			// 21 is Gravity.CENTER_VERTICAL combined with Gravity.RIGHT.
			cancelParam.gravity = 21;
			addView(cancelButton, cancelParam);
		}
		
		hideAll();
	}
	
	@Override
	public final void bindValue(Contact contact, ItemBase item) {
		setCurrentValue(item);
		if (attachment != null) {
			RTMApplication application = RTMApplication.instance;
			// The icon comes from the provider of the file service registered under the
			// attachment's fileServiceId.
			FileService fileService = application.getFilterByName(attachment.fileServiceId);
			String name = attachment.name;
			int iconResource = FileService.providerIcon(fileService.provider);
			setTextValue(name);
			valueView.label.setSingleLine(true);
			setIconImage(iconResource);
		} else {
			setTextOnlyValue("");
		}
	}
	
	public void setAuthError(final String fileServiceId) {
		hideAll();
		// isFailed makes setProgress and advanceProgress ignore later reports.
		isFailed = true;
		isWaiting = false;
		warningIcon.setVisibility(0);
		retryText.setVisibility(0);
		int labelResource = FileService.providerLabel(fileServiceId);
		String retryMessage = String.format(RTMApplication.instance.getString(R.string
				.INTERFACE_SETTINGS_ATTACHMENTS_RECONNECT),
				RTMApplication.instance.getString(labelResource));
		retryText.setText(retryMessage);
	}
	
	public void setCurrentValue(ItemBase item) {
		attachment = (RtmAttachment) item;
	}
	
	public void setProgress(float progress) {
		if (isFailed) {
			return;
		}
		// The first report after waiting swaps the waiting text for the bar and the cancel button.
		if (isWaiting) {
			hideAll();
			progressBar.setVisibility(0);
			cancelButton.setVisibility(0);
			isWaiting = false;
		}
		// A first report of 0 leaves startProgress at 0, so the next report takes this branch
		// again and measures the wait again.
		if (startProgress == 0.0F) {
			startProgress = progress;
			elapsedTime = new Date().getTime() - startTime;
			handler.postDelayed(progressRunnable, elapsedTime / PROGRESS_DELAY_DIVISOR);
		}
		setProgressBarProgress(progress);
		lastProgress = progress;
		currentProgress = progress;
	}
	
	public AttachmentOverlayView(Context context, AttachmentOverlay overlay, RTMOverlayController controller,
	                             boolean flag) {
		super(context, overlay, controller);
		// When flag is true the cell becomes the add-attachment row with no value.
		if (flag) {
			hideAll();
			setCurrentValue(null);
			setTextOnlyValue(RTMApplication.instance.getString(R.string.TASKS_ADD_ATTACHMENT));
			setValueTextColor(ThemeColor.editFormAddButtonText);
		}
	}
}
