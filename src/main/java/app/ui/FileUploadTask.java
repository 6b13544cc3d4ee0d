/*
 * Uploads a local file to a Dropbox folder in the background, then chains a second run of the same
 * task to create a shared link for it. Mode 0 sends the file in one request or in 512 KiB session
 * chunks with resumable retries, publishing percent progress to the view. On success,
 * onPostExecute copies the returned metadata onto the view's attachment and starts a mode 1 task
 * with the new file id. Mode 1 stores the link and path on the attachment and hands it to the
 * host. Failures come back as result objects, not exceptions, so onPostExecute alone decides
 * between the error message and success handling.
 */
package app.ui;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.RetryException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CommitInfo;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.UploadSessionAppendError;
import com.dropbox.core.v2.files.UploadSessionAppendErrorException;
import com.dropbox.core.v2.files.UploadSessionCursor;
import com.dropbox.core.v2.files.UploadSessionFinishError;
import com.dropbox.core.v2.files.UploadSessionFinishErrorException;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.sharing.SharedLinkMetadata;
import com.zenderex.MobileRTM.RTMApplication;

import app.model.RtmAttachment;
import app.overlay2.AttachmentOverlayView;
import app.qualedex.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileUploadTask extends AsyncTask<String, Float, Object> {
    public final AttachmentOverlay host;
    public final AttachmentOverlayView progressView;
    public final app.model.RtmAttachment taskItem;
    // 0 uploads the file, 1 fetches a link for the uploaded file.
    public int mode;
    /**
     * Must be assigned before a mode 0 run, since the constructor leaves it null and the upload
     * reads its length.
     */
    public java.io.File file;
    public DbxClientV2 client;

    public FileUploadTask(AttachmentOverlay activity, AttachmentOverlayView view, int accountType) {
        mode = 0;
        file = null;
        client = null;
        host = activity;
        progressView = view;
        taskItem = (app.model.RtmAttachment) view.getCurrentValue();
        mode = accountType;
        RTMApplication application = RTMApplication.instance;
        // The client is looked up by the attachment's fileServiceId, so the view must already hold
        // its attachment when the task is built.
        client = application.getFilterByName(taskItem.fileServiceId).toRequest();
    }

    @Override
    public final Object doInBackground(String[] paths) {
        FileMetadata uploadResult;

        switch (mode) {
            case 0: {
                java.io.File selectedFile = file;
                String title = taskItem.name;

                // Every upload lands in one fixed top-level folder under the attachment's name.
                title = "/Acme Organizer/" + title;

                long uploadTotalSize = selectedFile.length();
                // Small files go up in a single request.
                if (uploadTotalSize < 524288L) {
                    try (java.io.FileInputStream fileStream = new java.io.FileInputStream(selectedFile)) {
                        String filePath = title;
                        uploadResult = client.files().uploadBuilder(filePath).withMode(WriteMode.ADD).uploadAndFinish(fileStream);
                        return uploadResult;
                    } catch (DbxException apiError) {
                        return apiError;
                    } catch (IOException ioE) {
                        return ioE;
                    }
                }
                // Larger files go up in chunks through an upload session; a failed attempt
                // resumes from the last known offset, up to five attempts.
                String sessionId = null;
                final int maxRetries = 5;
                long bytesRead = 0L;
                Object finalResult = null;
                for (int retryAttempt = 0; retryAttempt < maxRetries; ++retryAttempt) {
                    String uploadId = sessionId;
                    Object attemptError;
                    try (FileInputStream fileStream = new java.io.FileInputStream(selectedFile)) {
                        // Each attempt reopens the file, so skipping to bytesRead is what resumes
                        // a retried upload at the confirmed offset.
                        fileStream.skip(bytesRead);
                        if (uploadId == null) {
                            // A null id means no session exists yet, so the first chunk both
                            // starts the session and uploads data.
                            uploadId = client.files().uploadSessionStart().uploadAndFinish(fileStream, 524288L).getSessionId();
                            bytesRead += 524288L;
                            // For a 2,000,000-byte file, the first chunk gives 524288 / 2000000 ×
                            // 100 ≈ 26.2 percent.
                            float percent = ((float) bytesRead / (float) uploadTotalSize) * 100.0F;
                            publishProgress(new Float[]{ percent });
                        }
                        UploadSessionCursor finishBuilder = new UploadSessionCursor(uploadId, bytesRead);
                        long requiredBytesSize;
                        while (true) {
                            requiredBytesSize = uploadTotalSize - bytesRead;
                            // Appending stops once at most one chunk remains, so the finish call
                            // always carries the last 1 to 524288 bytes. For 2,000,000 bytes, two
                            // appends bring the offset to 1,572,864 and the finish sends the
                            // remaining 427,136.
                            if (requiredBytesSize <= 524288L || isCancelled()) {
                                break;
                            }
                            client.files().uploadSessionAppendV2(finishBuilder).uploadAndFinish(fileStream, 524288L);
                            bytesRead += 524288L;
                            float percent = ((float) bytesRead / (float) uploadTotalSize) * 100.0F;
                            publishProgress(new Float[]{ percent });
                            // The cursor's offset must match what the server has received, so a
                            // new cursor is built after each append.
                            finishBuilder = new UploadSessionCursor(uploadId, bytesRead);
                        }
                        if (isCancelled()) {
                            return new DbxException("cancelled");
                        }
                        // Commits to the same path and write mode as the single-request upload.
                        CommitInfo commitArg = new CommitInfo(title, WriteMode.ADD, false, null, false, null, false);
                        uploadResult = client.files().uploadSessionFinish(finishBuilder, commitArg).uploadAndFinish(fileStream, requiredBytesSize);
                        return uploadResult;
                    } catch (RetryException | NetworkIOException retryable) {
                        attemptError = retryable;
                    } catch (UploadSessionAppendErrorException conflict) {
                        attemptError = conflict;
                        UploadSessionAppendError lookupError = conflict.errorValue;
                        // Only an offset mismatch can be resumed.
                        if (!lookupError.isIncorrectOffset()) {
                            return attemptError;
                        }
                        // The server's reported offset replaces the local count, and the next
                        // attempt skips to it.
                        bytesRead = lookupError.getIncorrectOffsetValue().getCorrectOffset();
                    } catch (UploadSessionFinishErrorException limitError) {
                        attemptError = limitError;
                        UploadSessionFinishError errInfo = limitError.errorValue;
                        if (errInfo.isLookupFailed() && errInfo.getLookupFailedValue().isIncorrectOffset()) {
                            bytesRead = errInfo.getLookupFailedValue().getIncorrectOffsetValue().getCorrectOffset();
                        } else {
                            return attemptError;
                        }
                    } catch (DbxException apiError) {
                        return apiError;
                    } catch (IOException ioE) {
                        return ioE;
                    }
                    // Keeping the session id makes the next attempt append to the same session
                    // instead of starting a new one.
                    sessionId = uploadId;
                    finalResult = attemptError;
                }
                // After five failed attempts this is the last attempt's exception, which
                // onPostExecute reports as an error.
                return finalResult;
            }

            case 1:
                // In the chained run this is the externalId returned by the upload, not a folder
                // path.
                String filePath = paths[0];
                try {
                    return client.sharing().createSharedLinkWithSettings(filePath);
                } catch (DbxException apiError) {
                    return apiError;
                }

            default:
                // A null result matches neither error type nor any mode case, so onPostExecute
                // does nothing with it.
                return null;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        // Only DbxException and IOException errors get a message. Other results fall through to
        // the mode switch, where mode 0 ignores anything that is not a FileMetadata.
        if (result instanceof DbxException || result instanceof IOException) {
            String errorKey;
            errorKey = DriveAttachmentController.getErrorText((Exception) result);
            AttachmentOverlay.handleUploadError(progressView, errorKey);
        } else {
            switch (mode) {
                case 0:
                    if (result instanceof FileMetadata) {
                        FileMetadata uploadResponse;
                        uploadResponse = (FileMetadata) result;
                        app.model.RtmAttachment attachment;
                        // The attachment is read back from the view, so the chained task's
                        // constructor sees these updated fields.
                        attachment = (app.model.RtmAttachment) progressView.getCurrentValue();
                        attachment.size = (int) uploadResponse.getSize();
                        attachment.name = uploadResponse.getName();
                        attachment.externalId = uploadResponse.getId();

                        FileUploadTask uploadTask;
                        // The second task reuses the same host and progress view and runs in mode
                        // 1 to fetch the link.
                        uploadTask = new FileUploadTask(host, progressView, 1);
                        uploadTask.execute(attachment.externalId);
                    }
                    break;
                case 1:
                    // In mode 1 doInBackground returns either this metadata or a DbxException, and
                    // the exception is handled above, so the cast holds.
                    SharedLinkMetadata sharedLinkResponse = (SharedLinkMetadata) result;
                    app.model.RtmAttachment attachment2;
                    attachment2 = (app.model.RtmAttachment) progressView.getCurrentValue();
                    attachment2.link = sharedLinkResponse.getUrl();

                    java.util.Map<String, Object> extraData;
                    // The extra data is a JSON object whose single key, path, holds the link's
                    // lower-cased path.
                    extraData = AppUtils.mapOf("path", sharedLinkResponse.getPathLower());
                    String extraText;
                    extraText = AppUtils.objectToJson(extraData);
                    attachment2.extraData = extraText;
                    // The attachment reaches the host only after both the upload and the link have
                    // succeeded.
                    host.addAttachment(attachment2);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onProgressUpdate(Float[] values) {
        float progress;
        // The value is the percent from 0 to 100 published during chunked uploads. The
        // single-request path publishes none.
        progress = values[0];
        progressView.setProgress(progress);
    }
}
