/*
 * Stand-in for Twitter's TweetComposer (tweet-composer, not served by the registry): builds the
 * intent that hands a tweet to the Twitter app, or to the web composer when the app is missing.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {

    public static class Builder {
        private final Context context;
        private URL url;
        private String text;
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Intent createIntent() {
            String message = (text == null ? "" : text) + (url == null ? "" : (text == null ? "" : " ") + url);
            Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, message);
            if (image != null) {
                send.putExtra(Intent.EXTRA_STREAM, image).setType("image/jpeg");
            } else {
                send.setType("text/plain");
            }
            for (ResolveInfo info : context.getPackageManager().queryIntentActivities(send, 0)) {
                if ("com.twitter.android".equals(info.activityInfo.packageName)) {
                    return send.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                }
            }
            Uri.Builder web = Uri.parse("https://twitter.com/intent/tweet").buildUpon();
            if (text != null) {
                web.appendQueryParameter("text", text);
            }
            if (url != null) {
                web.appendQueryParameter("url", url.toString());
            }
            return new Intent(Intent.ACTION_VIEW, web.build());
        }
    }
}
