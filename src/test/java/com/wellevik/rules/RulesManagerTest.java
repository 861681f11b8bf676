/*
 * Checks the rule engine, both on live properties from RulesManager and with each rule type on its
 * own using lambda properties. A rule list holds only while every rule in it holds. Properties are
 * read when checked, so changing the alias or the OS release flips the result without rebuilding
 * the rules. The location rule measures against the latest tracked fix. The operator test records
 * its results as strings of T and F, in the order of the names array.
 */
package com.wellevik.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.util.Pair;

import com.wellevik.SdkTestCase;
import com.wellevik.WelleVik;
import com.wellevik.location.LocationManagerTest;
import com.wellevik.models.Channel;
import com.wellevik.models.GeoCircle;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RulesManagerTest extends SdkTestCase {

    private RulesManager mRules;

    @Before
    public void attachRules() {
        initialize();
        mRules = WelleVik.getRulesManager();
    }

    @Test
    public void rulesHoldOnlyWhileEveryLivePropertyDoes() {
        // A release of 14.0.2 meets the os_version bound exactly; 14.0.1, set below, falls under
        // it.
        ShadowBuild.setVersionRelease("14.0.2");
        WelleVik.setAlias("bob");
        // The explicit type witness is needed because the list mixes rule subclasses.
        List<Rule> rules = Arrays.<Rule>asList(
                new LongNumberRule(mRules.getPropertyByName("os_version"), Operator.GREATER_OR_EQUAL, 1400000002L),
                new LongNumberRule(mRules.getPropertyByName("pma_version"), Operator.LESSER, 300000000L),
                new StringListRule(mRules.getPropertyByName("alias"), Operator.IN, Arrays.asList("ann", "bob")));
        assertTrue(mRules.isRulesSatisfied(rules));

        WelleVik.setAlias("carl");
        // carl is not in the alias list, so the whole list fails even though the version rules
        // still hold.
        assertFalse(mRules.isRulesSatisfied(rules));
        WelleVik.setAlias("ann");
        ShadowBuild.setVersionRelease("14.0.1");
        // Alias ann is back in the list, so only the lower release can make this fail.
        assertFalse(mRules.isRulesSatisfied(rules));
        // A one-part release such as "15" still ranks above "14.0.2".
        ShadowBuild.setVersionRelease("15");
        assertTrue(mRules.isRulesSatisfied(rules));

        // Uninitializing detaches it with the other managers.
        WelleVik.uninitialize();
        assertThrows(NullPointerException.class, () -> mRules.getPropertyByName("alias"));
    }

    @Test
    public void locationRuleHoldsInsideCircleAroundLatestLocation() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WelleVik.getLocationManager().enableLocationTracking();
        LocationManagerTest.report(context, 37.98, 23.73);

        // The fix is at 37.98, 23.73. The second circle's centre lies about 445 metres north of
        // it, inside 1000 but outside 400. The first circle is far off, so IN needs just one
        // containing circle.
        Rule near = new LocationRule(mRules.getPropertyByName("current_location"), Operator.IN,
                Arrays.asList(new GeoCircle(40.64f, 22.94f, 1000), new GeoCircle(37.984f, 23.73f, 1000)));
        Rule tooSmall = new LocationRule(mRules.getPropertyByName("current_location"), Operator.IN,
                Collections.singletonList(new GeoCircle(37.984f, 23.73f, 400)));
        // Enabling tracking above is what makes the opt-in property true.
        Rule optIn = new BooleanRule(mRules.getPropertyByName("location_opt_in"), Operator.EQUAL, true);
        assertTrue(mRules.isRulesSatisfied(Arrays.asList(near, optIn)));
        assertFalse(mRules.isRulesSatisfied(Collections.singletonList(tooSmall)));
    }

    @Test
    public void eachRuleTypeHonoursOnlyItsOperators() {
        String[] names = {"eq", "n_eq", "g", "l", "ge", "le", "in"};
        String sixVsFive = "", fiveVsFive = "";
        for (String name : names) {
            // For 6 against 5 the names give eq F, n_eq T, g T, l F, ge T, le F, in F. For 5
            // against 5 they give T, F, F, F, T, T, F. So in never holds for numbers.
            sixVsFive += new LongNumberRule(() -> 6L, Operator.getByName(name), 5L).isSatisfied() ? "T" : "F";
            fiveVsFive += new LongNumberRule(() -> 5L, Operator.getByName(name), 5L).isSatisfied() ? "T" : "F";
        }
        assertEquals("FTTFTFF", sixVsFive);
        assertEquals("TFFFTTF", fiveVsFive);
        // Names are matched as written. EQUAL is not one of them, and building a rule from it ends
        // in NullPointerException.
        assertThrows(NullPointerException.class, () -> new LongNumberRule(() -> 5L, Operator.getByName("EQUAL"), 5L));

        // Only IN is evaluated by the list and location rules.
        List<Channel> channels = Collections.singletonList(() -> "news");
        assertTrue(new ChannelListRule(() -> channels, Operator.IN, Arrays.asList("sports", "news")).isSatisfied());
        assertFalse(new ChannelListRule(() -> channels, Operator.EQUAL, Arrays.asList("news")).isSatisfied());
        // The string list rule ignores EQUAL even when the value equals the sole entry.
        assertFalse(new StringListRule(() -> "bob", Operator.EQUAL, Arrays.asList("bob")).isSatisfied());
        assertFalse(new LocationRule(() -> null, Operator.EQUAL,
                Collections.singletonList(new GeoCircle(0, 0, 1000))).isSatisfied());

        // Date bounds are exclusive; a null bound leaves its side open.
        Date now = new Date(1000);
        assertTrue(new DateRangeRule(() -> now, Operator.IN, new Pair<>(new Date(999), new Date(1001))).isSatisfied());
        assertFalse(new DateRangeRule(() -> now, Operator.IN, new Pair<>(now, new Date(1001))).isSatisfied());
        assertTrue(new DateRangeRule(() -> now, Operator.IN, new Pair<>((Date) null, new Date(1001))).isSatisfied());
        // With both bounds null the rule does not hold.
        assertFalse(new DateRangeRule(() -> now, Operator.IN, new Pair<Date, Date>(null, null)).isSatisfied());
    }
}
