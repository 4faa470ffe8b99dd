/*
 * Chooses miles or kilometres from a locale's country and formats distances through string
 * resources. The US, the UK, LR and MM get Imperial, and every other country, including an empty
 * one, gets Metric. Input is always in kilometres and is converted only when the unit shows miles.
 */
package com.tallevio;

import android.content.Context;
import android.content.res.Resources;

import com.tallevio.android.R;

import java.text.DecimalFormat;
import java.util.Locale;

public enum DistanceUnit {

    Imperial(
            R.string.unitMiles, true),

    Metric(
            R.string.unitKm, false);

    /**
     * DecimalFormat is not thread-safe, so each thread lazily creates and keeps its own "0.0"
     * instance.
     */
    private static final ThreadLocal<DecimalFormat> formatCache = new ThreadLocal<DecimalFormat>();

    private final int distanceResId;
    private final boolean convertsToMiles;

    private static DecimalFormat getDecimalFormat() {
        if (formatCache.get() == null) {
            formatCache.set(new DecimalFormat("0.0"));
        }

        return formatCache.get();
    }

    public static DistanceUnit getCurrentUnit() {
        return unitForLocale(Locale.getDefault());
    }

    public static DistanceUnit unitForLocale(Locale locale) {
        final String country = locale.getCountry();

        // The country is compared against the US and UK constants' codes and two literal codes, so
        // a locale with only a language falls through to Metric.
        if (!Locale.US.getCountry().equals(country)
                && !Locale.UK.getCountry().equals(country)
                && !"LR".equals(country)
                && !"MM".equals(country)) {
            return Metric;

        } else {
            return Imperial;
        }
    }

    public static double kmToMiles(double kilometers) {
        // For example, 10 km gives 6.21371 miles.
        return kilometers * 0.621371;
    }

    private DistanceUnit(int distanceResId, boolean convertsToMiles) {
        this.distanceResId = distanceResId;
        this.convertsToMiles = convertsToMiles;
    }

    public String getLabel(Resources resources) {
        return resources.getString(distanceResId);
    }

    /**
     * Imperial with 10 km fills distanceFormat with "6.2" and the miles label; Metric with 10 km
     * gives "10.0" and the km label.
     */
    public String formatDistance(Resources resources, double kilometers) {
        double distance = convertsToMiles ? kmToMiles(kilometers) : kilometers;
        return resources.getString(R.string.distanceFormat, getDecimalFormat().format(distance), getLabel(resources));
    }

    public String formatDistanceWithContext(Context ctx, double kilometers) {
        return formatDistance(ctx.getResources(), kilometers);
    }

    public String formatDistanceAway(Resources resources, double kilometers) {
        double distance = convertsToMiles ? kmToMiles(kilometers) : kilometers;
        return resources.getString(R.string.distanceAwayFormat, getDecimalFormat().format(distance), getLabel(resources));
    }

    public String formatDistanceAwayWithContext(Context ctx, double kilometers) {
        return formatDistanceAway(ctx.getResources(), kilometers);
    }

}
