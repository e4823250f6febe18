/*
 * Serializable holder of the title, body text, link and thumbnail URL that the share helpers read
 * through package access, plus the list of channels to offer. Each constructor first fills that
 * list with every SocialShareEnum value in declaration order. Fields are then copied from a
 * ShareContent, from another object, or from the given strings. The setters return this so calls
 * can be chained.
 */
package com.solnevel.android.socialsdk;

import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.solnevel.android.restfulapi.group.model.BusinessCard;
import com.solnevel.android.restfulapi.social.model.ShareContent;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocialShareObject implements Serializable {
    private static final long serialVersionUID = 2854770141239027013L;
    String title;

    String content;

    String link;

    String thumbnailUrl;

    BusinessCard businessCardForGroupShare;

    /**
     * A copy-on-write list, so channels can be removed while other code iterates it.
     * getSocialShareOptions returns this same list, not a copy.
     */
    List<SocialShareEnum> socialShareOptions = new CopyOnWriteArrayList<>();

    public SocialShareObject() {
        for (SocialShareEnum option : SocialShareEnum.values()) {
            socialShareOptions.add(option);
        }
    }

    public SocialShareObject(ShareContent shareContent) {
        for (SocialShareEnum option : SocialShareEnum.values()) {
            socialShareOptions.add(option);
        }
        this.title = shareContent.getTitle();
        this.content = shareContent.getDescription();
        this.link = shareContent.getUrl();
        this.thumbnailUrl = shareContent.getThumbnail();
    }

    /**
     * Copies the four share fields and the business card but not the other object's channel list,
     * which starts again with all values.
     */
    public SocialShareObject(SocialShareObject other) {
        for (SocialShareEnum option : SocialShareEnum.values()) {
            socialShareOptions.add(option);
        }
        this.title = other.title;
        this.content = other.content;
        this.link = other.link;
        this.thumbnailUrl = other.thumbnailUrl;
        this.businessCardForGroupShare = other.businessCardForGroupShare;
    }

    public SocialShareObject(String title, String content, String link, String thumbnailUrl) {
        for (SocialShareEnum option : SocialShareEnum.values()) {
            socialShareOptions.add(option);
        }
        setTitle(title)
                .setContent(content)
                .setLink(link)
                .setThumbnailUrl(thumbnailUrl);
    }

    public SocialShareObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public SocialShareObject setContent(String content) {
        this.content = content;
        return this;
    }

    public SocialShareObject setLink(String link) {
        // Null or empty input leaves the previous link in place; otherwise newline characters are
        // stripped, so "a\nb" becomes "ab".
        if (!TextUtils.isEmpty(link)) {
            this.link = link.replaceAll("\n", "");
        }
        return this;
    }

    public SocialShareObject setThumbnailUrl(String thumbnailUrl) {
        // Any non-null value not starting with "http" is logged to Crashlytics but still stored.
        if (thumbnailUrl != null && !(thumbnailUrl.startsWith("http") || thumbnailUrl.startsWith("https"))) {
            Crashlytics.log(Log.ERROR, "Solnevel Share Sdk", "ThumbnailUrl must be a http or https url");
        }
        this.thumbnailUrl = thumbnailUrl;
        return this;
    }

    public List<SocialShareEnum> getSocialShareOptions() {
        return socialShareOptions;
    }

    @Override
    public String toString() {
        return "SocialShareObject{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", link='" + link + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                '}';
    }
}
