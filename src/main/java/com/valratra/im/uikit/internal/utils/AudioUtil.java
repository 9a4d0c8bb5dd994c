/*
 * Converts a voice-message waveform in both directions between the comma-joined sample string the
 * recorder produces and the JSON array kept in the message extra. Parsing follows the default
 * locale's number format. The way back uses String.valueOf, which always writes "." as the decimal
 * mark.
 */
package com.valratra.im.uikit.internal.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * The waveform of an HQ voice message, kept in its extra as a JSON array of fractions (0..1).
 */
public class AudioUtil {

    private AudioUtil() {
    }

    /**
     * The recorder joins samples formatted in the default locale with ",". Where that locale also
     * writes "," as the decimal mark, each sample is two pieces ("0,42"), so pieces are paired
     * back up before parsing. The JSON always uses "." (e.g. "[0.42,0.13]").
     */
    public static String convertVoicePowers2JsonStr(String samples) {
        JSONArray array = new JSONArray();
        // An empty input would split into one empty piece that cannot be parsed, so "[]" is
        // returned without parsing.
        if (samples.isEmpty()) {
            return array.toString();
        }
        String[] pieces = samples.split(",");
        // Checked once per call against the default locale, which must match the locale the
        // recorder formatted with. For example, with a comma decimal mark "0,42,0,13" splits into
        // four pieces, which are paired into "0,42" and "0,13".
        boolean commaDecimal = DecimalFormatSymbols.getInstance().getDecimalSeparator() == ',';
        // Uses the same default locale, so there "0,42" parses as 0.42.
        NumberFormat format = NumberFormat.getInstance();
        try {
            for (int i = 0; i < pieces.length; i++) {
                String sample = pieces[i];
                // The bounds check leaves a trailing unpaired piece to be parsed on its own.
                if (commaDecimal && i + 1 < pieces.length) {
                    sample += "," + pieces[++i];
                }
                array.put(format.parse(sample.trim()).doubleValue());
            }
        } catch (ParseException | JSONException e) {
            // keeps the samples parsed so far
        }
        return array.toString();
    }

    /** The samples of the extra as "0.42,0.13"; "" when the extra holds no waveform. */
    public static String parseVoicePowersFromExtra(String extra) {
        List<String> powers = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(extra);
            for (int i = 0; i < array.length(); i++) {
                // A double always comes out with "." here, e.g. 0.42 gives "0.42". A non-numeric
                // element throws JSONException, and the elements read before it are kept.
                powers.add(String.valueOf(array.getDouble(i)));
            }
        } catch (JSONException e) {
            // not a waveform
        }
        return TextUtils.join(",", powers);
    }
}
