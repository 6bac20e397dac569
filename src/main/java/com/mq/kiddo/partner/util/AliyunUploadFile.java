/*
 * Uploads a local file to an Aliyun OSS bucket with STS credentials under a freshly generated
 * object key, and reports either the resulting URL or a failure message to an AliyunUploadView.
 * UploadFile builds a new client with 15-second timeouts, at most 5 concurrent requests and 2
 * retries, then starts an asynchronous put. The SDK callback posts the outcome to the main thread.
 * The position argument comes back unchanged, so a caller running several uploads can tell which
 * one finished.
 */
package com.mq.kiddo.partner.util;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public class AliyunUploadFile {
    private OSSCredentialProvider credentialProvider;

    private OSS oss;

    private ClientConfiguration conf;

    private AliyunUploadView aliyunUploadView;
    // OSS calls back on its worker thread; the view is told on the main thread.
    private final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());

    public AliyunUploadFile(AliyunUploadView aliyunUploadView) {
        this.aliyunUploadView = aliyunUploadView;
    }

    /**
     * Returns as soon as the put is queued; the result arrives later through the view, tagged with
     * position.
     */
    public void UploadFile(Context context, String AccessKeyId, String SecretKeyId, String SecurityToken, final String bucketName, String endpoint, final String ossUrl, String objectName, String uploadFilePath, final int position) {
        credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, SecretKeyId, SecurityToken);
        conf = new ClientConfiguration();

        // Timeouts are in milliseconds: 15 * 1000 = 15000 ms, the same value for connecting and
        // for socket reads.
        conf.setConnectionTimeout(15 * 1000);
        // socket超时15秒
        conf.setSocketTimeout(15 * 1000);
        // 最大并发请求数5个
        conf.setMaxConcurrentRequest(5);
        // 失败后最大重试次数2次
        conf.setMaxErrorRetry(2);
        // A new client is built on each call, so these settings and credentials apply only to this
        // upload.
        oss = new OSSClient(context, endpoint, credentialProvider, conf);
        // The name is built from the current millisecond and a random UUID, so each upload gets
        // its own key. The extension is always .jpg, whatever the file is.
        final String newObjectName = "a_"+System.currentTimeMillis()+"_"+java.util.UUID.randomUUID()+".jpg";
        final PutObjectRequest put = new PutObjectRequest(bucketName, newObjectName, uploadFilePath);

        // The progress callback does nothing, so the view never gets progress reports, only the
        // final outcome.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                synchronized (AliyunUploadFile.class) {
                    // The URL is ossUrl plus a slash plus the generated key; for example, base B
                    // gives B/a_<millis>_<uuid>.jpg.
                    main.post(() -> aliyunUploadView.UploadSuccess(ossUrl + "/" + newObjectName, position));
                }

            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                synchronized (AliyunUploadFile.class) {
                    // Both checks can fire in one call, so the view may receive two failure
                    // messages for a single upload.
                    if (clientExcepion != null) {
                        clientExcepion.printStackTrace();
                        main.post(() -> aliyunUploadView.Uploaddefeated("网络异常"));
                    }

                    if (serviceException != null) {
                        main.post(() -> aliyunUploadView.Uploaddefeated("服务异常"));
                    }
                }
            }
        });
    }

    /**
     * UploadSuccess gets the full URL and the caller's position, and Uploaddefeated gets a short
     * message meant for the user.
     */
    public interface AliyunUploadView {
        void UploadSuccess(String URL, int position);

        void Uploaddefeated(String msg);
    }
}
