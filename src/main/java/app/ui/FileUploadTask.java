package app.ui;

import android.os.AsyncTask;

import com.zenderex.MobileRTM.RTMApplication;

import app.net.TaggedHolder;
import app.model.RtmAttachment;
import app.overlay2.AttachmentOverlayView;
import app.qualedex.AppUtils3;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Runs one step of an attachment upload off the UI thread. The result is either a service response
 * or the exception that ended the step, and onPostExecute tells them apart by type.
 */
public final class FileUploadTask extends AsyncTask<String, Float, Object> {
    public final TaskActivity host;
    public final AttachmentOverlayView progressView;
    public final app.model.RtmAttachment taskItem;
    // 0 uploads the file, 1 fetches a link for the uploaded file.
    public int mode;
    public java.io.File file;
    public app.net.TaggedHolder client;

    /**
     * The third argument becomes mode. The client is looked up by the fileServiceId of the
     * attachment the view currently holds. For mode 0, file must be set before execute.
     */
    public FileUploadTask(TaskActivity activity, AttachmentOverlayView view, int accountType) {
        mode = 0;
        file = null;
        client = null;
        host = activity;
        progressView = view;
        taskItem = (app.model.RtmAttachment) view.getCurrentValue();
        mode = accountType;
        RTMApplication application = RTMApplication.instance;
        client = application.getFilterByName(taskItem.fileServiceId).getClient();
    }

    @Override
    public final Object doInBackground(String[] paths) {
        k1.c_2 serviceOrClient;
        k1.h uploadResult;

        switch (mode) {
            case 0: {
                java.io.File selectedFile = file;
                String title = taskItem.name;

                // The remote path always starts with "/", so it passes the path pattern checked
                // before the commit.
                title = android.support.v4.media.i.w("/Acme Organizer/", title);

                long uploadTotalSize = selectedFile.length();
                // Small files go up in a single request.
                if (uploadTotalSize < 524288L) {
                    try {
                        String filePath = title;
                        java.io.FileInputStream fileStream = new java.io.FileInputStream(selectedFile);
                        android.support.v4.media.q uploadBuilder = ((k1.c_2) client.slotA).g(filePath);
                        k1.y0_2 writeMode = k1.y0_2.c;
                        android.support.v4.media.q commitBuilder = (android.support.v4.media.q) uploadBuilder.n_2;
                        commitBuilder.n_2 = writeMode;
                        uploadResult = (k1.h) uploadBuilder.I(fileStream);
                        return uploadResult;
                    } catch (k1.e0_2 uploadError) {
                        return uploadError;
                    } catch (y0.m apiError) {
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
                    try {
                        FileInputStream fileStream = new java.io.FileInputStream(selectedFile);
                        // Each attempt reopens the file and skips to the last confirmed offset, so
                        // a retry resends only the unconfirmed bytes.
                        fileStream.skip(bytesRead);
                        if (uploadId == null) {
                            k1.j0 startBuilder = ((k1.c_2) client.slotA).j();
                            // The session opens with the first 524288-byte chunk. For a
                            // 1,300,000-byte file, progress reads 40.3% after this chunk and 80.7%
                            // after one append. The last 251,424 bytes go with the commit.
                            f1.c_2 startContent = new f1.c_2(fileStream, 524288L);
                            k1.s0_2 startResult = (k1.s0_2) startBuilder.f(startContent);
                            uploadId = startResult.a;
                            bytesRead += 524288L;
                            float percent = ((float) bytesRead / (float) uploadTotalSize) * 100.0F;
                            publishProgress(new Float[]{ percent });
                        }
                        k1.k0_2 finishBuilder = new k1.k0_2(uploadId, bytesRead);
                        long requiredBytesSize;
                        while (true) {
                            requiredBytesSize = uploadTotalSize - bytesRead;
                            // The loop stops while 1 to 524288 bytes remain, so the commit always
                            // carries the final chunk. No progress is published for that chunk.
                            if (requiredBytesSize <= 524288L || isCancelled()) {
                                break;
                            }
                            k1.j0 appendBuilder = ((k1.c_2) client.slotA).h(finishBuilder);
                            f1.c_2 appendContent = new f1.c_2(fileStream, 524288L);
                            appendBuilder.f(appendContent);
                            bytesRead += 524288L;
                            float percent = ((float) bytesRead / (float) uploadTotalSize) * 100.0F;
                            publishProgress(new Float[]{ percent });
                            finishBuilder = new k1.k0_2(uploadId, bytesRead);
                        }
                        // A cancelled upload returns before committing, so the session stays
                        // unfinished.
                        if (isCancelled()) {
                            return new y0.m();
                        }
                        String path = title;
                        if (!Pattern.matches("(/(.|[\\r\\n])*)|(ns:[0-9]+(/.*)?)|(id:.*)", path)) {
                            throw new IllegalArgumentException("String 'path' does not match pattern");
                        }
                        k1.y0_2 commitMode = k1.y0_2.c;
                        k1.b_2 commitArg = new k1.b_2(path, commitMode, false, null, false, null, false);
                        k1.j0 commitBuilder = ((k1.c_2) client.slotA).i(finishBuilder, commitArg);
                        f1.c_2 commitContent = new f1.c_2(fileStream, requiredBytesSize);
                        uploadResult = (k1.h) commitBuilder.f(commitContent);
                        return uploadResult;
                    } catch (y0.x_2 | y0.v retryable) {
                        attemptError = retryable;
                    } catch (k1.i0_2 conflict) {
                        attemptError = conflict;
                        k1.h0 lookupError = conflict.l;
                        // Only an offset mismatch can be resumed.
                        if (lookupError.a != 2) {
                            return attemptError;
                        }
                        // Resume from the offset the service reports rather than from the local
                        // count.
                        bytesRead = lookupError.b.a;
                    } catch (k1.n0_2 limitError) {
                        attemptError = limitError;
                        k1.m0 errInfo = limitError.l;
                        if (errInfo.a == 1 && errInfo.a().a == 2) {
                            k1.o0 offsetDetail = errInfo.a();
                            bytesRead = offsetDetail.b.a;
                        } else {
                            return attemptError;
                        }
                    } catch (y0.m apiError) {
                        return apiError;
                    } catch (IOException ioE) {
                        return ioE;
                    }
                    // Keeping the id means the next attempt skips the session start and appends.
                    sessionId = uploadId;
                    finalResult = attemptError;
                }
                // After five failed attempts, the error from the last one is returned.
                return finalResult;
            }

            case 1:
                String filePath = paths[0];
                try {
                    serviceOrClient = (k1.c_2) client.slotC;
                    return serviceOrClient.c(filePath);
                } catch (y0.m apiError) {
                    return apiError;
                }

            default:
                return null;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        // Only y0.m errors get a message. Other results fall through to the mode switch, where
        // mode 0 ignores anything that is not a k1.h.
        if (result instanceof y0.m) {
            String errorKey;
            errorKey = ErrorMessages.errorKeyFor((Exception) result);
            host.showUploadError(progressView, errorKey);
        } else {
            switch (mode) {
                case 0:
                    if (result instanceof k1.h) {
                        k1.h uploadResponse;
                        uploadResponse = (k1.h) result;
                        app.model.RtmAttachment attachment;
                        attachment = (app.model.RtmAttachment) progressView.getCurrentValue();
                        // The reported size is narrowed to int.
                        attachment.size = (int) uploadResponse.j;
                        attachment.name = uploadResponse.a;
                        attachment.externalId = uploadResponse.f;

                        FileUploadTask uploadTask;
                        // A second task in mode 1 fetches a link for the stored external id. The
                        // attachment is handed back to the host only when that task finishes.
                        uploadTask = new FileUploadTask(host, progressView, 1);
                        uploadTask.execute(attachment.externalId);
                    }
                    break;
                case 1:
                    l1.m0 sharedLinkResponse = (l1.m0) result;
                    app.model.RtmAttachment attachment2;
                    attachment2 = (app.model.RtmAttachment) progressView.getCurrentValue();
                    attachment2.link = sharedLinkResponse.m;

                    java.util.Map<String, Object> extraData;
                    // The service path is stored as JSON in extraData alongside the link.
                    extraData = AppUtils3.mapOf("path", sharedLinkResponse.j);
                    String extraText;
                    extraText = AppUtils3.objectToJson(extraData);
                    attachment2.extraData = extraText;
                    host.onUploadComplete(attachment2);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onProgressUpdate(Float[] values) {
        float progress;
        // Only the first value of each update is used.
        progress = values[0];
        progressView.setProgress(progress);
    }
}
