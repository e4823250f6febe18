/*
 * Builds and sends share payloads for each supported channel from a SocialShareObject. Whenever a
 * link is present, each channel appends a query parameter naming that channel before sending.
 * Facebook, WhatsApp, SMS and email are sent on the calling thread through an SDK dialog or an
 * intent. WeChat and Twitter first download the thumbnail on an RxJava io thread and deliver on
 * the main thread, where errors are only logged. Install checks look up fixed package names.
 */
package com.solnevel.android.socialsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class SocialShareHelper {

    // Only NameNotFoundException counts as absent; any package the PackageManager can resolve is
    // reported as installed.
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    // Only four enum values map to a package name; any other value falls through to false.
    public static boolean isAppInstalled(@NonNull Context context, @NonNull SocialShareEnum socialSdkEnum) {
        switch (socialSdkEnum) {
            case FACEBOOK:
                return isPackageInstalled(context, "com.facebook.katana");
            case TWITTER:
                return isPackageInstalled(context, "com.twitter.android");
            case WHATSAPP:
                return isPackageInstalled(context, "com.whatsapp");
            case WECHAT:
                return isPackageInstalled(context, "com.tencent.mm");
        }
        return false;
    }

    public static void shareToFacebook(Activity activity, SocialShareObject shareObject, final CallbackManager callbackManager, final FacebookCallback<Sharer.Result> facebookCallback) {
        // Stays null without a link, in which case no dialog is shown and no callback fires.
        ShareLinkContent shareContent = null;
        if (shareObject.link != null) {
            // The link gains the channel parameter, so a link ending in ?id=1 gets
            // &solnevelShareChannel=facebook appended. A null thumbnail URL passes a null image.
            shareContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareObject.link).buildUpon().appendQueryParameter("solnevelShareChannel", "facebook").build())
                    .setContentTitle(shareObject.title)
                    .setContentDescription(shareObject.content)
                    .setImageUrl(shareObject.thumbnailUrl != null ? Uri.parse(shareObject.thumbnailUrl) : null)
                    .build();
        }
        if (shareContent != null) {
            ShareDialog shareDialog = new ShareDialog(activity);
            // The callback is registered only when both the manager and the callback are given.
            // The caller must forward onActivityResult to that CallbackManager for results to
            // arrive.
            if (callbackManager != null && facebookCallback != null) {
                shareDialog.registerCallback(callbackManager, facebookCallback);
            }
            // If the SDK reports it cannot show link content, the call silently does nothing.
            if (ShareDialog.canShow(shareContent.getClass())) {
                shareDialog.show(shareContent);
            }
        }
    }

    public static void shareToWeChat(final Activity activity, SocialShareObject shareObject, final boolean toMoments) {
        // Both map steps run on an io thread because the thumbnail is downloaded synchronously
        // inside the first one. Only the final send runs on the main thread.
        Observable.just(shareObject)
                .map(new Func1<SocialShareObject, WXMediaMessage>() {
                    @Override
                    public WXMediaMessage call(SocialShareObject shareObject) {
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.title = shareObject.title;
                        msg.description = shareObject.content;

                        // A link yields a webpage object; otherwise title and content become a
                        // text object. When all three are null, the message carries no media
                        // object.
                        WXMediaMessage.IMediaObject mediaObject = null;
                        if (shareObject.link != null) {
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = Uri.parse(shareObject.link).buildUpon().appendQueryParameter("solnevelShareChannel", toMoments ? "wechat-moment" : "wechat").toString();
                            mediaObject = webpage;
                        } else if (shareObject.title != null || shareObject.content != null) {
                            StringBuilder sb = new StringBuilder();
                            if (shareObject.title != null) {
                                sb.append(shareObject.title);
                            }
                            if (shareObject.content != null) {
                                if (sb.length() != 0) {
                                    sb.append("\n");
                                }
                                // Content is cut to its first 100 characters. For example, title
                                // "Hi" with 150-character content gives "Hi", a newline, then 100
                                // characters: 103 in all.
                                if (shareObject.content.length() > 100) {
                                    sb.append(shareObject.content.substring(0, 100));
                                } else {
                                    sb.append(shareObject.content);
                                }
                            }
                            mediaObject = new WXTextObject(sb.toString());
                        }
                        msg.mediaObject = mediaObject;
                        // An IOException during download is only printed, and the message goes out
                        // without a thumbnail rather than failing the chain.
                        if (shareObject.thumbnailUrl != null) {
                            try {
                                URL url = new URL(shareObject.thumbnailUrl);
                                URLConnection connection = url.openConnection();
                                connection.setConnectTimeout(5 * 1000);
                                connection.setDoInput(true);
                                connection.setUseCaches(false);
                                Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                                if (bitmap != null) {
                                    // The image is scaled to 128x128 ignoring aspect ratio and
                                    // stored as JPEG at quality 60 to keep thumbData small. Each
                                    // bitmap is recycled as soon as it is no longer needed.
                                    Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 128, 128, false);
                                    bitmap.recycle();
                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                    bmp.compress(Bitmap.CompressFormat.JPEG, 60, byteArrayOutputStream);
                                    msg.thumbData = byteArrayOutputStream.toByteArray();
                                    bmp.recycle();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        return msg;
                    }
                })
                .map(new Func1<WXMediaMessage, BaseReq>() {
                    @Override
                    public BaseReq call(WXMediaMessage msg) {
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.message = msg;
                        // The transaction is "webpage" plus the current time in millis, for text
                        // messages as well as webpage ones.
                        req.transaction = uniqueSuffix("webpage");
                        // The timeline scene posts to Moments; the session scene sends to a chat.
                        req.scene = toMoments ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                        return req;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseReq>() {
                    @Override
                    public void call(BaseReq req) {
                        // The API object is looked up at send time on the main thread, created and
                        // cached on first use.
                        IWXAPI wxApi = WeChatApiHolder.getWxApi(activity);
                        wxApi.sendReq(req);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any failure in the chain is only logged; the user gets no feedback.
                        Log.e("Social Share", throwable.toString(), throwable);
                    }
                });
    }

    public static void shareToTwitter(final Activity activity, SocialShareObject shareObject) {
        final TweetComposer.Builder builder = new TweetComposer.Builder(activity);
        if (shareObject.link != null) {
            try {
                // An unparsable link is printed and skipped, so the composer opens without a URL.
                builder.url(new URL(Uri.parse(shareObject.link).buildUpon().appendQueryParameter("solnevelShareChannel", "twitter").toString()));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        // Only the title becomes tweet text; content is never used, and a null title leaves the
        // text unset.
        StringBuilder sb = new StringBuilder();
        if (shareObject.title != null) {
            sb.append(shareObject.title);
        }
        if (sb.length() > 0) {
            builder.text(sb.toString());
        }
        // A null or empty thumbnail URL maps to a null Uri, so the composer still opens, just
        // without an image.
        Observable.just(shareObject.thumbnailUrl)
                .map(new Func1<String, Uri>() {
                    @Override
                    public Uri call(String s) {
                        return cacheThumbnail(activity, s);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Uri>() {
                    @Override
                    public void call(Uri uri) {
                        // Skips launching if the activity finished while the download was running.
                        if (activity.isFinishing()) {
                            return;
                        }
                        if (uri != null) {
                            // Read access is granted explicitly to the Twitter package, since the
                            // FileProvider URI is otherwise private to this app.
                            activity.grantUriPermission("com.twitter.android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            builder.image(uri);
                        }
                        // Started for a result with request code 2185, which the activity's
                        // onActivityResult receives.
                        activity.startActivityForResult(builder.createIntent(), 2185);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e("Social Share", throwable.toString(), throwable);
                    }
                });


    }

    public static void shareToWhatsApp(Activity activity, SocialShareObject shareObject) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        StringBuilder sb = new StringBuilder();
        if (shareObject.title != null) {
            // Title and content each end with a newline and the link comes last. For example,
            // title T, content C and link L give "T\nC\nL" with the whatsapp channel parameter on
            // L.
            sb.append(shareObject.title).append("\n");
        }
        if (shareObject.content != null) {
            sb.append(shareObject.content).append("\n");
        }
        if (shareObject.link != null) {
            sb.append(Uri.parse(shareObject.link).buildUpon().appendQueryParameter("solnevelShareChannel", "whatsapp"));
        }
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        intent.setType("text/plain");
        intent.setPackage("com.whatsapp");
        // Starts only if WhatsApp can handle the intent, since startActivity would otherwise
        // throw; a toast is shown instead.
        if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, R.string.nss_msg_whatsapp_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareToSms(Activity activity, SocialShareObject shareObject) {
        // An sms: URI with no number opens a compose screen; the text travels in the sms_body
        // extra.
        Intent smsVIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        StringBuilder sb = new StringBuilder();
        if (shareObject.title != null) {
            sb.append(shareObject.title);
        }
        if (shareObject.link != null) {
            // The link follows the title after a space and the content goes on a new line. With no
            // title, the body starts with that space.
            sb.append(" ");
            sb.append(Uri.parse(shareObject.link).buildUpon().appendQueryParameter("solnevelShareChannel", "sms"));
        }
        if (shareObject.content != null) {
            sb.append("\n");
            sb.append(shareObject.content);
        }
        smsVIntent.putExtra("sms_body", sb.toString());
        activity.startActivity(smsVIntent);
    }

    public static void shareToEmail(Activity activity, SocialShareObject shareObject) {
        // ACTION_SENDTO with a bare mailto: URI limits handlers to email apps. The title becomes
        // the subject even when it is null.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareObject.title);
        StringBuilder sb = new StringBuilder();
        // The body is the tagged link, then the content on a new line. Without a link, the body
        // begins with that newline.
        if (shareObject.link != null) {
            sb.append(Uri.parse(shareObject.link).buildUpon().appendQueryParameter("solnevelShareChannel", "email"));
        }
        if (shareObject.content != null) {
            sb.append("\n");
            sb.append(shareObject.content);
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        if (activity.getPackageManager().queryIntentActivities(sendIntent, 0).size() > 0) {
            activity.startActivity(sendIntent);
        } else {
            Toast.makeText(activity, R.string.nss_msg_mail_app_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    // Appends the current time in millis to the prefix, or returns the millis alone for null. For
    // example, "webpage" at 1000 ms gives "webpage1000".
    private static String uniqueSuffix(String subfix) {
        if (subfix == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return subfix + System.currentTimeMillis();
    }

    // Downloads the thumbnail into app storage and exposes it through the FileProvider
    private static Uri cacheThumbnail(Activity activity, String thumbnailUrl) {
        // A null or empty URL means no image, which the Twitter flow accepts.
        if (TextUtils.isEmpty(thumbnailUrl)) {
            return null;
        }
        HttpURLConnection httpURLConnection = null;
        InputStream is = null;
        FileOutputStream fileOutputStream = null;
        try {
            URL url = new URL(thumbnailUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(5 * 1000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            is = httpURLConnection.getInputStream();
            // Always writes the same private file, so each call overwrites the previous thumbnail.
            // The bytes are saved as-is whatever their real format.
            fileOutputStream = activity.getApplication().openFileOutput("twitter_thumbnail.jpg", Context.MODE_PRIVATE);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, read);
            }
            // Checked after the download, which may be slow, so a finished activity never receives
            // a URI.
            if (activity.isFinishing()) {
                return null;
            }
            // The authority is the package name plus ".socialsdk.provider". It must match a
            // FileProvider declared in the manifest whose paths cover the app's files directory,
            // or getUriForFile throws.
            return FileProvider.getUriForFile(activity, activity.getApplicationInfo().packageName + ".socialsdk.provider",
                    activity.getApplication().getFileStreamPath("twitter_thumbnail.jpg"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream, file and connection are released on every path, including the early null
            // return.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }
}
