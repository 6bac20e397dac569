/*
 * Sends content to WeChat through its open SDK and checks whether the app is installed. Each share
 * method creates an IWXAPI for Constant.WX_API and wraps the content in a media object (webpage,
 * text, image, video or mini program). That object goes into a WXMediaMessage, with thumbnail
 * bytes from BitmapUtils when a bitmap is given. The message is then sent by sendReq in a
 * SendMessageToWX.Req tagged with a transaction id from buildTransaction and a scene chosen from
 * type. The methods share no mutable state. Every exception inside a share is caught and shown as
 * a failure toast, so callers get no error back.
 */
package com.mq.kiddo.partner.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.mq.kiddo.common.util.BitmapUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class ShareUtils {
    public ShareUtils() {
    }

    /**
     * Asks the SDK first and only when it reports WeChat missing falls back to scanning installed
     * packages for com.tencent.mm, so either check finding it returns true.
     */
    public static boolean isWxAppInstalledAndSupported(Context context) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, Constant.WX_API);
        boolean isPaySupported = iwxapi.isWXAppInstalled();
        PackageManager pm = context.getPackageManager();
        if (isPaySupported) {
            return true;
        } else {
            List<PackageInfo> pinfo = pm.getInstalledPackages(0);
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); ++i) {
                    String pn = pinfo.get(i).packageName;
                    if (pn.equals("com.tencent.mm")) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Scans the installed packages for com.tencent.mm without the SDK; a null package list gives
     * false.
     */
    public static boolean isWeixinAvilible(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); ++i) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }

    private static final int THUMB_SIZE2 = 540;
    private static final int HEIGHT_SIZE = 4966;
    // 分享网页链接
    public static void shareToWx(Context activity, String title, String text, String linkUrl, Bitmap thumbBmp, int type) {
        // Type 1 sends to a chat and type 2 to the timeline; other values leave req.scene as the
        // Req constructor set it. Any exception, including one from a null thumbBmp reaching
        // createBitmap, ends in the failure toast.
        try {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, Constant.WX_API);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = linkUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = text;
            Bitmap bmp = Bitmap.createBitmap(thumbBmp);
            msg.thumbData = BitmapUtils.bmpToByteArray_WX(bmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction string tags this request, e.g. wxfriend followed by the current
            // milliseconds.
            req.transaction = buildTransaction("wxfriend");
            req.message = msg;
            switch (type) {
                case 1:
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    break;
                case 2:
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    break;
            }
            wxapi.sendReq(req);
        } catch (Exception e) {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    // 分享文字
    public static void shareText(Context activity, String text, int type) {
        // Text sharing also accepts type 3 for favorites, and the text is sent a second time as
        // the description.
        try {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, Constant.WX_API);
            WXTextObject txt = new WXTextObject();
            txt.text = text;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = txt;
            msg.description = text;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text");
            req.message = msg;
            switch (type) {
                case 1:
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    break;
                case 2:
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    break;
                case 3:
                    req.scene = SendMessageToWX.Req.WXSceneFavorite;
                    break;
            }
            wxapi.sendReq(req);
        } catch (Exception e) {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    // 分享链接
    public static void shareLink(Context activity, String tittle, String strDesc, String strUrl, Bitmap thumbBmp, int type) {
        // Same flow as shareToWx, but type 3 also selects favorites.
        try {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, Constant.WX_API);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = strUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.description = strDesc;
            msg.title = tittle;
            Bitmap bmp = Bitmap.createBitmap(thumbBmp);
            msg.setThumbImage(bmp);
            // thumbData is assigned after setThumbImage, so the bytes from bmpToByteArray_WX are
            // what get sent.
            msg.thumbData = BitmapUtils.bmpToByteArray_WX(bmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            switch (type) {
                case 1:
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    break;
                case 2:
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    break;
                case 3:
                    req.scene = SendMessageToWX.Req.WXSceneFavorite;
                    break;
            }
            wxapi.sendReq(req);
        } catch (Exception e) {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    // 分享图片
    public static void shareImage(Context context, Bitmap imageBitmap, String string, int type) {
        try {
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, Constant.WX_API);
            // registerApp is called here before sendReq, which the webpage, text and link shares
            // do not do.
            iwxapi.registerApp(Constant.WX_API);
            // The full bitmap goes into the image object, and the thumbnail bytes are built from
            // the same bitmap; only types 1 and 2 set a scene.
            WXImageObject imageObject = new WXImageObject(imageBitmap);
            WXMediaMessage mediaMessage = new WXMediaMessage();
            mediaMessage.description = string;
            mediaMessage.mediaObject = imageObject;
            Bitmap bmp = Bitmap.createBitmap(imageBitmap);
            mediaMessage.thumbData = BitmapUtils.bmpToByteArray_WX(bmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = mediaMessage;
            switch (type) {
                case 1:
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    break;
                case 2:
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    break;
            }
            iwxapi.sendReq(req);
        } catch (Exception e) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    // 分享视频
    public static void shareVideo(Context context, String mVideoUrl, String title, String summary, int type) {
        try {
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, Constant.WX_API);
            iwxapi.registerApp(Constant.WX_API);
            // The video is shared by URL only and no thumbnail is attached.
            WXVideoObject video = new WXVideoObject();
            video.videoUrl = mVideoUrl;

            WXMediaMessage msg = new WXMediaMessage(video);
            msg.title = title;
            msg.description = summary;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("video");
            req.message = msg;
            //分享类型
            switch (type) {
                case 1:
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    break;
                case 2:
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    break;
            }
            iwxapi.sendReq(req);
        } catch (Exception e) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    //分享微信小程序
    public static void shareXiaoChengxu(Context activity, Bitmap thumbBmp, String productID, String title, int type) {
        // The mini-program path depends on type, but the scene is always a chat session whatever
        // type is.
        try {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, Constant.WX_API);
            wxapi.registerApp(Constant.WX_API);
            WXMiniProgramObject wxMiniProgramObject = new WXMiniProgramObject();
            wxMiniProgramObject.webpageUrl = "http://app.example/#/";
            wxMiniProgramObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
            wxMiniProgramObject.userName = "YOUR_MINI_PROGRAM_ID";
            // Types 1 to 10 each pick a page and join productID and the invitation code into its
            // query, e.g. type 1 with productID 88 and code AB gives
            // pagesA/detail/index?id=88_1_AB; any other type leaves path unset. If reading the
            // invitation code throws, the catch shows the failure toast.
            if (type == 1) {
                wxMiniProgramObject.path = "pagesA/detail/index?id=" + productID + "_1_" + Setting.INSTANCE.getUserInfo().getInvitationCode();
            } else if (type == 2) {
                // The CATEGORY_NEW value in MMKV, read with a default of "0", chooses the
                // goods-list page: only the exact value "1" picks the pagesA one.
                if (MMKVUtil.INSTANCE.decodeString("CATEGORY_NEW", "0").equals("1")) {
                    wxMiniProgramObject.path = "pagesA/goodslist/index?brandId=" + productID + "_" + Setting.INSTANCE.getUserInfo().getInvitationCode();
                } else {
                    wxMiniProgramObject.path = "pages/goodslist/index?brandId=" + productID + "_" + Setting.INSTANCE.getUserInfo().getInvitationCode();
                }
            } else if (type == 3) {
                wxMiniProgramObject.path = "pagesA/pkgUpgrades/index?id=" + productID + "_1_" + Setting.INSTANCE.getUserInfo().getInvitationCode();
            } else if (type == 4) {
                // From type 4 on, the invitation code goes in a separate inviteCode parameter
                // instead of being joined to the id with underscores.
                wxMiniProgramObject.path = "pages/index/sub-page?id=" + productID + "&inviteCode=" + Setting.INSTANCE.getUserInfo().getInvitationCode();
            } else if (type == 5) {
                wxMiniProgramObject.path = "pagesA/activity/index?inviteCode=" + Setting.INSTANCE.getUserInfo().getInvitationCode();
            } else if (type == 6) {
                wxMiniProgramObject.path = "pagesA/newProduct/index?inviteCode=" + Setting.INSTANCE.getUserInfo().getInvitationCode();
            } else if (type == 7) {
                wxMiniProgramObject.path = "pagesA/ranking/index?inviteCode=" + Setting.INSTANCE.getUserInfo().getInvitationCode();
            } else if (type == 8) {
                wxMiniProgramObject.path = "pagesA/nmgoods/index?id=" + productID + "&inviteCode=" + Setting.INSTANCE.getUserInfo().getInvitationCode();
            } else if (type == 9) {
                wxMiniProgramObject.path = "pagesA/joinTeam/detail?grouponId=" + productID + "&inviteCode=" + Setting.INSTANCE.getUserInfo().getInvitationCode();
            } else if (type == 10) {
                wxMiniProgramObject.path = "pagesA/article/detail?mediumId=" + productID + "&inviteCode=" + Setting.INSTANCE.getUserInfo().getInvitationCode();

            }
            WXMediaMessage msg = new WXMediaMessage(wxMiniProgramObject);
            msg.title = title;
            msg.description = title;
            Bitmap bmp = Bitmap.createBitmap(thumbBmp);
            msg.thumbData = BitmapUtils.bmpToByteArray_WX(bmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("miniProgram");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxapi.sendReq(req);
        } catch (Exception e) {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    //分享微信小程序
    public static void shareXiaoChengxu2(Context activity, Bitmap thumbBmp, String productID, String title, String desc) {
        // Same as shareXiaoChengxu with a fixed level-up page whose path carries only productID;
        // the title is also sent as the description.
        try {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, Constant.WX_API);
            wxapi.registerApp(Constant.WX_API);
            WXMiniProgramObject wxMiniProgramObject = new WXMiniProgramObject();
            wxMiniProgramObject.webpageUrl = "http://app.example/#/";
            wxMiniProgramObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
            wxMiniProgramObject.userName = "YOUR_MINI_PROGRAM_ID";
            wxMiniProgramObject.path = "pagesA/userLevelUp/index?id=" + productID;

            WXMediaMessage msg = new WXMediaMessage(wxMiniProgramObject);
            msg.title = title;
            msg.description = title;
            Bitmap bmp = Bitmap.createBitmap(thumbBmp);
            msg.thumbData = BitmapUtils.bmpToByteArray_WX(bmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("miniProgram");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxapi.sendReq(req);
        } catch (Exception e) {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends System.currentTimeMillis() to type, e.g. "img" and 12345 give "img12345"; a null
     * type yields just the digits, and two calls with the same type in the same millisecond give
     * the same string.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
