/*
 * Keeps a registry of live device and app properties, keyed by name, that rules read when checked,
 * and evaluates a list of rules as a logical AND. The registry is built in onAttach and set to
 * null in onDetach, so getPropertyByName works only between the two. Each property is an inner
 * class that queries the controller or the device utilities on every getValue call, so values are
 * current when a rule is evaluated, not when the property is registered. Version strings are
 * packed into longs so that LongNumberRule can compare them numerically.
 */
package com.wellevik.rules;

import android.location.Location;
import android.text.TextUtils;

import com.wellevik.AbstractModuleManager;
import com.wellevik.WelleVikController;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.Channel;
import com.wellevik.utils.DeviceUtils;
import com.wellevik.utils.NotificationUtils;
import com.wellevik.utils.PackageUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RulesManager extends AbstractModuleManager {

    private static final Tag TAG = Tag.GENERAL;
    /**
     * getPropertyByName looks properties up by these exact strings, and each constant below keys
     * exactly one registry entry.
     */
    private static final String SUBSCRIBED_CHANNELS_PROPERTY = "subscribed_channels";
    private static final String ALIAS_PROPERTY = "alias";

    private static final String IDENTIFIER_PROPERTY = "identifier";
    private static final String LAST_UPDATED_DATE_PROPERTY = "last_updated_date";
    private static final String CURRENT_LOCATION_PROPERTY = "current_location";
    private static final String APP_VERSION_PROPERTY = "app_version";

    private static final String OS_VERSION_PROPERTY = "os_version";
    private static final String PMA_VERSION_PROPERTY = "pma_version";
    private static final String DEVICE_ID_PROPERTY = "device_id";
    private static final String DEVICE_MODEL_PROPERTY = "device_model";

    private static final String DEVICE_MANUFACTURER_PROPERTY = "device_manufacturer";
    private static final String TIMEZONE_PROPERTY = "timezone";
    private static final String LANGUAGE_PROPERTY = "language";
    private static final String REGISTRATION_DATE_PROPERTY = "registration_date";

    private static final String PUSH_OPT_IN_PROPERTY = "push_opt_in";
    private static final String BACKGROUND_OPT_IN_PROPERTY = "background_opt_in";

    private static final String NETWORK_PROPERTY = "network";
    private static final String LOCATION_OPT_IN_PROPERTY = "location_opt_in";




    /**
     * The raw Property type lets one map hold properties of different value types. The map is
     * created fresh on each attach, and because ConcurrentHashMap rejects null keys, a lookup with
     * a null name throws NullPointerException.
     */
    private Map<String, Property> mPropertyRegistry;

    @Override
    public void onAttach(final WelleVikController pController) {
        super.onAttach(pController);

        mPropertyRegistry = new ConcurrentHashMap<>();

        // Properties call getController() only inside getValue, so building them here does not
        // touch any manager.
        mPropertyRegistry.put(SUBSCRIBED_CHANNELS_PROPERTY, new SubscribedChannelsProperty());
        mPropertyRegistry.put(ALIAS_PROPERTY, new AliasProperty());
        mPropertyRegistry.put(IDENTIFIER_PROPERTY, new IdentifierProperty());
        mPropertyRegistry.put(LAST_UPDATED_DATE_PROPERTY, new LastUpdatedDateProperty());

        mPropertyRegistry.put(CURRENT_LOCATION_PROPERTY, new CurrentLocationProperty());
        mPropertyRegistry.put(OS_VERSION_PROPERTY, new OsVersionProperty());
        mPropertyRegistry.put(APP_VERSION_PROPERTY, new AppVersionProperty());
        mPropertyRegistry.put(PMA_VERSION_PROPERTY, new PmaVersionProperty());

        mPropertyRegistry.put(DEVICE_ID_PROPERTY, new DeviceIdProperty());
        mPropertyRegistry.put(DEVICE_MODEL_PROPERTY, new DeviceModelProperty());
        mPropertyRegistry.put(DEVICE_MANUFACTURER_PROPERTY, new DeviceManufacturerProperty());
        mPropertyRegistry.put(TIMEZONE_PROPERTY, new TimezoneProperty());

        mPropertyRegistry.put(LANGUAGE_PROPERTY, new LanguageProperty());
        mPropertyRegistry.put(REGISTRATION_DATE_PROPERTY, new RegistrationDateProperty());
        mPropertyRegistry.put(PUSH_OPT_IN_PROPERTY, new PushOptInProperty());
        mPropertyRegistry.put(BACKGROUND_OPT_IN_PROPERTY, new BackgroundOptInProperty());
        mPropertyRegistry.put(NETWORK_PROPERTY, new NetworkProperty());
        mPropertyRegistry.put(LOCATION_OPT_IN_PROPERTY, new LocationOptInProperty());
    }

    @Override
    public void onDetach(final WelleVikController pController) {
        // The map is cleared and set to null before super.onDetach, so any lookup after detach
        // throws NullPointerException.
        mPropertyRegistry.clear();
        mPropertyRegistry = null;

        super.onDetach(pController);
    }

    /**
     * Every rule must pass. The first failing rule stops evaluation, so the properties of later
     * rules are not read, and an empty list returns true.
     */
    public boolean isRulesSatisfied(final List<Rule> pRules) {
        for (final Rule rule : pRules) {
            if (!rule.isSatisfied()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null for a name that was never registered.
     */
    public Property getPropertyByName(final String pPropertyName) {
        return mPropertyRegistry.get(pPropertyName);
    }

    /**
     * Packs up to three dot-separated parts into one long, each left-padded to four digits. For
     * example, "2.3.1" gives 000200030001, which is 200030001. A fourth part is dropped, and any
     * part longer than four characters keeps only its first four. Missing parts count as 0, so
     * "2.3" packs as "2.3.0" and "15" as "15.0.0".
     */
    private long stringToNumberVersion(final String pVersion) {
        long result = 0;

        // Null or empty input leaves the result at 0, which numberToStringVersion turns back into
        // an empty string.
        if (!TextUtils.isEmpty(pVersion)) {
            StringBuilder stringBuilder = new StringBuilder();
            // split takes a regex, so the dot is bracketed to match a literal dot. An input such
            // as "2..3" gives an empty middle part, which pads to 0000.
            final String[] parts = pVersion.split("[.]");

            for (int i = 0; i < 3; i++) {
                String version = (i < parts.length) ? parts[i] : "";

                if (version.length() > 4) {
                    version = version.substring(0, 4);
                }

                // "0000".substring(len) supplies 4 - len zeros, so "23" gets "00" in front and
                // becomes "0023".
                stringBuilder.append("0000".substring(version.length())).append(version);
            }

            try {
                // Any non-digit character in a kept part makes parseLong throw, which logs a
                // warning and returns 0. At most twelve digits are parsed, and that always fits in
                // a long.
                result = Long.parseLong(stringBuilder.toString());
            } catch (final NumberFormatException e) {
                Logger.w(TAG, "Could not parse string version [" + pVersion + "].");
            }
        }

        return result;
    }

    /**
     * Reverses the three-part packing, so 200030001 gives "2.3.1". Zero, negative, or any value
     * with no major slot gives an empty string.
     */
    private String numberToStringVersion(long pVersion) {
        if (pVersion <= 0) {
            return "";
        }

        // The major part is everything above the low eight digits, so 200030001 / 100000000 = 2.
        final long major = pVersion / 100000000;

        if (major == 0) {
            return "";
        }

        // Removing the major part leaves 30001. Dividing by 10000 gives minor 3, and the remainder
        // mod 10000 gives patch 1.
        pVersion %= 100000000;

        final long minor = pVersion / 10000;

        pVersion %= 10000;

        // The parts are printed as numbers, so their leading zeros disappear and 0002.0003.0001
        // reads back as 2.3.1.
        return "" + major + "." + minor + "." + pVersion;
    }

    /**
     * Reads the channel manager's subscribed list on each call. ChannelListRule matches against
     * the names of these channels.
     */
    private class SubscribedChannelsProperty implements Property<List<Channel>> {

        @Override
        public List<Channel> getValue() {
            return getController().getChannelManager().getSubscribedChannels();
        }
    }

    /**
     * The device manager's alias, read at evaluation time, for membership checks by
     * StringListRule.
     */
    private class AliasProperty implements Property<String> {

        @Override
        public String getValue() {
            return getController().getDeviceManager().getAlias();
        }
    }

    private class IdentifierProperty implements Property<String> {

        @Override
        public String getValue() {
            return getController().getDeviceManager().getIdentifier();
        }
    }

    /**
     * The device manager's last-updated date, for use as the subject of a DateRangeRule.
     */
    private class LastUpdatedDateProperty implements Property<Date> {

        @Override
        public Date getValue() {
            return getController().getDeviceManager().getLastUpdatedDate();
        }
    }

    /**
     * The latest location known to the location manager. LocationRule calls distanceTo on this
     * result directly.
     */
    private class CurrentLocationProperty implements Property<Location> {

        @Override
        public Location getValue() {
            return getController().getLocationManager().getLatestLocation();
        }
    }


    /**
     * The release string is packed through stringToNumberVersion, so "13" becomes 001300000000,
     * which is 1300000000.
     */
    private class OsVersionProperty implements Property<Long> {

        @Override
        public Long getValue() {
            String version = DeviceUtils.getAndroidVersionRelease();
            return stringToNumberVersion(version);
        }

    }

    /**
     * The app's version name is packed the same way, so "1.10.2" becomes 100100002, which sorts
     * above "1.9.0" at 100090000.
     */
    private class AppVersionProperty implements Property<Long> {

        @Override
        public Long getValue() {
            final String version = PackageUtils.getAppVersion(getController().getApplicationContext());
            return stringToNumberVersion(version);
        }
    }

    /**
     * The controller's own version string, packed like the other versions.
     */
    private class PmaVersionProperty implements Property<Long> {

        @Override
        public Long getValue() {
            String version = getController().getVersion();
            return stringToNumberVersion(version);
        }
    }

    /**
     * Exposes the device manager's device key under the device_id name.
     */
    private class DeviceIdProperty implements Property<String> {

        @Override
        public String getValue() {
            return getController().getDeviceManager().getDeviceKey();
        }
    }

    /**
     * Model, manufacturer, time zone and locale come straight from static DeviceUtils getters,
     * with no caching in this class.
     */
    private class DeviceModelProperty implements Property<String> {

        @Override
        public String getValue() {
            return DeviceUtils.getModel();
        }
    }

    private class DeviceManufacturerProperty implements Property<String> {

        @Override
        public String getValue() {
            return DeviceUtils.getManufacturer();
        }
    }

    private class TimezoneProperty implements Property<String> {

        @Override
        public String getValue() {
            return DeviceUtils.getTimeZone();
        }
    }

    private class LanguageProperty implements Property<String> {

        @Override
        public String getValue() {
            return DeviceUtils.getLocale();
        }
    }

    /**
     * Returns the current time on every call, so a DateRangeRule on this property checks whether
     * now falls inside the range.
     */
    private class RegistrationDateProperty implements Property<Date> {

        @Override
        public Date getValue() {
            return new Date();
        }
    }

    /**
     * Whether notifications are enabled for the application context, checked on each call.
     */
    private class PushOptInProperty implements Property<Boolean> {

        @Override
        public Boolean getValue() {
            return NotificationUtils.isNotificationsEnabled(getController().getApplicationContext());
        }
    }

    /**
     * Always true, so a BooleanRule on this property passes exactly when its expected value is
     * true.
     */
    private class BackgroundOptInProperty implements Property<Boolean> {

        @Override
        public Boolean getValue() {
            return true;
        }
    }

    /**
     * The network operator name from DeviceUtils, typically tested with StringListRule membership.
     */
    private class NetworkProperty implements Property<String> {

        @Override
        public String getValue() {
            return DeviceUtils.getNetworkOperatorName(getController().getApplicationContext());
        }
    }

    /**
     * Whether the location manager is tracking, read at each evaluation.
     */
    private class LocationOptInProperty implements Property<Boolean> {

        @Override
        public Boolean getValue() {
            return getController().getLocationManager().isLocationTrackingEnabled();
        }
    }

}
