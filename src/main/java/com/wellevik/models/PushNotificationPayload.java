/*
 * Gson-mapped model of a push message body with three parts. "gcm" holds display settings; "pma"
 * holds the sending key, URLs, deep link and silent flag; "user" holds arbitrary JSON kept as a
 * JsonObject. The outer getters for URLs and links read through to the Pma part and return null
 * when it is absent, so callers need no separate check. toString flattens all three parts into one
 * line.
 */
package com.wellevik.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushNotificationPayload implements Serializable {

    @SerializedName("gcm")
    private Gcm mGcm;

    @SerializedName("pma")
    private Pma mPma;

    @SerializedName("user")
    private JsonObject mUser;

    public PushNotificationPayload(Gcm gcm, Pma pma, JsonObject user) {
        mGcm = gcm;
        mPma = pma;
        mUser = user;
    }

    public Gcm getGcm() {
        return mGcm;
    }

    public Pma getPma() {
        return mPma;
    }

    public JsonObject getUser() {
        return mUser;
    }

    /**
     * A payload without a "pma" object gives null here rather than throwing.
     */
    public String getRichPushUrl() {
        return (mPma != null) ? mPma.getRichPushUrl() : null;
    }

    public String getWebUrl() {
        return (mPma != null) ? mPma.getWebUrl() : null;
    }

    public String getDeepLink() {
        return (mPma != null) ? mPma.getDeepLink() : null;
    }

    @Override
    public String toString() {
        StringBuilder string = new StringBuilder();

        // Missing parts print as empty brackets; for example, a payload with only gcm gives
        // "gcm=[...],pma=[],user=[]".
        string.append("gcm=[" + ((getGcm() != null) ? getGcm().toString() : "") + "]");
        string.append(",pma=[" + ((getPma() != null) ? getPma().toString() : "") + "]");
        string.append(",user=[" + ((getUser() != null) ? getUser().toString() : "") + "]");

        return string.toString();
    }

    public static class Pma {
        public static final String TYPE_INBOX = "inbox";

        @SerializedName("sending_key")
        private String mSendingKey;

        @SerializedName("rich_url")
        private String mRichPushUrl;

        @SerializedName("url")
        private String mWebUrl;

        @SerializedName("deep_link")
        private String mDeepLink;

        /**
         * A payload without the "silent" key leaves this false.
         */
        @SerializedName("silent")
        private boolean mIsSilent = false;

        public String getSendingKey() {
            return mSendingKey;
        }

        public String getRichPushUrl() {
            return mRichPushUrl;
        }

        public String getWebUrl() {
            return mWebUrl;
        }

        public String getDeepLink() {
            return mDeepLink;
        }

        public boolean isSilent() {
            return mIsSilent;
        }

        @Override
        public String toString() {
            // Null fields print as the word null, for example "sendingKey=null", because string
            // concatenation converts them.
            String sendingKey     = "sendingKey=" + getSendingKey();
            String richPushUrl    = ",rich_push_url=" + getRichPushUrl();
            String webUrl         = ",web_url=" + getWebUrl();
            String deepLink       = ",deep_link=" + getDeepLink();
            String silentText     = ",silent=" + isSilent();

            return sendingKey + richPushUrl + webUrl + deepLink + silentText;
        }
    }

    /**
     * Display part of the payload: header and text, icon and sound names, a vibration flag and an
     * LED color string.
     */
    public static class Gcm {
        @SerializedName("header")
        private String mHeader;

        @SerializedName("text")
        private String mText;

        @SerializedName("icon")
        private String mIcon;

        @SerializedName("sound")
        private String mSound;

        @SerializedName("vibration")
        private boolean mHasVibration;

        @SerializedName("color")
        private String mLedColor;

        /**
         * Private, so classes outside PushNotificationPayload cannot call it. Instances read from
         * JSON are filled in by Gson instead.
         */
        private Gcm(String header, String text, String icon, String sound, boolean hasVibration, String ledColor) {
            mHeader = header;
            mText = text;
            mIcon = icon;
            mSound = sound;
            mHasVibration = hasVibration;
            mLedColor = ledColor;
        }

        public String getHeader() {
            return mHeader;
        }

        public String getText() {
            return mText;
        }

        public String getIcon() {
            return mIcon;
        }

        public String getSound() {
            return mSound;
        }

        public boolean hasVibration() {
            return mHasVibration;
        }

        public String getLedColor() {
            return mLedColor;
        }

        @Override
        public String toString() {
            // As in Pma, null strings print as null, and vibration prints as true or false.
            String header       = "header=" + getHeader();
            String text         = ",text=" + getText();
            String icon         = ",icon=" + getIcon();
            String sound        = ",sound=" + getSound();
            String vibrationText = ",vibration=" + hasVibration();
            String ledColor     = ",color=" + getLedColor();

            return header + text + icon + sound + vibrationText + ledColor;
        }
    }
}
