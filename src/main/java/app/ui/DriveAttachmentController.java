/*
 * Runs the attachment form of a task editor. It lists the connected file services, lets the user
 * pick an existing Google Drive or Dropbox file, take a photo, pick media or import a document,
 * and hands the choice back as an Intent. A click on a service row in onClick loads listings,
 * which are cached in static maps for two minutes, and these are grouped into folderContents for
 * an RTMFilePickerOverlay. Overlay results return through onResult, keyed by stateFlag (100 remove
 * confirmation, 101 connect, 102 picker), and activity results return through onActivityResult,
 * keyed by request code. Every outcome leaves through deliverResult. Observers added in the
 * constructor are removed in onViewDestroyed.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import layout.AnchoredLayoutParams;
import app.model.FileService;
import app.model.ItemBase;
import app.model.RtmAttachment;
import app.model.Task;
import app.overlay.FilePickerItem;
import app.overlay.OverlayResultCallback;
import app.overlay2.AttachmentOverlayView;
import app.overlay2.FormCell;
import app.overlay2.ValueSelectionCallback;
import app.callbacks.ActivityResultListener;
import app.settings.DialogClickListener;
import app.qualedex.AppUtils;
import app.qualedex.AttachmentServiceConnector;
import app.qualedex.DisplayDimens;
import app.qualedex.ServiceHolder;
import app.qualedex.SharedExecutors;
import app.task.menu.MenuAction;
import app.task.menu.MenuItemView;
import time.Timestamp;

import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.sharing.CreateSharedLinkWithSettingsErrorException;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Activities.RTMGoProActivity;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMConnectOverlay;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMFilePickerOverlay;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMMenuOverlay;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMOverlayController;
import com.zenderex.MobileRTM.Controllers.RTMColumnActivity;
import com.zenderex.MobileRTM.RTMApplication;
import com.zenderex.MobileRTM.Views.Layout.RTMLinearLayout;
import com.zenderex.MobileRTM.Views.Layout.RTMViewGroup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DriveAttachmentController extends AttachmentOverlay
    implements ActivityResultListener, ValueSelectionCallback, OverlayResultCallback {
   /**
    * Last view clicked while the form was not in list mode. It is set at the start of onClick
    * before any branch runs.
    */
   public View clickedView;
   /**
    * Hint label added by onContentReady when the service count is not two. It is cleared before
    * the form is rebuilt after a file-service change.
    */
   public TextView emptyLabel;
   /**
    * Existing attachment being edited. When set, onContentReady shows its read-only name and
    * modified date instead of the service lists.
    */
   public RtmAttachment attachment;
   /**
    * Restored from "is_special". It decides whether results go to the parent form's
    * onActivityResult or to the activity, and whether the form closes after a local file is
    * chosen.
    */
   public boolean isSpecial = false;
   public Task attachmentRecord = null;
   /**
    * Names used only to label the generated items of the "debuggdrive" listing. An item picks one
    * by id modulo 4.
    */
   public static final String[] SAMPLE_NAMES = { "Lorem ipsum", "Hocus pocus", "Locus mocus", "Ad finitium" };
   /**
    * Mime types appended to the icon link of generated debug items, chosen by id modulo 6.
    */
   public static final String[] SAMPLE_MIME_TYPES =
       { "application/vnd.google-apps.document", "application/vnd.google-apps.spreadsheet", "video/quicktime",
           "image/png", "application/vnd.google-apps.map", "application/pdf" };

   // Google Drive picker cache
   public static Timestamp lastDriveLoad = null;
   /**
    * Static, so the map outlives this controller and a later form can reuse it while lastDriveLoad
    * is less than two minutes old.
    */
   public static final HashMap driveFiles = new HashMap(); // ids mapped to FilePickerItem (remote file data)
   public static final HashMap sharedFiles = new HashMap(); // ids of shared files mapped to FilePickerItem

   // Dropbox picker cache
   public static final HashMap dropboxFiles = new HashMap();
   /**
    * Time of the last Dropbox listing request or cache reuse. It is reset to null by
    * buildResultIntent so that the next picker reloads.
    */
   public static Timestamp lastDropboxLoad = null;

   /**
    * Set once ensureAttachmentView replaces the form with an upload row. After that, onClick hands
    * clicks to the superclass.
    */
   public boolean inListMode = false;
   /**
    * Codes compared against the "code" extra of the AppHasPermissionsGranted event in saveState.
    * They choose which action runs again once permission is granted.
    */
   public final int photoPermissionCode = 5;
   public final int libraryPermissionCode = 7;
   public final int importPermissionCode = 8;
   /**
    * Dropbox client built from the selected service. It is passed to the listing and linking
    * loaders.
    */
   public DbxClientV2 request = null;
   /**
    * Service selected by the last row click or picker selection. buildResultIntent, showLoadError,
    * showFilePicker and attachLinkedFile read it, so it must be set before they run.
    */
   public FileService provider = null;
   /**
    * Temp file the camera app writes into. Its path becomes the "name" extra when request code 1
    * returns OK.
    */
   public File photo = null;
   /**
    * Folder key (a Drive parent id, "root", "sharedwithme" or a Dropbox folder path) mapped to a
    * list of child ids. The picker overlay receives this map.
    */
   public final HashMap folderContents = new HashMap();
   public final HashSet queriedFolders = new HashSet(); // holds ids of fetched directories
   public final HashSet folderIds = new HashSet(); // ids of folders found while listing
   /**
    * Created lazily by showProgress and reused afterwards. It is dismissed when Drive results
    * arrive.
    */
   public ProgressDialog progressDialog = null;
   public RTMFilePickerOverlay filePicker = null;
   /**
    * Handler used to post pollRunnable 500 ms after Drive results, and to cancel it when the
    * picker closes.
    */
   public final Handler handler = new Handler();
   /**
    * Cleared when a shared-files query fails or the picker closes. It is set again before a fresh
    * Drive load.
    */
   public boolean keepPolling = true;
   /**
    * The single runnable instance posted for polling. removeCallbacks in onResult can cancel it
    * only because the same object is reused.
    */
   public final AnimatedLoadTask pollRunnable = new AnimatedLoadTask(this, 1);
   /**
    * Incremented for each folder query queued. It is checked only when the picker closes, to
    * decide whether polling must stop.
    */
   public int pendingQueryCount = 0;

   /**
    * Maps a failure to "error_auth" or "error_internal". Expired or invalid OAuth and Dropbox
    * tokens, Google JSON errors with status 401, and Dropbox shared-link errors of path or
    * unverified-email kind count as auth. For example, a GoogleJsonResponseException with status
    * 403 yields "error_internal".
    */
   public static String getErrorText(Exception ex) {
      String label = "error_auth";

      // The empty branch keeps the default "error_auth" for both token exception types.
      if (ex instanceof TokenResponseException || ex instanceof InvalidAccessTokenException) {
      } else if (ex instanceof GoogleJsonResponseException) {
         if (((GoogleJsonResponseException) ex).getStatusCode() != 401) {
            label = "error_internal";
         }
      } else {
         label = "error_internal";
         // Only this Dropbox error type can turn a non-Google failure back into an auth error.
         // Every other exception stays internal.
         if (ex instanceof CreateSharedLinkWithSettingsErrorException) {
            CreateSharedLinkWithSettingsErrorException error = (CreateSharedLinkWithSettingsErrorException) ex;
            if (error.errorValue.isPath() || error.errorValue.isEmailNotVerified()) {
               label = "error_auth";
            }
         }
      }

      return label;
   }

   /**
    * Reports true when a back or front camera feature is declared. The any-camera feature counts
    * only when AppUtils.hasQualeDexFeature is set.
    */
   public static boolean deviceHasCamera(final Context context) {
      final PackageManager pm = context.getPackageManager();
      boolean hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
          || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

      if (AppUtils.hasQualeDexFeature) {
         hasCamera = hasCamera || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
      }

      return hasCamera;
   }

   /**
    * Tells the user to connect the given provider through settings. The Settings and OK buttons
    * share one DialogClickListener, which tells them apart by the button id.
    */
   public static void showConnectServiceDialog(final Context context, final String type) {
      final AlertDialog dlg = AppUtils.createAlertDialog(context,
          String.format(
              context.getString(com.zenderex.MobileRTM.R.string.INTERFACE_STATUS_CONNECT_FILE_SERVICE),
              context.getString(FileService.providerLabel(type))),
          context.getString(com.zenderex.MobileRTM.R.string.INTERFACE_STATUS_CONNECT_THROUGH_SETTNGS));
      final DialogClickListener listener = new DialogClickListener(4, context);
      dlg.setButton(
          DialogInterface.BUTTON_POSITIVE, context.getString(com.zenderex.MobileRTM.R.string.GENERAL_SETTINGS),
          listener);
      dlg.setButton(
          DialogInterface.BUTTON_NEUTRAL, context.getString(com.zenderex.MobileRTM.R.string.GENERAL_OK),
          listener);
      dlg.show();
   }

   /**
    * Returns the Dropbox id of a file or folder. It returns null for any other Metadata kind, such
    * as deleted entries, and callers skip null ids.
    */
   public static String fileIdOf(final Metadata item) {
      String id = null;
      if (item instanceof FileMetadata) {
         id = ((FileMetadata) item).getId();
      } else if (item instanceof FolderMetadata) {
         id = ((FolderMetadata) item).getId();
      }
      return id;
   }

   /**
    * Builds the folder key of an item from its lowercased path, prefixed with "root" and without
    * the last segment. For "/a/b/c.txt" the string "root/a/b/c.txt" splits into root, a, b and
    * c.txt, and the result is "root/a/b". A top-level "/x.txt" gives just "root".
    */
   public static String folderPathOf(final Metadata item) {
      String[] pathNames = ("root" + item.getPathLower()).split("/");
      ArrayList<String> parts = new ArrayList<String>();
      for (int i = 0; i < pathNames.length - 1; i++) {
         parts.add(pathNames[i]);
      }
      String key = "";
      for (int i = 0; i < parts.size(); i++) {
         key = key + parts.get(i);
         if (i != parts.size() - 1) key = key + "/";
      }
      return key;
   }

   /**
    * Joins the folder key and the item name. For example, "/a/b/C.txt" becomes "root/a/b/c.txt".
    */
   public static String fullPathOf(final Metadata item) {
      // The folder part comes from the lowercased path, so the name is lowercased to match.
      return folderPathOf(item) + "/" + item.getName().toLowerCase(); // path with name
   }

   /**
    * Places the photo in the app's external cache directory. It creates the directory if needed
    * and throws IOException when it is missing or not writable. With a null suffix,
    * File.createTempFile names the file "RTM-<random>.tmp".
    */
   public static File createPhotoFile(final Context context) throws IOException {
      File dir = context.getExternalCacheDir();

      if (dir != null) dir.mkdirs();

      if (dir == null || !dir.exists() || !dir.canWrite()) throw new IOException();

      return File.createTempFile("RTM-", null, dir);
   }

   /**
    * Groups Dropbox entries by folderPathOf into lists of ids. A folder key is created even when
    * the entry's id is null, so a folder can map to an empty list.
    */
   public static HashMap groupByFolder(final List files) {
      final HashMap map = new HashMap();
      for (final Metadata file : (List<Metadata>) files) {
         final String k = folderPathOf(file);
         ArrayList items = (ArrayList) map.get(k);
         if (items == null) {
            map.put(k, items = new ArrayList());
         }
         final String id = fileIdOf(file);
         if (id != null) {
            items.add(id);
         }
      }
      return map;
   }

   /**
    * True only for an attachment whose source is "computer" and whose file service is owned by the
    * current contact. A true result also guarantees that getFilterByName found the service, which
    * showRemoveConfirmation relies on.
    */
   public final boolean isAttachmentOwnedByMe() {
      final RtmAttachment attachment = this.attachment;
      if (attachment.source != null && attachment.source.equals("computer")) {
         RTMApplication application = this.application;
         FileService svc = application.getFilterByName(attachment.fileServiceId);
         if (svc != null && svc.ownerId != null && svc.ownerId.equals(application.getCurrentContact().id)) return true;
      }
      return false;
   }

   /**
    * Opens the system content picker for any openable type under request code 3. onActivityResult
    * reads the display name of the returned Uri.
    */
   public final void openLibraryChooser() {
      final Intent intent = new Intent("android.intent.action.GET_CONTENT");
      intent.setType("*/*");
      intent.addCategory("android.intent.category.OPENABLE");
      final Intent chooser = Intent.createChooser(
          intent, context.getString(com.zenderex.MobileRTM.R.string.INTERFACE_ATTACHMENTS_CHOOSE_FROM_LIBRARY));
      try {
         this.getOverlayController().startModalActivity(chooser, 3, this);
      } catch (final Exception e) {
         Toast.makeText(context,
             com.zenderex.MobileRTM.R.string.INTERFACE_NO_RESULTS_FOUND, 1).show();
      }
   }

   /**
    * Launches the camera with request code 1. It does nothing when no camera app resolves the
    * intent or the temp file cannot be created.
    */
   public final void takePhoto() {
      final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
      final Context ctx = context;
      if (intent.resolveActivity(ctx.getPackageManager()) != null) {
         File file = null;
         try {
            file = createPhotoFile(ctx);
            // Stored before launch, because onActivityResult reads the path from this field and
            // not from the returned data.
            photo = file;
         } catch (final IOException e) {
         }
         if (file != null) {
            intent.putExtra("output",
                AppUtils.isNougatOrLater
                    ? FileProvider.getUriForFile(
                        ctx, "com.example.app.provider", file)
                    : Uri.fromFile(file));
            try {
               this.getOverlayController().startModalActivity(intent, 1, this);
            } catch (final Exception e) {
               Toast.makeText(context, com.zenderex.MobileRTM.R.string.INTERFACE_NO_RESULTS_FOUND,
                   1).show();
            }
         }
      }
   }

   /**
    * Runs a Drive listing query on a background FileListTask. Each call starts its own task, so
    * several queries can be in flight at once.
    */
   public final void queryDrive(String query) {
      FileListTask task = new FileListTask(this);
      task.execute(query);
   }

   /**
    * Queues a child listing for a folder at most once per load, using queriedFolders as the guard.
    * The folder id is placed in the Drive query syntax "'<id>' in parents".
    */
   public final void queueFolderQuery(String folderId) {
      // queue folder query if not already queried
      if (!queriedFolders.contains(folderId)) {
         queriedFolders.add(folderId);
         ++this.pendingQueryCount;
         queryDrive("'" + folderId + "' in parents");
      }
   }

   /**
    * Restores state from savedState, which can be null on first creation. With "is_special" the
    * "sID" key is looked up as a task, and otherwise as an attachment.
    */
   public DriveAttachmentController(final RTMEditControllerActivity editControllerActivity, final Bundle savedState) {
      super(editControllerActivity, savedState);

      // "is_special" decides whether "sID" names a task record or an attachment. The delete
      // button is shown only when that attachment is still present.
      if (savedState != null) {
         isSpecial = savedState.getBoolean("is_special");
         String s = savedState.getString("sID");
         if (isSpecial) {
            attachmentRecord = (Task) this.application.tasksById.get(s);
         } else {
            if (s != null) {
               this.attachment = (RtmAttachment) this.application.attachments.get(s);
               // The form becomes read-only only when the saved id still resolves to an
               // attachment.
               readOnly = this.attachment != null;
            }
         }
      }

      // The same event names must be unregistered in onViewDestroyed.
      SharedExecutors.pool.addObserver(this, "AppHasPermissionsGranted");
      SharedExecutors.pool.addObserver(this, "AppFileServicesChanged");
   }

   /**
    * The title is "edit" when an attachment is loaded and "add" otherwise.
    */
   @Override public final String getTitle() {
      return attachment != null
          ? RTMApplication.instance.getString(com.zenderex.MobileRTM.R.string.TASKS_EDIT_ATTACHMENT)
          : RTMApplication.instance.getString(
              com.zenderex.MobileRTM.R.string.TASKS_TITLE_ADD_ATTACHMENT);
   }

   @Override public final void onBackRequested() {
      closeForm();
   }

   // Maps each parent id to its children; items without a known parent end up under "root".
   public final HashMap groupFilesByParent(final HashMap files, final boolean collectFolders) {
      final HashMap map = new HashMap();
      final ArrayList list = new ArrayList();
      for (final FilePickerItem item : (Collection<FilePickerItem>) files.values()) {
         final String itemId = item.getId();
         if (collectFolders && RTMFilePickerOverlay.isFolder(item)) {
            folderIds.add(itemId);
         }
         final List<String> parents = item.driveFile.getParents();
         // An item with several parents is listed under each of them.
         if (parents != null && parents.size() > 0) {
            for (final String p : parents) {
               ArrayList children = (ArrayList) map.get(p);
               if (children == null) {
                  map.put(p, children = new ArrayList());
               }
               children.add(itemId);
            }
         } else {
            list.add(itemId);
         }
      }
      final ArrayList roots = new ArrayList();
      // The children of a parent missing from files are lifted to the root. The order of the root
      // list follows HashMap iteration and is not stable.
      for (final String k : (Set<String>) map.keySet()) {
         if (!files.containsKey(k)) {
            if (map.containsKey(k)) {
               roots.addAll((Collection) map.get(k));
            }
         }
      }
      roots.addAll(list);
      // Written last, so it replaces any "root" entry built from parent ids.
      map.put("root", roots);
      return map;
   }

   /**
    * Always 0.
    */
   public final int getMenuType() {
      return 0;
   }

   /**
    * Clears both static listing caches and their timestamps, so the next picker reloads. It then
    * builds the "file_service" result for the current provider. provider must be non-null here.
    */
   public final Intent buildResultIntent(final String path, final Uri uri) {
      dropboxFiles.clear();
      driveFiles.clear();
      lastDropboxLoad = null;
      lastDriveLoad = null;
      final Intent intent = new Intent();
      intent.putExtra("value", "file_service");
      intent.putExtra("sID", provider.id);
      if (path != null) {
         intent.putExtra("name", path);
      }
      if (uri != null) {
         intent.setData(uri);
      }
      return intent;
   }

   /**
    * Lets the shared service connector finish an OAuth flow that returned while this form was in
    * the background.
    */
   @Override public final void onResume() {
      ServiceHolder.sync.handleAuthResult();
   }

   /**
    * @param result list of Drive files, or an error label
    * @param queryFolders true to collect folder ids and keep polling for their contents
    */
   public final void onDriveFilesLoaded(final Object result, final boolean queryFolders) {
      // The dialog is dismissed on success and failure alike, before the result is checked.
      final Dialog progress = this.progressDialog;
      if (progress != null) {
         progress.dismiss();
      }

      // A List is a successful listing. Any other result is treated as an error label string.
      if (result instanceof List) {
         for (final com.google.api.services.drive.model.File file : (List<com.google.api.services.drive.model.File>) result) {
            driveFiles.put(file.getId(), new FilePickerItem(file));
         }
         final HashMap map = groupFilesByParent(driveFiles, queryFolders);
         final ArrayList<String> rootList = (ArrayList<String>) map.get("root");
         // The synthetic "Shared with me" folder is added to the root only once per cache. Its id
         // is the key that onDriveFilesLoadedIntoCache fills with shared items.
         if (!driveFiles.containsKey("sharedwithme")) {
            rootList.add("sharedwithme");
            final com.google.api.services.drive.model.File file2 = new com.google.api.services.drive.model.File();
            file2.setName(
                context.getString(com.zenderex.MobileRTM.R.string.INTERFACE_ATTACHMENTS_SHARED_WITH_ME));
            file2.setId("sharedwithme");
            file2.setMimeType("application/vnd.google-apps.folder");
            file2.setIconLink(
                "https://drive-thirdparty.googleusercontent.com/16/type/application/vnd.google-apps.folder+shared");
            final FilePickerItem item = new FilePickerItem(file2);
            driveFiles.put("sharedwithme", item);
         }
         // putAll merges into the existing map, so folders filled by earlier queries keep their
         // lists unless a new grouping overwrites the same key.
         folderContents.putAll(map);
         // A new picker overlay is enqueued each time a Drive listing succeeds.
         showFilePicker();
         if (queryFolders) {
            this.handler.postDelayed(pollRunnable, 500L);
         }
      } else {
         showLoadError((String) result);
      }
   }

   /**
    * Puts shared-with-me results into sharedFiles and regroups them. The grouping's root list
    * becomes the contents of the "sharedwithme" folder, and the rest is merged into
    * folderContents.
    */
   public final void onDriveFilesLoadedIntoCache(final Object result, final String query) {
      if (result instanceof List) {
         for (final com.google.api.services.drive.model.File file : (List<com.google.api.services.drive.model.File>) result) {
            sharedFiles.put(file.getId(), new FilePickerItem(file));
         }
         final HashMap map = groupFilesByParent(sharedFiles, query != null);
         final ArrayList rootList = (ArrayList) map.remove("root");
         folderContents.put("sharedwithme", rootList);
         folderContents.putAll(map);
         // After the first "sharedWithMe" query, a second query lists files not owned by the user.
         // The follow-up query does not start with "sharedWith", so it cannot trigger itself
         // again.
         if (query != null && query.startsWith("sharedWith")) queryDrive("not 'me' in owners");

         this.handler.postDelayed(pollRunnable, 500L);
         // The open picker redraws the shared folder in place instead of being enqueued again.
         if (filePicker != null) filePicker.refreshFolder("sharedwithme", false);
      } else {
         keepPolling = false; // stop requeueing for updates
      }
   }

   // The delete button asks whether to delete the file too when it is stored in our service.
   @Override public final void onDeleteClicked() {
      // The generic delete of the superclass runs for attachments that are not owned by the user.
      if (isAttachmentOwnedByMe()) showRemoveConfirmation();
      else super.onDeleteClicked();
   }

   // A confirmed generic delete removes the attachment from the task.
   @Override public final void onDestroy() {
      // Marks the current attachment deleted and delivers it through attachSelectedFile.
      // this.attachment must be set.
      attachSelectedFile();
   }

   /**
    * Builds a menu with stateFlag 100, whose choice comes back to onResult. The provider label in
    * the title comes from the attachment's service, which isAttachmentOwnedByMe has already found.
    */
   public final void showRemoveConfirmation() {
      RTMMenuOverlay controller = new RTMMenuOverlay(this.context, this);
      controller.stateFlag = 100;

      RTMApplication application = this.application;
      FileService svc = application.getFilterByName(attachment.fileServiceId);

      controller.title = String.format(
          context.getString(com.zenderex.MobileRTM.R.string.INTERFACE_ATTACHMENT_REMOVE_CONFIRM_MESSAGE),
          context.getString(FileService.providerLabel(svc.provider)));

      ArrayList<MenuItemView> items = new ArrayList<>();
      items.add(new MenuItemView(
          context, MenuAction.DELETE,
          context.getString(com.zenderex.MobileRTM.R.string.INTERFACE_ATTACHMENT_REMOVE_YES)));
      // A null label leaves the text to MenuItemView for this action.
      items.add(new MenuItemView(context, MenuAction.KEEP_FILE, null));
      // On 7-inch tablets there is no cancel row; the menu is not anchored to a view and uses
      // placement 1.
      if (!DisplayDimens.isTablet7) {
         items.add(new MenuItemView(context, MenuAction.CANCEL, null));
      } else {
         controller.anchorView = null;
         controller.anchorGravity = 1;
      }
      controller.menuItems = items;

      getOverlayController().enqueueOverlay(controller);
   }

   /**
    * With "error_auth", shows the connect dialog, rebuilds the form and stores the label on the
    * provider, so the later row click shows the dialog again. Any other label gets a generic
    * connection-problem alert.
    */
   public final void showLoadError(final String error) {
      final Context context = this.context;
      if (error.equals("error_auth")) {
         showConnectServiceDialog(context, provider.provider);
         formLayout.removeAllViews();
         onContentReady(formLayout);
         provider.lastError = error;
      } else {
         AppUtils.createAlertDialog(
             context, context.getString(
                 com.zenderex.MobileRTM.R.string.INTERFACE_STATUS_ATTACHMENTS_PROBLEM_CONNECTING_TITLE),
             context.getString(
                 com.zenderex.MobileRTM.R.string.INTERFACE_STATUS_ATTACHMENTS_PROBLEM_CONNECTING_MESSAGE))
             .show();
      }
   }

   /**
    * Wraps a picked remote file in a new attachment with the id "new" and registers it in
    * application.attachments under that key. A later pick replaces an earlier one. The form then
    * closes.
    */
   public final void attachLinkedFile(final int size, final String name, final String externalId, final String link) {
      final Intent intent;

      final RtmAttachment attachment = new RtmAttachment();
      attachment.id = "new";
      attachment.fileServiceId = provider.id;
      attachment.name = name;
      attachment.externalId = externalId;
      // A size of zero or less is left unset on the attachment.
      if (size > 0) {
         attachment.size = size;
      }
      attachment.source = "picker";
      attachment.link = link;
      application.attachments.put("new", attachment);
      intent = new Intent();
      intent.putExtra("value", "attachment");
      intent.putExtra("sID", attachment.id);
      deliverResult(intent);
      this.closeForm();
   }

   /**
    * Stamps dateDeleted on the current attachment and returns its id as an "attachment" result.
    * Both remove-confirmation answers end here, and only deleteFile tells them apart.
    */
   public final void attachSelectedFile() {
      final RtmAttachment attachment = this.attachment;
      attachment.dateDeleted = new Timestamp();
      final Intent intent = new Intent();
      intent.putExtra("value", "attachment");
      intent.putExtra("sID", attachment.id);
      deliverResult(intent);
      this.closeForm();
   }

   /**
    * Drive pickers also get sharedFiles for the synthetic shared folder. stateFlag 102 is how
    * onResult recognises the picker's answer.
    */
   public final void showFilePicker() {
      final boolean isDrive = provider.provider.equals("googledrive");
      if (isDrive) {
         filePicker = new RTMFilePickerOverlay(context, this, this, driveFiles, sharedFiles, folderContents);
      } else {
         filePicker = new RTMFilePickerOverlay(context, this, this, dropboxFiles, folderContents);
      }
      filePicker.stateFlag = 102;
      getOverlayController().enqueueOverlay(filePicker);
   }

   /**
    * In special mode the result is fed to the superclass as request code 4 with result code -1,
    * the value of RESULT_OK. Otherwise the activity handles it.
    */
   public final void deliverResult(final Intent intent) {
      if (isSpecial) {
         super.onActivityResult(4, -1, intent);
      } else
         this.getActivity2().handleIntent(intent);
   }

   /**
    * Reuses one dialog, so repeated calls only change the message.
    */
   public final void showProgress(final String message) {
      if (progressDialog == null) {
         progressDialog = new ProgressDialog(context);
      }
      progressDialog.setMessage(message);
      progressDialog.show();
   }

   public final void onBackRequestedFromOverlay() {
      closeForm();
   }

   /**
    * Request code 1 is the camera (path in "name"), 2 returns a Uri as data, and 3 is the content
    * chooser (Uri plus display name). Results other than OK are ignored.
    */
   @Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      Bundle bundle = data != null ? data.getExtras() : null;
      if (requestCode == 1 && resultCode == Activity.RESULT_OK) { // photo taken
         // photo was set by takePhoto before the camera was launched.
         this.deliverResult(this.buildResultIntent(photo.getAbsolutePath(), null));
         // In special mode the form stays open here, because addAttachment closes it once the
         // attachment is added.
         if (!isSpecial) this.closeForm();
      }

      if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
         this.deliverResult(this.buildResultIntent(null, data.getData()));
         if (!isSpecial) this.closeForm();
      }

      if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
         try {
            String displayName = null;
            final Cursor cursor;

            Uri contentUri = data.getData();

            // The display name stays null when the resolver returns no cursor. Any exception is
            // printed and a toast is shown, and then no result is delivered.
            cursor = context.getContentResolver().query(contentUri, null, null, null, null);

            if (cursor != null) {
               // "_display_name" is the standard openable display-name column. The cursor is moved
               // to the first row before it is read.
               int nameIndex = cursor.getColumnIndex("_display_name");
               cursor.moveToFirst();
               displayName = cursor.getString(nameIndex);
               cursor.close();
            }

            Intent attachmentDataIntent = buildResultIntent(null, contentUri);
            attachmentDataIntent.putExtra("name", displayName);
            deliverResult(attachmentDataIntent);
            if (!isSpecial) this.closeForm();
         } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(context, com.zenderex.MobileRTM.R.string.INTERFACE_ATTACHMENTS_IMPORT_ERROR_MESSAGE,
                1).show();
         }
      }
   }

   /**
    * Dismisses the overlay before acting on its result. A null result only dismisses.
    */
   @Override public final void onResult(final RTMOverlayController overlay, final HashMap result, boolean animate) {
      getOverlayController().dismissOverlay(overlay, animate);

      // don't bother with further queries once the picker is closed
      if (overlay.stateFlag == 102 && pendingQueryCount > 0) {
         handler.removeCallbacks(pollRunnable);
         keepPolling = false;
      }

      if (result != null) {
         if (overlay.stateFlag == 100) {
            // Only DELETE sets deleteFile. Every other action keeps the file and still removes the
            // attachment.
            if ((MenuAction) result.get("action") == MenuAction.DELETE) {
               attachment.deleteFile = true;
               attachSelectedFile();
            } else {
               // deleteFile flag is false
               attachSelectedFile();
            }
         } else if (overlay.stateFlag == 102 && result.containsKey("value")) {
            final FilePickerItem item = (FilePickerItem) result.get("value");
            if (item.driveFile != null) {
               final String url = "https://drive.google.com/file/d/" + item.getId() + "/view?usp=drivesdk";
               long size = 0L;
               if (item.driveFile.getSize() != null) {
                  size = item.driveFile.getSize();
               }
               // A missing size stays 0, which attachLinkedFile leaves unset.
               attachLinkedFile((int) size, item.getName(), item.getId(), url);
            } else {
               showProgress(
                   context.getString(com.zenderex.MobileRTM.R.string.INTERFACE_STATUS_LINKING_TO_FILE));
               // Dropbox items need a loader call with the lowercased path before they can be
               // attached, so a progress dialog is shown meanwhile.
               new ListLoaderTask(this, request).execute(item.remoteItem.getPathLower());
            }
         } else if (overlay.stateFlag == 101) {
            // The connect overlay returns the chosen provider. The shared connector is reset and
            // given this context before an auth flow starts.
            final String provider = (String) result.get("provider");
            if (provider.equals("dropbox")) {
               AttachmentServiceConnector connector = ServiceHolder.sync;
               connector.reset();
               connector.context = context;
               connector.startDropboxAuth();
            } else if (provider.equals("googledrive")) {
               AttachmentServiceConnector connector = ServiceHolder.sync;
               connector.reset();
               connector.context = context;
               connector.startGoogleAuth();
            }
         }
      }
   }

   /**
    * The cell's tag is the service id set by addServiceRow. The selected service becomes provider
    * before any action, so later results carry its id.
    */
   @Override public final void onValueSelected(final FormCell cell, final ItemBase item) {
      final String providerId = (String) cell.getTag();
      provider = this.application.getFilterByName(providerId);
      cell.setTextOnlyValue(provider.name);
      // A service with a stored error only shows the connect dialog and runs no action.
      if (provider.lastError != null) { // display reconnect/configure dialog
         final Context context = this.context;
         final String svcname = provider.provider;
         showConnectServiceDialog(context, svcname);
      } else {
         if (item.getKey().equals("take_photo")) {
            if (deviceHasCamera(context)) {
               takePhoto();
            }
         } else if (item.getKey().equals("from_library")) {
            // The overlay controller is cast to the editor activity to reach its media picker
            // launcher. The photo picker is limited to images.
            RTMEditControllerActivity activity = (RTMEditControllerActivity) getOverlayController();

            final PickVisualMediaRequest req =
                new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();

            activity.mediaPickerLauncher.launch(req);
         } else if (item.getKey().equals("import_from")) {
            openLibraryChooser();
         }
      }
   }

   @Override public final Task getTask() {
      return attachmentRecord;
   }

   /**
    * Receives observed events under the same names used in the constructor. The permission code
    * chooses which action is retried.
    */
   @Override public final void saveState(final Bundle data, final String event) {
      if (event.equals("AppHasPermissionsGranted")) {
         int code = data.getInt("code");
         if (code == photoPermissionCode) {
            takePhoto();
         } else if (code == libraryPermissionCode) {
            RTMEditControllerActivity activity = (RTMEditControllerActivity) getOverlayController();

            final PickVisualMediaRequest req =
                new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();

            activity.mediaPickerLauncher.launch(req);
         } else if (code == importPermissionCode) {
            this.openLibraryChooser();
         }
      } else if (event.equals("AppFileServicesChanged")) {
         boolean update = true;
         // attachments waiting on a service are uploaded instead of rebuilding the form
         if (isSpecial && attachmentViews != null && attachmentViews.size() > 0) {
            for (final AttachmentOverlayView view : (ArrayList<AttachmentOverlayView>) attachmentViews) {
               if (view.warningIcon.getVisibility() == View.VISIBLE) {
                  update = false;
                  break;
               }
            }
            if (!update) {
               if (attachmentViews != null) {
                  for (final AttachmentOverlayView attachmentView : (ArrayList<AttachmentOverlayView>) attachmentViews) {
                     final RtmAttachment attachment = (RtmAttachment) attachmentView.getCurrentValue();
                     RTMApplication application = this.application;
                     final FileService selectedSvc = application.getFilterByName(attachment.fileServiceId);
                     if (attachmentView.warningIcon.getVisibility() == View.VISIBLE && selectedSvc != null && selectedSvc.lastError == null) {
                        this.startUpload(attachment);
                     }
                  }
               }
               return;
            }
         }
         if (update) {
            this.emptyLabel = null;
            // Fades the form out for 300 ms, clears it, and posts the rebuild task after the same
            // 300 ms, so the new content appears once the fade ends.
            final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(300L);
            formLayout.startAnimation(animation);
            formLayout.removeAllViews();
            formLayout.postDelayed(new AnimatedLoadTask(this, 0), 300L);
         }
      }
   }

   /**
    * Builds the form. An existing attachment gets disabled name and date rows. Otherwise there are
    * two service lists, one to choose an existing file and one to upload a new file.
    */
   @Override public final void onContentReady(final RTMViewGroup layout) {
      final RTMApplication application = this.application;
      final RtmAttachment attachmentValue = attachment;
      if (attachmentValue != null) {
         // display name property of attachmentValue
         String title = attachmentValue.name;

         addNameField((RTMLinearLayout) layout, title);
         nameField.setEnabled(false);
         // display attachmentValue last modified
         String str = application.formatDueDate(attachmentValue.dateLastModified, false, false);
         FormCell cell = addSubtaskPicker(addIconRow(layout, com.zenderex.MobileRTM.R.drawable.ico_edit_due_date, -1), this);
         cell.setEnabled(false);
         cell.setTextOnlyValue(str);
         addDivider(layout, false, -1);
      } else {
         addSectionHeader((RTMLinearLayout) layout,
             com.zenderex.MobileRTM.R.string.INTERFACE_ATTACHMENTS_CHOOSE_EXISTING_FROM);
         addDivider(layout, true, -1);
         // Drive services are rechecked each build, so lastError follows whether initDrive
         // succeeds right now.
         final ArrayList services = application.getMatchingLists();
         for (FileService service : (ArrayList<FileService>) services) {
            if (service.provider.equals("googledrive")) {
               if (!DriveHolder.getInstance().initDrive(service)) {
                  service.lastError = "error_auth";
               } else {
                  service.lastError = null;
               }
            }
         }
         // With no services configured, placeholder rows with the ids "dropbox" and "googledrive"
         // are added. onClick sends those tags to the connect overlay. The list is therefore never
         // empty below.
         if (services.size() == 0) {
            final String label = context.getString(com.zenderex.MobileRTM.R.string.INTERFACE_ATTACHMENTS_DROPBOX);
            final FileService app3 = new FileService();
            app3.provider = "dropbox";
            app3.name = label;
            app3.id = "dropbox";
            services.add(app3);

            final String string = context.getString(com.zenderex.MobileRTM.R.string.INTERFACE_ATTACHMENTS_GOOGLE_DRIVE);
            final FileService app2 = new FileService();
            app2.provider = "googledrive";
            app2.name = string;
            app2.id = "googledrive";
            services.add(app2);
         }
         for (FileService svc : (ArrayList<FileService>) services) {
            addServiceRow((RTMLinearLayout) layout, svc, false);
         }
         final RTMLinearLayout linearLayout = (RTMLinearLayout) layout;

         // Removes the divider added by the last addServiceRow and puts a full-width divider in
         // its place.
         linearLayout.removeViewAt(linearLayout.getChildCount() - 1);
         addDivider(linearLayout, true, -1);

         addSectionHeader(linearLayout, com.zenderex.MobileRTM.R.string.INTERFACE_ATTACHMENTS_UPLOAD_NEW_TO);

         addDivider(layout, true, -1);
         for (final FileService svc2 : (ArrayList<FileService>) services) {
            addServiceRow(linearLayout, svc2, true);
         }
         linearLayout.removeViewAt(linearLayout.getChildCount() - 1);
         addDivider(linearLayout, true, -1);
         // With the two placeholders, or with exactly two real services, no hint is shown. Any
         // other count shows the text asking to connect more services.
         if (services.size() != 2) {
            emptyLabel = new TextView(context);
            int padding[] = { DisplayDimens.actionIconSize, DisplayDimens.dp10, DisplayDimens.dp10, DisplayDimens.dp10 };

            AnchoredLayoutParams params = AppUtils.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, padding, false);
            emptyLabel.setTextColor(-9671566);
            emptyLabel.setText(
                context.getString(com.zenderex.MobileRTM.R.string.INTERFACE_ATTACHMENTS_CONNECT_ADDITIONAL_SERVICES));
            layout.addView(emptyLabel, params);
         }
      }
   }

   /**
    * Outside list mode, a click routes on the row tag. "debuggdrive" fills a generated listing,
    * the placeholder tags open the connect flow, and any other tag is a real service id whose
    * listing is loaded or taken from cache.
    */
   @Override public final void onClick(final View view) {
      if (inListMode) {
         super.onClick(view);
      } else {
         clickedView = view;
         if (!RTMApplication.isLoggedIn) {
            final RTMColumnActivity activity = RTMColumnActivity.getInstance();
            final Context context = this.context;
            activity.startActivity(new Intent(context, RTMGoProActivity.class));
         } else {
            String itemTag = (String) view.getTag();
            if (itemTag.equals("debuggdrive")) {
               driveFiles.clear();
               folderContents.clear();
               // Generates 10 folders of 50 items with ids 0 to 499. For example, id 137 is named
               // "Hocus pocus 137" and gets the "application/pdf" icon (137 % 6 = 5). Ids
               // divisible by 100 get a folder icon.
               for (int i = 0; i < 10; ++i) {
                  ArrayList l = new ArrayList();
                  for (int j = 0; j < 50; ++j) {
                     int id = 50 * i + j;
                     String key = "" + id;

                     com.google.api.services.drive.model.File gd = new com.google.api.services.drive.model.File();
                     if (id % 100 == 0) {
                        gd.setIconLink("https://drive-thirdparty.googleusercontent.com/16/type/application/vnd.google-apps.folder");
                     } else {
                        gd.setIconLink("https://drive-thirdparty.googleusercontent.com/16/type/" + SAMPLE_MIME_TYPES[id % 6]);
                     }
                     gd.setId("" + id);
                     gd.setName(SAMPLE_NAMES[id % 4] + " " + id);

                     FilePickerItem item = new FilePickerItem(gd);

                     driveFiles.put(key, item);
                     l.add("" + id);
                  }
                  folderContents.put("" + i, l);
                  // "root" is overwritten on each pass, so it ends with the last folder's items,
                  // ids 450 to 499.
                  folderContents.put("root", l);
               }

               filePicker = new RTMFilePickerOverlay(context, this, this, driveFiles, sharedFiles, folderContents);
               filePicker.stateFlag = 102;
               getOverlayController().enqueueOverlay(filePicker);
            } else if (itemTag.equals("googledrive") || itemTag.equals("dropbox")
                || itemTag.equals("debuggdrive")) {
               if (!RTMApplication.isLoggedIn) {
                  final RTMColumnActivity activity3 = RTMColumnActivity.getInstance();
                  final Context context4 = this.context;
                  activity3.startActivity(new Intent(context4, RTMGoProActivity.class));
               } else if (!AppUtils.hasLocationFeature && itemTag.equals("googledrive")) {
                  final AttachmentServiceConnector connector = ServiceHolder.sync;
                  connector.reset();
                  connector.context = context;
                  connector.showOldApiError();
               } else {
                  final RTMOverlayController controller = new RTMConnectOverlay(context, this, itemTag);
                  controller.stateFlag = 101;
                  getOverlayController().enqueueOverlay(controller);
               }
            } else {
               provider = this.application.getFilterByName(itemTag);
               if (provider.lastError != null) { // display connect service through settings modal
                  showConnectServiceDialog(context, provider.provider);
               } else {
                  // cached listings are reused for two minutes
                  if (provider.provider.equals("dropbox")) {
                     folderContents.clear();
                     queriedFolders.clear();
                     request = provider.toRequest();
                     final Timestamp now = new Timestamp();
                     // The cache is reloaded when it has no timestamp, is empty or is at least
                     // 120000 ms old. For example, a click 90000 ms after the last load reuses it.
                     // Because the timestamp is reset below even on reuse, repeated opens less
                     // than two minutes apart keep reusing it.
                     if (lastDropboxLoad == null || dropboxFiles.size() <= 0 || now.millis - lastDropboxLoad.millis >= 120000L) {
                        dropboxFiles.clear();
                        showProgress(
                            context.getString(com.zenderex.MobileRTM.R.string.INTERFACE_ATTACHMENTS_WAITING));
                        // Lists from the Dropbox root with an empty path. The progress dialog
                        // stays until the loader finishes.
                        new ListLoaderTask(this, request, null).execute("");
                     } else {
                        final ArrayList<Metadata> list2 = new ArrayList<>();
                        for (final FilePickerItem item2 : (Collection<FilePickerItem>) dropboxFiles.values()) {
                           list2.add(item2.remoteItem);
                        }
                        folderContents.putAll(groupByFolder(list2));
                        showFilePicker();
                     }
                     lastDropboxLoad = now;
                  } else if (provider.provider.equals("googledrive")) {
                     folderContents.clear();
                     queriedFolders.clear();
                     folderIds.clear();
                     DriveHolder.getInstance().initDrive(provider);
                     final Timestamp now2 = new Timestamp();
                     // A fresh Drive load clears both caches and issues three parallel queries:
                     // items in the root, all folders, and items shared with the user.
                     if (lastDriveLoad == null || driveFiles.size() <= 0 || now2.millis - lastDriveLoad.millis >= 120000L) {
                        driveFiles.clear();
                        sharedFiles.clear();
                        showProgress(
                            context.getString(com.zenderex.MobileRTM.R.string.INTERFACE_ATTACHMENTS_WAITING));
                        keepPolling = true;
                        queryDrive("'root' in parents");
                        queryDrive("mimeType = 'application/vnd.google-apps.folder'");
                        queryDrive("sharedWithMe");
                     } else {
                        final ArrayList<com.google.api.services.drive.model.File> list3 =
                            new ArrayList<>();
                        // Empty lists make both callbacks regroup the cached maps and show the
                        // picker without adding anything.
                        onDriveFilesLoaded(list3, false);
                        onDriveFilesLoadedIntoCache(list3, null);
                     }
                     lastDriveLoad = now2;
                  }
               }
            }
         }
      }
   }

   /**
    * Must remove exactly the two event names added in the constructor.
    */
   @Override public final void onViewDestroyed() {
      SharedExecutors.pool.removeObserver(this, "AppHasPermissionsGranted");
      SharedExecutors.pool.removeObserver(this, "AppFileServicesChanged");
   }

   /**
    * In special mode, adding an attachment ends the form. Any pending dialog is cancelled first.
    */
   @Override public final void addAttachment(final RtmAttachment attachment) {
      super.addAttachment(attachment);
      if (isSpecial) { // nothing to update (in contrast to edit task mode) so just dismiss modal dialog
         final Dialog dialog = pendingDialog;
         if (dialog != null) {
            dialog.cancel();
         }
         closeForm();
      }
   }

   /**
    * Creates one upload row on first use, switches the form to list mode and replaces its content
    * with that row. Later calls reuse the first row. A null attachment id shows the waiting state.
    */
   @Override public final AttachmentOverlayView ensureAttachmentView(final RtmAttachment attachment) {
      if (attachmentViews == null) {
         attachmentViews = new ArrayList();
         final View view = createAttachmentView(attachment);
         view.setPadding(DisplayDimens.dp8, 0, 0, 0);
         attachmentViews.add(view);
         final RTMLinearLayout layout = formLayout;
         if (layout != null) {
            inListMode = true;
            layout.removeAllViews();
            addSectionHeader(layout, com.zenderex.MobileRTM.R.string.INTERFACE_ATTACHMENTS_UPLOAD_NEW_TO);
            addDivider(layout, true, -1);
            layout.addView(view, AppUtils.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, null, false));
         }
      }
      final AttachmentOverlayView attachmentView = (AttachmentOverlayView) attachmentViews.get(0);
      if (attachment.id == null) {
         attachmentView.showWaiting();
      } else {
         attachmentView.resetState();
      }
      return attachmentView;
   }

   /**
    * Rows for errors, logged-out users, placeholder ids or browsing use a navigating picker whose
    * clicks reach onClick. Upload rows of connected services use a list picker whose choice
    * reaches onValueSelected. Each row ends with a divider.
    */
   public final void addServiceRow(final RTMLinearLayout layout, final FileService service, final boolean uploadMode) {
      final FieldContainer item = addIconRow(layout, FileService.providerIcon(service.provider), -1);
      FormCell cell = null;
      if (service.lastError != null || !RTMApplication.isLoggedIn || service.id.equals("googledrive") || service.id.equals("dropbox")
          || service.id.equals("debuggdrive") || !uploadMode) {
         cell = addSubtaskPicker(item, this);
      } else {
         if (uploadMode) {
            cell = addPicker(item, new ListPickerAdapter(context, 0));
            cell.setValueChangedListener(this);
         }
      }
      // A service with an error shows an orange warning icon and a single-line label.
      if (service.lastError != null) {
         cell.setTextValue(service.name);
         cell.valueView.label.setSingleLine(true);
         cell.setIconImage(com.zenderex.MobileRTM.R.drawable.ic_warning_orange);
      } else {
         cell.setTextOnlyValue(service.name);
      }
      // The service id as tag is what onClick and onValueSelected use to find the service again.
      cell.setTag(service.id);
      cell.setShowPro(!RTMApplication.isLoggedIn);
      addDivider(layout, false, -1);
   }

   @Override public final String getBackTitle() {
      final RTMApplication instance = RTMApplication.instance;
      return instance.getString(com.zenderex.MobileRTM.R.string.INTERFACE_ATTACHMENTS_DELETE_MESSAGE);
   }

   /**
    * Headers are shown in upper case. Only the "choose existing" header counts clicks.
    */
   public final void addSectionHeader(final RTMLinearLayout layout, final int resourceId) {
      final SectionHeaderView view = new SectionHeaderView(context);
      view.setText(context.getString(resourceId).toUpperCase());
      if (resourceId == com.zenderex.MobileRTM.R.string.INTERFACE_ATTACHMENTS_CHOOSE_EXISTING_FROM) {
         view.setOnClickListener(new ClickCounterListener());
      }
      layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
   }

   @Override public final String getSaveTitle() {
      final RTMApplication instance = RTMApplication.instance;
      return instance.getString(com.zenderex.MobileRTM.R.string.INTERFACE_ATTACHMENTS_DELETE_CONFIRM);
   }
}
