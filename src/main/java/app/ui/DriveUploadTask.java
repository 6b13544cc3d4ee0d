/*
 * Uploads one attachment's local file to Google Drive off the main thread, then records the result
 * on the attachment shown in an overlay view. The constructor takes the attachment from the view's
 * current value. The public fields driveService, localFile and progressListener are read in
 * doInBackground, so they must be assigned before the task runs. doInBackground builds the
 * metadata, starts a chunked upload and returns either the created Drive file or the exception it
 * hit. onPostExecute closes the content stream, then either reports the error or fills in the
 * attachment and hands it to the host overlay.
 */
package app.ui;

import android.os.AsyncTask;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.zenderex.MobileRTM.RTMApplication;

import app.model.FileService;
import app.model.RtmAttachment;
import app.overlay2.AttachmentOverlayView;
import app.qualedex.AppUtils;
import text.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class DriveUploadTask extends AsyncTask<String, Float, Object> {

    public final AttachmentOverlay host;
    public final AttachmentOverlayView valueHolder;
    public final RtmAttachment attachment;

    public Drive driveService = null;
    public FileContent fileContent;
    public Drive.Files.Create uploadRequest;
    public File localFile = null;

    public UploadProgressListener progressListener;

    public DriveUploadTask(AttachmentOverlay host, AttachmentOverlayView valueHolder) {
        this.host = host;
        this.valueHolder = valueHolder;
        attachment = (RtmAttachment) valueHolder.getCurrentValue();
    }

    @Override
    public Object doInBackground(String... params) {

        RTMApplication app = RTMApplication.instance;
        // The file service picked by the attachment's service id may carry JSON extra data; its
        // "folder_id" entry, when present, becomes the single parent of the uploaded file.
        FileService fileService = app.getFilterByName(attachment.fileServiceId);

        com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
        fileMetadata.setName(attachment.name);
        String extraData = fileService.extraData;
        if (extraData != null) {
            HashMap map = AppUtils.mapFromJson(extraData);
            String googleFolder = (map != null) ? (String) map.get("folder_id") : null;
            if (googleFolder != null) {
                fileMetadata.setParents(AppUtils.stringListOf(googleFolder));
            }
        }

        try {

            fileContent = new FileContent("binary/octet-stream", localFile);
            uploadRequest = driveService.files().create(fileMetadata, fileContent);
            // Upload in 512 KB chunks
            uploadRequest.getMediaHttpUploader().setChunkSize(524288);
            uploadRequest.getMediaHttpUploader().setProgressListener(progressListener);

            // Returning the exception instead of throwing it lets onPostExecute, on the main
            // thread, choose the error path or the success path by the result's type.
            return uploadRequest.execute();
        } catch (Exception ex) {
            return ex;
        }
    }

    @Override
    public void onPostExecute(Object result) {

        try {
            if (fileContent != null) {
                // The stream is closed after success and after failure alike; a close error is
                // ignored because the outcome is already decided.
                InputStream in = fileContent.getInputStream();
                if (in != null)
                    in.close();
            }
        } catch (IOException e) {
            //Ignore
        }

        if (result instanceof Exception) {
            String error = DriveAttachmentController.getErrorText((Exception) result);
            AttachmentOverlay.handleUploadError(valueHolder, error);
        } else if (result instanceof com.google.api.services.drive.model.File) {
            com.google.api.services.drive.model.File file = (com.google.api.services.drive.model.File) result;
            RtmAttachment dispAtt = (RtmAttachment) valueHolder.getCurrentValue();

            // Size is left as it was when Drive reports none, and is narrowed to an int otherwise.
            // The link is the Drive file view address built around the returned id.
            if (file.getSize() != null)
                dispAtt.size = file.getSize().intValue();
            dispAtt.name = file.getName();
            dispAtt.externalId = file.getId();
            dispAtt.link = StringUtils.format("https://drive.google.com/file/d/", file.getId(), "/view?usp=drivesdk");

            host.addAttachment(dispAtt);
        }
    }

    @Override
    public void onProgressUpdate(Float... progress) {
        float p = progress[0];

        // Updating progress bar
        valueHolder.setProgress(p);
    }

}
