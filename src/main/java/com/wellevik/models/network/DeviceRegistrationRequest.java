/*
 * Gson request body that carries a device's registration details: platform, identity, locale and
 * timezone, hardware, connectivity, app and library versions, network operator, OS version, and
 * two opt-in flags. All values arrive through the single positional constructor, and the paired
 * getters and setters let callers adjust individual fields afterwards. The @SerializedName keys,
 * not the Java field names, decide the JSON property names. toString renders every field for
 * logging in the same order as the constructor parameters.
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceRegistrationRequest implements Serializable {

    @SerializedName("platform")
    private String mPlatform;

    @SerializedName("alias")
    private String mAlias;

    @SerializedName("identifier")
    private String mIdentifier;

    @SerializedName("timezone")
    private String mTimezone;

    @SerializedName("locale")
    private String mLocale;

    @SerializedName("manufacturer")
    private String mManufacturer;

    @SerializedName("model")
    private String mModel;

    @SerializedName("imei")
    private String mImei;

    @SerializedName("conncetion_wifi")
    private String mConnectionWifi;

    @SerializedName("connection_mobile")
    private String mConnectionMobile;

    @SerializedName("library_version")
    private String mLibraryVersion;

    @SerializedName("app_installed")
    private String mAppInstalled;

    /**
     * Held as a String, so the value goes out as a JSON string, for example "42", and not as the
     * number 42.
     */
    @SerializedName("app_version_int")
    private String mAppVersionInt;

    @SerializedName("app_version")
    private String mAppVersion;

    @SerializedName("device_id")
    private String mDeviceId;

    @SerializedName("network_name")
    private String mNetworkName;

    @SerializedName("network_country_iso")
    private String mNetworkCountryIso;

    @SerializedName("os_version")
    private String mOsVersion;

    /**
     * Primitive boolean, so it is never null and is always written to the JSON as true or false.
     */
    @SerializedName("push_opt_in")
    private boolean mPushOptIn;

    /**
     * Also primitive, so it is always present in the body, and false whenever the caller passes
     * false.
     */
    @SerializedName("background_enabled")
    private boolean mBackgroundEnabled;

    /**
     * Eighteen String parameters come before the two booleans, and every field is assigned by
     * position. Two swapped String arguments still compile and would send values under the wrong
     * keys, so callers must follow this exact order.
     */
    public DeviceRegistrationRequest(String platform, String alias, String identifier, String timezone,
                                     String locale, String manufacturer, String model, String imei,
                                     String connectionWifi, String connectionMobile, String libraryVersion,
                                     String appInstalled, String appVersionInt, String appVersion,
                                     String deviceId, String networkName, String networkCountryIso,
                                     String osVersion, boolean pushOptIn, boolean backgroundEnabled) {
        mPlatform = platform;
        mAlias = alias;
        mIdentifier = identifier;
        mTimezone = timezone;
        mLocale = locale;
        mManufacturer = manufacturer;
        mModel = model;
        mImei = imei;
        mConnectionWifi = connectionWifi;
        mConnectionMobile = connectionMobile;
        mLibraryVersion = libraryVersion;
        mAppInstalled = appInstalled;
        mAppVersionInt = appVersionInt;
        mAppVersion = appVersion;
        mDeviceId = deviceId;
        mNetworkName = networkName;
        mNetworkCountryIso = networkCountryIso;
        mOsVersion = osVersion;
        mPushOptIn = pushOptIn;
        mBackgroundEnabled = backgroundEnabled;
    }

    /**
     * The getters and setters below are direct field reads and writes with no validation. A setter
     * called after construction and before serialization changes what is sent.
     */
    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String alias) {
        mAlias = alias;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public String getTimezone() {
        return mTimezone;
    }

    public void setTimezone(String timezone) {
        mTimezone = timezone;
    }

    public String getLocale() {
        return mLocale;
    }

    public void setLocale(String locale) {
        mLocale = locale;
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    public void setManufacturer(String manufacturer) {
        mManufacturer = manufacturer;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public String getImei() {
        return mImei;
    }

    public void setImei(String imei) {
        mImei = imei;
    }

    public String getConnectionWifi() {
        return mConnectionWifi;
    }

    public void setConnectionWifi(String connectionWifi) {
        mConnectionWifi = connectionWifi;
    }

    public String getConnectionMobile() {
        return mConnectionMobile;
    }

    public void setConnectionMobile(String connectionMobile) {
        mConnectionMobile = connectionMobile;
    }

    public String getLibraryVersion() {
        return mLibraryVersion;
    }

    public void setLibraryVersion(String libraryVersion) {
        mLibraryVersion = libraryVersion;
    }

    public String getAppInstalled() {
        return mAppInstalled;
    }

    public void setAppInstalled(String appInstalled) {
        mAppInstalled = appInstalled;
    }

    /**
     * Returns the version exactly as it was stored, as text; callers that need a number must parse
     * it themselves.
     */
    public String getAppVersionInt() {
        return mAppVersionInt;
    }

    public void setAppVersionInt(String appVersionInt) {
        mAppVersionInt = appVersionInt;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getNetworkName() {
        return mNetworkName;
    }

    public void setNetworkName(String networkName) {
        mNetworkName = networkName;
    }

    public String getNetworkCountryIso() {
        return mNetworkCountryIso;
    }

    public void setNetworkCountryIso(String networkCountryIso) {
        mNetworkCountryIso = networkCountryIso;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public void setOsVersion(String osVersion) {
        mOsVersion = osVersion;
    }

    /**
     * The two boolean accessors use the "is" prefix; the String accessors above use "get".
     */
    public boolean isPushOptIn() {
        return mPushOptIn;
    }

    public void setPushOptIn(boolean pushOptIn) {
        mPushOptIn = pushOptIn;
    }

    public boolean isBackgroundEnabled() {
        return mBackgroundEnabled;
    }

    public void setBackgroundEnabled(boolean backgroundEnabled) {
        mBackgroundEnabled = backgroundEnabled;
    }

    /**
     * Joins all twenty fields into one comma-separated line of label=value pairs. A null String
     * prints as "null" and the booleans print as "true" or "false", for example
     * ",push_opt_in=true,background_enabled=false" at the end.
     */
    @Override
    public String toString() {
        String platformText = "playform=" + getPlatform();
        String aliasText = ",alias=" + getAlias();
        String identifierText = ",identifier=" + getIdentifier();
        String timezoneText = ",timezone=" + getTimezone();
        String localeText = ",locale=" + getLocale();
        String manufacturerText = ",manufacturer=" + getManufacturer();
        String modelText = ",model=" + getModel();
        String imeiText = ",imei=" + getImei();
        String connectionWifiText = ",connection_wifi=" + getConnectionWifi();
        String connectionMobileText = ",connection_mobile=" + getConnectionMobile();
        String libraryVersionText = ",library_version=" + getLibraryVersion();
        String appInstalledText = ",app_installed=" + getAppInstalled();
        String appVersionIntText = ",app_version_int=" + getAppVersionInt();
        String appVersionText = ",app_version=" + getAppVersion();
        String deviceIdText = ",device_id=" + getDeviceId();
        String networkNameText = ",network_name=" + getNetworkName();
        String networkCountryIsoText = ",network_country_iso=" + getNetworkCountryIso();
        String osVersionText = ",os_version=" + getOsVersion();
        String pushOptInText = ",push_opt_in=" + isPushOptIn();
        String backgroundEnabledText = ",background_enabled=" + isBackgroundEnabled();

        return  platformText +
                aliasText +
                identifierText +
                timezoneText +
                localeText +
                manufacturerText +
                modelText +
                imeiText +
                connectionWifiText +
                connectionMobileText +
                libraryVersionText +
                appInstalledText +
                appVersionIntText +
                appVersionText +
                deviceIdText +
                networkNameText +
                networkCountryIsoText +
                osVersionText +
                pushOptInText +
                backgroundEnabledText;
    }
}
