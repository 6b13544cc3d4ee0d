/*
 * Manages the attachment rows of an edit form. It takes the attachment picker's result, copies
 * picked content into a local file, starts an upload task chosen by the file service's provider,
 * and keeps each row's waiting or failed state in its AttachmentOverlayView. The attachmentViews
 * list is shared by hasActiveUploads, the pending-uploads dialog and closeForm. While any row
 * shows a state, back opens a dialog whose negative button cancels those uploads and then resumes
 * the back or close action. Subclasses supply the task and the row for an attachment, and both
 * startUpload and addAttachment ask for the row through ensureAttachmentView.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import layout.AnchoredLayoutParams;
import app.model.FileService;
import app.model.RtmAttachment;
import app.model.Task;
import app.overlay2.AttachmentOverlayView;
import app.qualedex.AppUtils;
import app.qualedex.DisplayDimens;
import text.StringUtils;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.RTMApplication;
import database.ApplicationHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public abstract class AttachmentOverlay extends BaseEditController implements DialogInterface.OnClickListener {
   public static final int NONE;
   /**
    * Rows walked by hasActiveUploads, the dialog handler and closeForm. Each walk first checks it
    * for null, and each element is cast to AttachmentOverlayView.
    */
   public ArrayList attachmentViews;
   /**
    * Set by showPendingUploadsDialog. When true, the dialog's negative button calls
    * onBackRequested. When false, it asks handleBackPressed again and closes the form only if that
    * returns false.
    */
   public boolean continueAfterUploads = false;
   /**
    * The dialog that onClick(DialogInterface, int) compares against. It is replaced each time
    * showPendingUploadsDialog runs, so clicks from any other dialog are ignored.
    */
   public AlertDialog pendingDialog = null;

   static {
      NONE = 0;
   }

   public AttachmentOverlay(RTMEditControllerActivity editController, Bundle pendingOperation) {
      super(editController, pendingOperation);
   }

   /**
    * The name is "RTM-", then a two-digit year, month and day, an underscore, 24-hour hours,
    * minutes and seconds, then ".jpg". Two names made in the same second are therefore equal.
    */
   public static String createImageFileName() {
      return StringUtils.concat("RTM-", (new SimpleDateFormat("yyMMdd_HHmmss")).format(new Date()), ".jpg");
   }

   /**
    * The view passed in is a direct child of the row, such as its cancel button. The row's
    * attachment task is cancelled with interruption. For a Drive task, the stream of its file
    * content is also closed. The row is then put into the failed retry state.
    */
   public static void cancelUpload(View view) {
      AttachmentOverlayView parentView = (AttachmentOverlayView)view.getParent();
      RtmAttachment attachment = (RtmAttachment)parentView.getCurrentValue();
      if (attachment != null) {
         ((AsyncTask) attachment.uploadTask).cancel(true);
         if (attachment.uploadTask instanceof DriveUploadTask) {
            DriveUploadTask driveTask = (DriveUploadTask)attachment.uploadTask;

            try {
               // An IOException while opening or closing the stream is swallowed, because the row
               // is marked failed either way.
               InputStream in = driveTask.fileContent != null ? driveTask.fileContent.getInputStream() : null;
               if (in != null) {
                  in.close();
               }
            } catch (IOException ignore) {
            }
         }
      }

      parentView.hideAll();
      // Once isFailed is set, a tap on the row no longer opens the picker, and only the retry
      // control acts on it.
      parentView.isFailed = true;
      parentView.isWaiting = false;
      parentView.warningIcon.setVisibility(View.VISIBLE);
      parentView.retryText.setVisibility(View.VISIBLE);
      parentView.retryText.setText(R.string.INTERFACE_ATTACHMENTS_RETRY);
   }

   /**
    * Only two error strings change the row, and any other value leaves it as it is.
    * "error_internal" gives the same failed retry state as cancelUpload. "error_auth" marks the
    * row with the service's provider and stores the error on the service, so a later retry tap
    * opens the connect-service dialog instead of uploading again.
    */
   public static void handleUploadError(AttachmentOverlayView attachmentView, String error) {
      if(error.equals("error_internal")) {
         attachmentView.hideAll();
         attachmentView.isFailed = true;
         attachmentView.isWaiting = false;
         attachmentView.warningIcon.setVisibility(View.VISIBLE);
         attachmentView.retryText.setVisibility(View.VISIBLE);
         attachmentView.retryText.setText(R.string.INTERFACE_ATTACHMENTS_RETRY);
      } else if(error.equals("error_auth")) {
         RtmAttachment attachment = (RtmAttachment)attachmentView.getCurrentValue();
         RTMApplication app = RTMApplication.instance;
         FileService service;
         // The service is looked up by the attachment's fileServiceId, and its provider is what
         // the row shows.
         attachmentView.setAuthError((service = app.getFilterByName(attachment.fileServiceId)).provider);
         service.lastError = "error_auth";
      }
   }

   /**
    * While any row shows a state, back opens the dialog with continueAfter false and is reported
    * as handled.
    */
   @Override
   public final boolean handleBackPressed() {
      if(this.hasActiveUploads()) {
         this.showPendingUploadsDialog(false);
         return true;
      } else {
         return super.handleBackPressed();
      }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent result) {
      Context ctx = this.context;
      // Request 4 is the one started by openAttachmentPicker.
      if(requestCode == 4 && resultCode == Activity.RESULT_OK) {
         // The "value" extra chooses between putting back an existing attachment and uploading a
         // new file through a service.
         String value = result.getStringExtra("value");
         RTMApplication app = this.application;
         if(value.equals("attachment")) {
            String sID = result.getStringExtra("sID");
            String renamedID = null;
            if(sID != null) {
               // attachmentRenames maps the picker's id to a newer one. The newer id is used when
               // present, otherwise sID itself.
               renamedID = (String)app.attachmentRenames.get(sID);
            }

            RtmAttachment attachment = (RtmAttachment)app.attachments.get(renamedID == null ? sID : renamedID);
            if(attachment != null) {
               // For example, from scrollY 300 a deleted attachment restores 300, and a kept one
               // scrolls to 500. The scroll is posted 275 ms later, after the form has changed.
               int yOffset = this.scrollView.getScrollY() + (attachment.dateDeleted != null ? 0 : 200);
               this.formLayout.postDelayed(() -> this.scrollView.setScrollY(yOffset), 275L);
               if(attachment.dateDeleted != null) {
                  // A deleted attachment is passed as a one-element list to deleteFileServices,
                  // and its row is still ensured.
                  ArrayList listAtt = new ArrayList();
                  listAtt.add(attachment);
                  ApplicationHolder.HOLDER.deleteFileServices(listAtt);
                  this.ensureAttachmentView(attachment);
               } else {
                  // The entry is removed under the id it was found by and its id cleared, so
                  // addAttachment inserts it again and registers it under the id it then has.
                  app.attachments.remove(renamedID == null ? sID : renamedID);
                  attachment.id = null;
                  this.addAttachment(attachment);
               }
            }
         } else if(value.equals("file_service")) {
            // The service is found by the same "sID" extra. If it is null, the result is ignored.
            FileService service = app.getFilterByName(result.getStringExtra("sID"));
            if(service != null) {
               File file;
               String fileName;
               boolean local = false;
               // With a data URI, the content is copied and named from the "name" extra or a
               // generated name. Without one, the "name" extra is used as a file path, the name is
               // generated, and local stays false, so that file is never deleted by this class.
               if(result.getData() != null) {
                  if(result.getStringExtra("name") != null) {
                     fileName = result.getStringExtra("name");
                  } else {
                     fileName = createImageFileName();
                  }

                  // Copy the picked content into a local file that can be uploaded.
                  try {
                     Uri uri = result.getData();
                     file = DriveAttachmentController.createPhotoFile(ctx);
                     InputStream fis = ctx.getContentResolver().openInputStream(uri);
                     FileOutputStream os = new FileOutputStream(file);

                     try {
                        // The content is copied in 8 KB chunks until read returns -1. The finally
                        // block closes both streams even when a write fails. Only a finished copy
                        // reaches local = true.
                        byte[] data = new byte[8192];
                        while(true) {
                           int count = fis.read(data);
                           if(count == -1) {
                              break;
                           }

                           os.write(data, 0, count);
                        }
                     } finally {
                        os.close();
                        fis.close();
                     }

                     local = true;
                  } catch (IOException ignore) {
                     // A failed copy shows the import error and sets file to null, so no
                     // attachment is created.
                     AppUtils.createAlertDialog(ctx, ctx.getString(R.string.INTERFACE_ATTACHMENTS_IMPORT_ERROR_TITLE), ctx.getString(R.string.INTERFACE_ATTACHMENTS_IMPORT_ERROR_MESSAGE)).show();
                     file = null;
                  }
               } else {
                  file = new File(result.getStringExtra("name"));
                  fileName = createImageFileName();
               }

               if(file != null) {
                  int yOffset = this.scrollView.getScrollY() + 200;
                  this.formLayout.postDelayed(() -> this.scrollView.setScrollY(yOffset), 275L);
                  RtmAttachment attachment = new RtmAttachment();
                  // A null id marks the attachment as new. createAttachmentView and the retry
                  // branch of onClick(View) both test for this. uploadPending is true only for a
                  // copied file, which addAttachment and closeForm later delete.
                  attachment.id = null;
                  attachment.source = "computer";
                  attachment.fileServiceId = service.id;
                  attachment.name = fileName;
                  attachment.file = file;
                  attachment.uploadPending = local;
                  startUpload(attachment);
               }
            }
         }
      }
   }

   /**
    * The row is made to show waiting before the task starts. The task is chosen by provider:
    * "dropbox" gets a FileUploadTask, and "googledrive" gets a DriveUploadTask whose progress
    * listener reports to the row. For any other provider the row stays waiting with no task. The
    * stored uploadTask is what cancelUpload cancels.
    */
   public final void startUpload(RtmAttachment uploadAttachment) {
      AttachmentOverlayView pendingView = this.ensureAttachmentView(uploadAttachment);
      pendingView.showWaiting();
      RTMApplication app = this.application;
      FileService service = app.getFilterByName(uploadAttachment.fileServiceId);
      if(service.provider.equals("dropbox")) {
         FileUploadTask pendingTask = new FileUploadTask(this, pendingView, 0);
         pendingTask.file = uploadAttachment.file;
         pendingTask.execute(new String[0]);
         uploadAttachment.uploadTask = pendingTask;
      } else if(service.provider.equals("googledrive")) {
         // initDrive runs before DriveHolder's drive is read into the task.
         DriveHolder.getInstance().initDrive(service);
         UploadProgressListener progressListener = new UploadProgressListener();
         progressListener.callback = pendingView;
         DriveUploadTask driveTask = new DriveUploadTask(this, pendingView);
         driveTask.progressListener = progressListener;
         driveTask.localFile = uploadAttachment.file;
         driveTask.driveService = DriveHolder.getInstance().drive;
         driveTask.execute(new String[0]);
         uploadAttachment.uploadTask = driveTask;
      }

   }

   /**
    * An attachment without an id counts as new. For a new one, valueView is removed and added
    * again with a bottom margin of dp10 set on its existing layout params. The attachment is then
    * bound with a null key.
    */
   public final AttachmentOverlayView createAttachmentView(RtmAttachment attachment) {
      boolean isNew = false;
      AttachmentOverlayView attachmentView = new AttachmentOverlayView(this.context, this, this.getOverlayController(), false);
      if(attachment.id == null) {
         isNew = true;
      }

      attachmentView.setMinimumHeight(AttachmentOverlayView.ROW_HEIGHT);
      if(isNew) {
         AnchoredLayoutParams layoutParams = (AnchoredLayoutParams)attachmentView.valueView.getLayoutParams();
         attachmentView.removeView(attachmentView.valueView);
         layoutParams.setMargins(0, 0, 0, DisplayDimens.dp10);
         attachmentView.addView(attachmentView.valueView);
      }

      attachmentView.bindValue(null, attachment);
      return attachmentView;
   }

   /**
    * Returns true at the first row whose isShowingState is true. A null or empty list gives false.
    */
   public final boolean hasActiveUploads() {
      if(this.attachmentViews != null && this.attachmentViews.size() > 0) {
         Iterator i = this.attachmentViews.iterator();

         while(i.hasNext()) {
            if(((AttachmentOverlayView)i.next()).isShowingState()) {
               return true;
            }
         }
      }

      return false;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Only the pending-uploads dialog is handled. Neutral just dismisses it. Negative cancels
      // every active upload and then resumes the action that opened the dialog.
      if (dialog == pendingDialog) {
         if (which != DialogInterface.BUTTON_NEUTRAL) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
               if (this.attachmentViews != null) {
                  Iterator i = this.attachmentViews.iterator();

                  while (i.hasNext()) {
                     AttachmentOverlayView attachmentView;
                     if ((attachmentView = (AttachmentOverlayView)i.next()).isShowingState()) {
                        cancelUpload(attachmentView.cancelButton);
                     }
                  }
               }

               // In the handleBackPressed path, back is handled again and the dialog reopens if
               // any row still shows a state. Only a false return lets the form close.
               if (this.continueAfterUploads) {
                  this.onBackRequested();
               } else if (!this.handleBackPressed()) {
                  this.closeForm();
               }
            }
         }

      }
   }

   /**
    * The attachment takes the task's seriesId when there is a task. A pending local copy is
    * deleted, then the attachment is inserted and stored in app.attachments under its id as it
    * stands after insert, also registered in attachmentsByList and given a row. A status toast
    * names it.
    */
   public void addAttachment(RtmAttachment attachment) {
      Task task = this.getTask();
      if(task != null) {
         attachment.seriesId = task.seriesId;
      }

      // The file and flag are cleared only when the pending copy was actually deleted. If deletion
      // fails, both stay as they were.
      if(attachment.file != null && attachment.uploadPending && attachment.file.delete()) {
         attachment.file = null;
         attachment.uploadPending = false;
      }

      attachment.insert(attachment.id, null);
      RTMApplication app = this.application;
      app.attachments.put(attachment.id, attachment);
      RTMApplication.updateListenerMap(attachment, true, attachment.seriesId, app.attachmentsByList);
      this.ensureAttachmentView(attachment);
      RTMApplication.logEvent(null, "AppTaskChanged");
      String status = RTMApplication.instance.getString(R.string.INTERFACE_STATUS_ATTACHMENT_ADDED);
      Object[] args = new Object[1];
      String name;
      // A null name becomes the empty string, so the single format argument is never null.
      if(attachment.name != null) {
         name = attachment.name;
      } else {
         name = "";
      }

      args[0] = name;
      status = String.format(status, args);
      UndoToastView.showWithOptions(status, null, 6, 2, 2100);
   }

   /**
    * continueAfter is kept for the click handler. Both buttons report to this object: neutral only
    * dismisses, and negative cancels the active uploads.
    */
   public final void showPendingUploadsDialog(boolean continueAfter) {
      this.continueAfterUploads = continueAfter;
      AlertDialog.Builder confirmDiscardDialogBuilder = new AlertDialog.Builder(this.context);
      confirmDiscardDialogBuilder.setIcon(17301543);
      confirmDiscardDialogBuilder.setMessage(R.string.INTERFACE_ATTACHMENTS_PENDING_UPLOADS_MESSAGE);
      confirmDiscardDialogBuilder.setNeutralButton(R.string.INTERFACE_ATTACHMENTS_PENDING_UPLOADS_CONFIRM, this);
      confirmDiscardDialogBuilder.setNegativeButton(R.string.INTERFACE_ATTACHMENTS_PENDING_UPLOADS_DECLINE, this);
      this.pendingDialog = confirmDiscardDialogBuilder.create();
      this.pendingDialog.show();
   }

   /**
    * Opens the edit activity hosting DriveAttachmentController with request code 4, which
    * onActivityResult matches. An existing attachment's id goes into the init bundle as "sID". A
    * null attachment sends an empty bundle.
    */
   public final void openAttachmentPicker(RtmAttachment attachment) {
      Intent opActivity = new Intent(this.context, RTMEditControllerActivity.class);
      opActivity.putExtra("initClass", DriveAttachmentController.class);
      opActivity.putExtra("sID", 4);
      Bundle opBundle = new Bundle();
      if(attachment != null) {
         opBundle.putString("sID", attachment.id);
      }

      opActivity.putExtra("initBundle", opBundle);
      ((RTMEditControllerActivity)this.getActivity2()).startActivityForResult(opActivity, 4);
   }

   /**
    * Before the form closes, each row's pending local copy is deleted and its file reference
    * cleared. The uploadPending flag itself is left set.
    */
   @Override
   public final void closeForm() {
      if(this.attachmentViews != null) {
         Iterator v = this.attachmentViews.iterator();

         while(v.hasNext()) {
            RtmAttachment attachment = (RtmAttachment)((AttachmentOverlayView)v.next()).getCurrentValue();
            if(attachment != null && attachment.file != null && attachment.uploadPending) {
               attachment.file.delete();
               attachment.file = null;
            }
         }
      }

      super.closeForm();
   }

   /**
    * There are three cases. A tap on a row opens the picker only when that row is neither showing
    * a state nor failed. The retry control opens the connect-service dialog if the service has a
    * stored error, and otherwise restarts the upload only for a new, idle attachment. The cancel
    * control cancels the upload.
    */
   @Override
   public void onClick(View v) {
      if(v instanceof AttachmentOverlayView) {
         AttachmentOverlayView attachmentView = (AttachmentOverlayView)v;
         if(!attachmentView.isShowingState() && !attachmentView.isFailed) {
            this.openAttachmentPicker((RtmAttachment)attachmentView.getCurrentValue());
         }
      } else if(v.getTag().equals(AttachmentOverlayView.RETRY_TAG)) {
         // The retry control sits two levels below the row, so the row is its parent's parent.
         AttachmentOverlayView parentView = (AttachmentOverlayView)((ViewGroup)v.getParent()).getParent();
         RtmAttachment attach = (RtmAttachment)parentView.getCurrentValue();
         RTMApplication app = this.application;
         FileService service = app.getFilterByName(attach.fileServiceId);
         if(service != null && service.lastError != null) {
            DriveAttachmentController.showConnectServiceDialog(this.context, service.provider);
         } else if(attach.id == null && !parentView.isShowingState()) {
            startUpload(attach);
         }
      } else if(v.getTag().equals(AttachmentOverlayView.CANCEL_TAG)) {
         cancelUpload(v);
      }

   }

   /**
    * A null task leaves the attachment's seriesId untouched in addAttachment.
    */
   public abstract Task getTask();

   /**
    * Returns the row bound to the attachment. startUpload uses the returned row to show waiting
    * and as the upload task's target.
    */
   public abstract AttachmentOverlayView ensureAttachmentView(RtmAttachment attachment);
}
