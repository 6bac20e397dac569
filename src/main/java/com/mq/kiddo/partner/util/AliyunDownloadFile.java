/*
 * Downloads one object from an Aliyun OSS bucket with temporary STS credentials and saves it as
 * addol/<userId>/<fileName> in external storage, then reports the outcome to an
 * AliyunDownloadView. DownloadFile builds a fresh client for each call and starts an asynchronous
 * get. The SDK callback copies the object to disk on its own thread and posts either success or a
 * failure message through the main-thread handler. The task field holds only the request from the
 * latest call, which is the one cancelDownloadFile can stop.
 */
package com.mq.kiddo.partner.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AliyunDownloadFile {

    private OSSCredentialProvider credentialProvider;

    private OSS oss;

    private OSSAsyncTask task;

    private ClientConfiguration conf;

    /**
     * Receives the result of each download; its methods are only ever invoked through the main
     * handler.
     */
    private AliyunDownloadView aliyunDownloadView;
    // OSS calls back on its worker thread; the view is told on the main thread.
    private final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());

    public AliyunDownloadFile(AliyunDownloadView aliyunDownloadView) {
        this.aliyunDownloadView = aliyunDownloadView;
    }

    /**
     * Returns as soon as the request is queued; the file arrives later through the view. Each call
     * replaces credentialProvider, oss and task, so earlier downloads can no longer be cancelled
     * through this object.
     */
    public void DownloadFile(Context context, final String AccessKeyId, String SecretKeyId, String SecurityToken, final String bucketName, String endpoint, final String ossUrl, String objectName, final String fileName, final String userId) {

        OSSLog.enableLog();
        // The key id, secret and security token together form one STS credential that the client
        // signs requests with.
        credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, SecretKeyId, SecurityToken);

        oss = new OSSClient(context, endpoint, (OSSStsTokenCredentialProvider) credentialProvider);

        GetObjectRequest get = new GetObjectRequest(bucketName, objectName);

        // asyncGetObject returns at once and the callback runs on an SDK thread, which is why
        // every view call below goes through main.post.
        task = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {

                InputStream is = result.getObjectContent();
                byte[] buffer = new byte[2048];
                int len = 0;

                File file = null;
                try {
                    File to = null;
                    // From API level 30 the folder sits in the app-specific external directory;
                    // older releases use the shared external storage root.
                    if (Build.VERSION.SDK_INT >= 30) {
                        to = new File(context.getExternalFilesDir(null) + "/addol");
                    } else {
                        to = new File(Environment.getExternalStorageDirectory() + "/addol");
                    }

                    // mkdir creates only one level, so addol is made first and the per-user folder
                    // second; without this step the second mkdir fails whenever addol is missing.
                    if (!to.exists()) {
                        try {
                            to.mkdir();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (Build.VERSION.SDK_INT >= 30) {
                        to = new File(context.getExternalFilesDir(null) + "/addol/" + userId);
                    } else {
                        to = new File(Environment.getExternalStorageDirectory() + "/addol/" + userId);
                    }

                    if (!to.exists()) {
                        try {
                            to.mkdir();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // FileOutputStream truncates an existing file of the same name, so a repeated
                    // download overwrites the earlier copy.
                    file = new File(to, fileName);
                    if (!file.exists())
                        try {
                            to.createNewFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedInputStream bis = new BufferedInputStream(is);
                    // Copies in chunks of up to 2048 bytes until read returns -1; for example, a
                    // 5000-byte object is written as 2048, 2048, then 904 bytes.
                    while ((len = bis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        fos.flush();
                    }

                    // The streams are closed only on the success path. An IOException skips the
                    // close calls; the partial file is removed and the view is told of failure.
                    fos.close();
                    bis.close();
                    is.close();
                    // Only the bare file name is passed back, so the caller must rebuild the path
                    // from the same storage root and userId.
                    main.post(() -> aliyunDownloadView.DownloadSuccess(fileName));
                } catch (IOException e) {
                    e.printStackTrace();
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    // file is still null if the failure happened before the target path was built,
                    // and then nothing is deleted.
                    main.post(() -> aliyunDownloadView.Downloaddefeated("文件写入失败"));
                }

            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                synchronized (AliyunUploadFile.class) {
                    // The two checks are independent, so a call carrying both a client and a
                    // service exception posts two failure messages.
                    if (clientExcepion != null) {
                        clientExcepion.printStackTrace();
                        main.post(() -> aliyunDownloadView.Downloaddefeated("网络异常"));
                    }

                    if (serviceException != null) {
                        // Only the service error code string "404" maps to the not-found message;
                        // every other code gets the generic service message.
                        if ("404".equals(serviceException.getErrorCode())) {
                            main.post(() -> aliyunDownloadView.Downloaddefeated("文件不存在"));
                        } else {
                            main.post(() -> aliyunDownloadView.Downloaddefeated("服务异常"));
                        }

                    }
                }
            }
        });
    }

    //停止下载
    public void cancelDownloadFile() {
        // Stops only the task from the most recent DownloadFile call; before the first call it
        // does nothing.
        if (task != null) task.cancel();
    }


    /**
     * DownloadSuccess gets the saved file name, and Downloaddefeated gets a short message meant
     * for the user.
     */
    public interface AliyunDownloadView {
        void DownloadSuccess(String shotName);
        void Downloaddefeated(String msg);
    }

}
