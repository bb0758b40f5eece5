/*
 * Static helpers for the app: switching its locale, mapping a version string to one of five layout
 * version labels, checking text fields, turning one profile into JSON and back with Gson's
 * streaming JsonWriter and JsonReader, and sorting received text lines into type codes from
 * Constants. The range checks call Integer.parseInt on any text other than
 * Constants.NOT_AVAILABLE, while isCoordsOffsetCorrect and isDepthCorrect look only at which
 * characters appear. getJSONFromProfile and getProfileFromJSON use the same keys, so the text one
 * writes is the shape the other reads. getReceivedStringType runs the private prefix and suffix
 * tests in a fixed order, and the class keeps no fields between calls.
 */
package com.solrerex.siriuscompassmanager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Locale;

/**
 * Holds only static methods and no fields, so nothing is shared between calls and they need no
 * set-up or order; only SetLanguage changes anything beyond its return value, namely the default
 * Locale and the context's resources.
 */
public class helperProc
{
    /**
     * Sets the language both for the JVM default Locale and for the Resources of the given
     * context, then pushes the changed configuration with updateConfiguration so strings loaded
     * afterwards from those Resources come from the matching locale.
     */
    public static void SetLanguage(Context context, String lang)
    {
        // lang becomes only the language part of the Locale; no country or variant is set.
        Locale locale = new Locale(lang);
        // Setting the default as well keeps code that formats with Locale.getDefault() in step
        // with the resources.
        Locale.setDefault(locale);

        Resources res = context.getResources();

        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        // Layout direction follows the locale, so a right-to-left language flips the layout along
        // with the strings.
        config.setLayoutDirection(locale);

        res.updateConfiguration(config, context.getResources().getDisplayMetrics());
    }


    /**
     * Maps a version number in text to one of "5.2", "7.4", "7.9", "8.2" or "8.3", starting from
     * "5.2" and keeping it when the text has no dot or comma, has a non-digit part, or names a
     * version below 5.3. Major and minor are compared as whole integers, so "7.5" and "7.05" both
     * give minor 5.
     */
    public static String getLayoutVersion(String value)
    {
        String version = "5.2";
        // A decimal comma is treated like a dot, so "7,6" splits the same way as "7.6".
        value = value.replace(',','.');
        int dotindex = value.indexOf('.');
        // Text with no separator, such as "8", keeps the default "5.2".
        if (dotindex==-1) return version;
        // prepare major and minor parts
        String major = value.substring(0, dotindex);
        // A trailing dot leaves no minor part, so "8." is read as 8.0 and gives "8.2".
        String minor = "0";
        if ((dotindex+1)<value.length())
            minor = value.substring(dotindex+1);
        // parse to int values
        if (TextUtils.isDigitsOnly(major)&&TextUtils.isDigitsOnly(minor))
        {
            // Reached only when both parts hold digits alone; text such as "6.x" skips this block
            // and keeps "5.2".
            int major_int = Integer.parseInt(major);
            int minor_int = Integer.parseInt(minor);
            // select corresponding version
            switch (major_int)
            {
                // 5.0 to 5.2 keep "5.2"; 5.3 and above give "7.4".
                case 5:
                {
                    if (minor_int>=3)
                        version = "7.4";
                    else
                    {
                        // leave version as 5.2
                    }
                    break;
                }
                // Every 6.x gives "7.4", whatever the minor part.
                case 6:
                {
                    version = "7.4";
                    break;
                }
                // Minor 0 to 4 gives "7.4", 5 to 9 gives "7.9", 10 and above gives "8.2"; for
                // example "7.12" gives "8.2" because 12 is compared as twelve, not as a fraction.
                case 7:
                {
                    if (minor_int>=5)
                    {
                        if (minor_int<=9)
                        {
                            version = "7.9";
                        }
                        else
                        {
                            version = "8.2";
                        }
                    }
                    else
                    {
                        version = "7.4";
                    }
                    break;
                }
                // 8.0 to 8.2 give "8.2", 8.3 and above give "8.3".
                case 8:
                {
                    if (minor_int>=3)
                    {
                        version = "8.3";
                    }
                    else
                    {
                        version = "8.2";
                    }
                    break;
                }
                // Majors above 8, for example "10.1", give "8.3"; majors 0 to 4 land here too and
                // keep "5.2".
                default:
                {
                    if (major_int>8)
                    {
                        version = "8.3";
                    }
                    break;
                }
            }
        }
        return version;
    }

    /**
     * Passes when every character is a digit or '-', wherever it stands: "-12", "12-" and "-" all
     * pass, while "1.5" or "+3" fail. An empty string passes because the loop never runs. The loop
     * keeps going after a failure, but the flag is never set back to true.
     */
    public static boolean isCoordsOffsetCorrect(String text)
    {
        boolean isNumeric = true;
        String digits = "0123456789-";
        for (int i = 0; i < text.length(); i++)
        {
            char currentChar = text.charAt(i);
            int index = digits.indexOf(currentChar);
            if (index==-1) isNumeric = false;
        }
        return isNumeric;
    }

    /**
     * Constants.NOT_AVAILABLE gives false without parsing; other text must parse as an int and lie
     * in 0 to 1000 inclusive, so "1000" passes and "1001" fails. Text Integer.parseInt can't read,
     * such as "12a", throws NumberFormatException out of this method instead of returning false.
     */
    public static boolean isCoordinateValueCorrect(String textvalue)
    {
        if (!textvalue.equals(Constants.NOT_AVAILABLE))
        {
            int intvalue = Integer.parseInt(textvalue);
            return (intvalue>=0&&intvalue<=1000);
        }
        else return false;
    }

    /**
     * Same shape as isCoordinateValueCorrect with the range 0 to 359 inclusive, so "359" passes
     * and "360" fails.
     */
    public static boolean isTurnValueCorrect(String textvalue)
    {
        if (!textvalue.equals(Constants.NOT_AVAILABLE))
        {
            int intvalue = Integer.parseInt(textvalue);
            return (intvalue>=0&&intvalue<=359);
        }
        else return false;
    }

    /**
     * Same character-only check as isCoordsOffsetCorrect: "--" and an empty string pass, but a
     * lone "-" does not, since it is no number.
     */
    public static boolean isDepthCorrect(String text)
    {
        // The loop can only clear the flag, so starting it false for the exact text "-" is what
        // makes that one input fail; "-5" starts true and passes.
        boolean isNumeric = !text.equals("-");
        String digits = "0123456789-";
        for (int i = 0; i < text.length(); i++)
        {
            char currentChar = text.charAt(i);
            int index = digits.indexOf(currentChar);
            if (index==-1) isNumeric = false;
        }
        return isNumeric;
    }

    /**
     * Unlike the coordinate range, this one allows negatives: -1000 to 1000 inclusive, so "-1000"
     * passes and "-1001" fails.
     */
    public static boolean isDepthValueCorrect(String textvalue)
    {
        if (!textvalue.equals(Constants.NOT_AVAILABLE))
        {
            int intvalue = Integer.parseInt(textvalue);
            return (intvalue>=-1000&&intvalue<=1000);
        }
        else return false;
    }

    /**
     * Accepts 3 to 100 inclusive; "2" and "101" fail, and so does Constants.NOT_AVAILABLE.
     */
    public static boolean isMagneticValueCorrect(String textvalue)
    {
        if (!textvalue.equals(Constants.NOT_AVAILABLE))
        {
            int intvalue = Integer.parseInt(textvalue);
            return (intvalue>=3&&intvalue<=100);
        }
        else return false;
    }

    /**
     * Writes the profile as a JSON array holding one object with name, guid, clps and four nested
     * objects pc, rc, dc and mc, the same keys getProfileFromJSON reads. A null profile or an
     * IOException from the writer gives null.
     */
    public static String getJSONFromProfile(SCInfo sci)
    {
        if (sci!=null)
        {
            try
            {
                StringWriter sw = new StringWriter();
                JsonWriter writer = new JsonWriter(sw);
                // write
                writer.setIndent("  ");
                // The outer array is needed because getProfileFromJSON starts by calling
                // beginArray.
                writer.beginArray();
                    writer.beginObject();
                        writer.name("name").value(sci.getProfileName());
                        writer.name("guid").value(sci.getProfileGUID());
                        writer.name("clps").value(sci.isCollapsed());
                        writer.name("pc");
                        writer.beginObject();
                            writer.name("pcen").value(sci.isPositionCorrectionEnabled());
                            // Values are written with whatever JSON type the getter returns; the
                            // reader takes pcx, pcy, rcv, dcv and mcv with nextString, which in
                            // Gson also accepts a JSON number and returns its text.
                            writer.name("pcx").value(sci.getPositionCorrectionX());
                            writer.name("pcy").value(sci.getPositionCorrectionY());
                        writer.endObject();
                        writer.name("rc");
                        writer.beginObject();
                            writer.name("rcen").value(sci.isRotationCorrectionEnabled());
                            writer.name("rcv").value(sci.getRotationCorrectionValue());
                        writer.endObject();
                        writer.name("dc");
                        writer.beginObject();
                            // One flag stores both depth switches: it is true only when both are
                            // on, and the reader copies it back into both. A profile with depth
                            // correction on but depth off is saved as false, and both come back
                            // off.
                            writer.name("dcen").value(sci.isDepthCorrectionEnabled()&&sci.isDepthEnabled());
                            writer.name("dcv").value(sci.getDepthCorrectionValue());
                        writer.endObject();
                        writer.name("mc");
                        writer.beginObject();
                            writer.name("mcen").value(sci.isMagneticCorrectionEnabled());
                            writer.name("mcv").value(sci.getMagneticCorrectionValue());
                        writer.endObject();
                    writer.endObject();
                writer.endArray();
                // return string
                writer.close();
                return sw.toString();
            }
            catch (IOException e)
            {
                return null;
            }
        }
        else return null;
    }

    /**
     * Always returns a profile, never null. A null string gives a fresh SCInfo. On IOException,
     * including malformed JSON, the fields read before the failure stay set. Keys are matched
     * ignoring case, and unknown keys are skipped with their values. If the array holds several
     * objects, each writes into the same profile, so later values win.
     */
    public static SCInfo getProfileFromJSON(String json_string)
    {
        SCInfo sci = new SCInfo();
        if (json_string!=null)
        {
            try
            {
                StringReader sr = new StringReader(json_string);
                JsonReader reader = new JsonReader(sr);
                // read
                reader.beginArray();
                while (reader.hasNext())
                {
                    reader.beginObject();
                    while (reader.hasNext())
                    {
                        // Names arrive in text order; a key repeated inside one object is applied
                        // twice and the later value stays.
                        String keyword = reader.nextName();
                        if (keyword.equalsIgnoreCase("name"))
                            sci.setProfileName(reader.nextString());
                        else if (keyword.equalsIgnoreCase("guid"))
                            sci.setProfileGUID(reader.nextString());
                        else if (keyword.equalsIgnoreCase("clps"))
                            sci.setCollapsed(reader.nextBoolean());
                        else if (keyword.equalsIgnoreCase("pc"))
                        {
                            // Each nested object is read to its end in its own loop, and endObject
                            // consumes the closing brace so the outer loop resumes at the
                            // profile's next key.
                            reader.beginObject();
                            while (reader.hasNext())
                            {
                                String keyword2 = reader.nextName();
                                if (keyword2.equalsIgnoreCase("pcen"))
                                    sci.setPositionCorrectionEnabled(reader.nextBoolean());
                                else if (keyword2.equalsIgnoreCase("pcx"))
                                    sci.setPositionCorrectionX(reader.nextString());
                                else if (keyword2.equalsIgnoreCase("pcy"))
                                    sci.setPositionCorrectionY(reader.nextString());
                                else
                                    reader.skipValue();
                            }
                            reader.endObject();
                        }
                        else if (keyword.equalsIgnoreCase("rc"))
                        {
                            reader.beginObject();
                            while (reader.hasNext())
                            {
                                String keyword2 = reader.nextName();
                                if (keyword2.equalsIgnoreCase("rcen"))
                                    sci.setRotationCorrectionEnabled(reader.nextBoolean());
                                else if (keyword2.equalsIgnoreCase("rcv"))
                                    sci.setRotationCorrectionValue(reader.nextString());
                                else
                                    reader.skipValue();
                            }
                            reader.endObject();
                        }
                        else if (keyword.equalsIgnoreCase("dc"))
                        {
                            reader.beginObject();
                            while (reader.hasNext())
                            {
                                String keyword2 = reader.nextName();
                                if (keyword2.equalsIgnoreCase("dcen"))
                                {
                                    // dcen is read once into a local because nextBoolean consumes
                                    // the token; both setters then get the same value, matching
                                    // how getJSONFromProfile folds the two flags into one.
                                    boolean dcen = reader.nextBoolean();
                                    sci.setDepthCorrectionEnabled(dcen);
                                    sci.setDepthEnabled(dcen);
                                }
                                else if (keyword2.equalsIgnoreCase("dcv"))
                                    sci.setDepthCorrectionValue(reader.nextString());
                                else
                                    reader.skipValue();
                            }
                            reader.endObject();
                        }
                        else if (keyword.equalsIgnoreCase("mc"))
                        {
                            reader.beginObject();
                            while (reader.hasNext())
                            {
                                String keyword2 = reader.nextName();
                                if (keyword2.equalsIgnoreCase("mcen"))
                                    sci.setMagneticCorrectionEnabled(reader.nextBoolean());
                                else if (keyword2.equalsIgnoreCase("mcv"))
                                    sci.setMagneticCorrectionValue(reader.nextString());
                                else
                                    reader.skipValue();
                            }
                            reader.endObject();
                        }
                        else
                            reader.skipValue();
                    }
                    // Closing the profile object lets hasNext on the array see the next element or
                    // the end.
                    reader.endObject();
                }
                // Consumes the closing bracket; nothing after it is read.
                reader.endArray();
            }
            catch (IOException e)
            {
                return sci;
            }
        }
        return sci;
    }

    /**
     * Returns a Constants type code for one received text line by trying each test below until one
     * matches. Every test compares ignoring case, so "MODEL: X" and "model: x" get the same type.
     */
    public static int getReceivedStringType(String receivedString)
    {
        int result = -1;

        // The tests run in this order and the first match wins. A line ending in " seconds." that
        // also starts with a known prefix, such as "calibrate finish:", gets that prefix's type,
        // not RECEIVED_STRING_TYPE_SECONDS_VALUE. The type numbers do not follow the test order.
        // -1 means nothing matched, including for an empty string.
        if (isReceivedStringModel(receivedString)) result = Constants.RECEIVED_STRING_TYPE_MODEL;
        else if (isReceivedStringVersion(receivedString)) result = Constants.RECEIVED_STRING_TYPE_VERSION;
        else if (isReceivedStringSerialNumber(receivedString)) result = Constants.RECEIVED_STRING_TYPE_SERIAL_NUMBER;
        else if (isReceivedStringSoftwareVersion(receivedString)) result = Constants.RECEIVED_STRING_TYPE_SOFTWARE_VERSION;
        else if (isReceivedStringDeviceAddress(receivedString)) result = Constants.RECEIVED_STRING_TYPE_DEVICE_ADDRESS;
        else if (isReceivedStringURL(receivedString)) result = Constants.RECEIVED_STRING_TYPE_URL;

        else if (isReceivedStringPositionCorrection(receivedString)) result = Constants.RECEIVED_STRING_TYPE_POSITION_CORRECTION;
        else if (isReceivedStringXvalue(receivedString)) result = Constants.RECEIVED_STRING_TYPE_X_VALUE;
        else if (isReceivedStringYvalue(receivedString)) result = Constants.RECEIVED_STRING_TYPE_Y_VALUE;

        else if (isReceivedStringRotationCorrection(receivedString)) result = Constants.RECEIVED_STRING_TYPE_ROTATION_CORRECTION;
        else if (isReceivedStringValue(receivedString)) result = Constants.RECEIVED_STRING_TYPE_VALUE;

        else if (isReceivedStringDepthCorrection(receivedString)) result = Constants.RECEIVED_STRING_TYPE_DEPTH_CORRECTION;
        else if (isReceivedStringDepth(receivedString)) result = Constants.RECEIVED_STRING_TYPE_DEPTH;

        else if (isReceivedStringMagneticCorrection(receivedString)) result = Constants.RECEIVED_STRING_TYPE_MAGNETIC_CORRECTION;
        else if (isReceivedStringVariant(receivedString)) result = Constants.RECEIVED_STRING_TYPE_VARIANT;

        else if (isNewPositionCorrectionX(receivedString)) result = Constants.RECEIVED_STRING_TYPE_NEW_POSITION_CORRECTION_X;
        else if (isNewPositionCorrectionY(receivedString)) result = Constants.RECEIVED_STRING_TYPE_NEW_POSITION_CORRECTION_Y;

        else if (isNewTurnCorrection(receivedString)) result = Constants.RECEIVED_STRING_TYPE_NEW_TURN_CORRECTION_VALUE;
        else if (isNewDepthCorrection(receivedString)) result = Constants.RECEIVED_STRING_TYPE_NEW_DEPTH_CORRECTION_VALUE;
        else if (isNewStringMagneticValue(receivedString)) result = Constants.RECEIVED_STRING_TYPE_NEW_MAGNETIC_VALUE;

        else if (isCalibrationStart(receivedString)) result = Constants.RECEIVED_STRING_TYPE_CALIBRATION_START;
        else if (isCalibrationFinish(receivedString)) result = Constants.RECEIVED_STRING_TYPE_CALIBRATION_FINISH;

        else if (isSecondsValue(receivedString)) result = Constants.RECEIVED_STRING_TYPE_SECONDS_VALUE;

        else if (isSetDefaultValues(receivedString)) result = Constants.RECEIVED_STRING_TYPE_RESET_TO_DEFAULT;

        return result;
    }

    /**
     * Each prefix test checks the length first because substring(0, n) throws
     * StringIndexOutOfBoundsException on a shorter string; n is the exact length of the literal,
     * here 7 for "model: ", so a line that is just "model: " still matches.
     */
    private static boolean isReceivedStringModel(String receivedString)
    {
        if (receivedString.length()>=7)
            return (receivedString.substring(0,7).equalsIgnoreCase("model: "));
        else return false;
    }

    /**
     * 9 is the length of "version: "; a line starting "software version: " does not match here,
     * since its first nine characters differ.
     */
    private static boolean isReceivedStringVersion(String receivedString)
    {
        if (receivedString.length()>=9)
            return (receivedString.substring(0,9).equalsIgnoreCase("version: "));
        else return false;
    }

    private static boolean isReceivedStringSerialNumber(String receivedString)
    {
        if (receivedString.length()>=15)
            return (receivedString.substring(0,15).equalsIgnoreCase("serial number: "));
        else return false;
    }

    private static boolean isReceivedStringSoftwareVersion(String receivedString)
    {
        if (receivedString.length()>=18)
            return (receivedString.substring(0,18).equalsIgnoreCase("software version: "));
        else return false;
    }

    private static boolean isReceivedStringDeviceAddress(String receivedString)
    {
        if (receivedString.length()>=16)
            return (receivedString.substring(0,16).equalsIgnoreCase("device address: "));
        else return false;
    }

    private static boolean isReceivedStringURL(String receivedString)
    {
        if (receivedString.length()>=5)
            return (receivedString.substring(0,5).equalsIgnoreCase("url: "));
        else return false;
    }

    private static boolean isReceivedStringPositionCorrection(String receivedString)
    {
        // 21 counts "position correction: " including its trailing space.
        if (receivedString.length()>=21)
            return (receivedString.substring(0,21).equalsIgnoreCase("position correction: "));
        else return false;
    }

    /**
     * The spaces around '=' are part of the prefix, so "x=5" does not match but "X = 5" does.
     */
    private static boolean isReceivedStringXvalue(String receivedString)
    {
        if (receivedString.length()>=4)
            return (receivedString.substring(0,4).equalsIgnoreCase("x = "));
        else return false;
    }

    private static boolean isReceivedStringYvalue(String receivedString)
    {
        if (receivedString.length()>=4)
            return (receivedString.substring(0,4).equalsIgnoreCase("y = "));
        else return false;
    }

    private static boolean isReceivedStringRotationCorrection(String receivedString)
    {
        // 20 is the length of "heading correction: ".
        if (receivedString.length()>=20)
            return (receivedString.substring(0,20).equalsIgnoreCase("heading correction: "));
        else return false;
    }

    private static boolean isReceivedStringValue(String receivedString)
    {
        if (receivedString.length()>=8)
            return (receivedString.substring(0,8).equalsIgnoreCase("value = "));
        else return false;
    }

    private static boolean isReceivedStringDepthCorrection(String receivedString)
    {
        // 24 is the length of "water depth correction: "; such a line also fails the "water depth:
        // " test, since the two differ right after "water depth".
        if (receivedString.length()>=24)
            return (receivedString.substring(0,24).equalsIgnoreCase("water depth correction: "));
        else return false;
    }

    private static boolean isReceivedStringDepth(String receivedString)
    {
        if (receivedString.length()>=13)
            return (receivedString.substring(0,13).equalsIgnoreCase("water depth: "));
        else return false;
    }

    /**
     * 18 is the length of "speed correction: ", the text that maps to
     * RECEIVED_STRING_TYPE_MAGNETIC_CORRECTION.
     */
    private static boolean isReceivedStringMagneticCorrection(String receivedString)
    {
        if (receivedString.length()>=18)
            return (receivedString.substring(0,18).equalsIgnoreCase("speed correction: "));
        else return false;
    }

    private static boolean isReceivedStringVariant(String receivedString)
    {
        if (receivedString.length()>=10)
            return (receivedString.substring(0,10).equalsIgnoreCase("variant = "));
        else return false;
    }

    private static boolean isNewPositionCorrectionX(String receivedString)
    {
        // 32 counts "new position correction x (cm): "; the x and y tests differ only in that one
        // letter.
        if (receivedString.length()>=32)
            return (receivedString.substring(0,32).equalsIgnoreCase("new position correction x (cm): "));
        else return false;
    }

    private static boolean isNewPositionCorrectionY(String receivedString)
    {
        if (receivedString.length()>=32)
            return (receivedString.substring(0,32).equalsIgnoreCase("new position correction y (cm): "));
        else return false;
    }

    private static boolean isNewTurnCorrection(String receivedString)
    {
        // 30 is the length of "new heading correction value: ".
        if (receivedString.length()>=30)
            return (receivedString.substring(0,30).equalsIgnoreCase("new heading correction value: "));
        else return false;
    }

    private static boolean isNewDepthCorrection(String receivedString)
    {
        // 34 is the length of "new water depth correction value: ".
        if (receivedString.length()>=34)
            return (receivedString.substring(0,34).equalsIgnoreCase("new water depth correction value: "));
        else return false;
    }

    private static boolean isNewStringMagneticValue(String receivedString)
    {
        if (receivedString.length()>=17)
            return (receivedString.substring(0,17).equalsIgnoreCase("new speed value: "));
        else return false;
    }

    private static boolean isCalibrationStart(String receivedString)
    {
        // The prefix ends at the '!' with no space or colon after it, so any text may follow
        // "calibrate start!".
        if (receivedString.length()>=16)
            return (receivedString.substring(0,16).equalsIgnoreCase("calibrate start!"));
        else return false;
    }

    private static boolean isCalibrationFinish(String receivedString)
    {
        // 17 is the length of "calibrate finish:", colon included, with nothing required after it.
        if (receivedString.length()>=17)
            return (receivedString.substring(0,17).equalsIgnoreCase("calibrate finish:"));
        else return false;
    }

    /**
     * The only test on the end of the line: it takes the last 9 characters, the length of "
     * seconds.", so "wait 30 seconds." matches but "30 seconds" without the period, or "seconds."
     * with no leading space, does not.
     */
    private static boolean isSecondsValue(String receivedString)
    {
        if (receivedString.length()>=9)
        {
            String result = receivedString.substring(receivedString.length()-9);
            return (result.equalsIgnoreCase(" seconds."));
        }
        else return false;
    }

    /**
     * Prefix test with no separator after the text, so "set default settings" alone and any longer
     * line starting with it both match.
     */
    private static boolean isSetDefaultValues(String receivedString)
    {
        if (receivedString.length()>=20)
        {
            String result = receivedString.substring(0,20);
            return (result.equalsIgnoreCase("set default settings"));
        }
        else return false;

    }
}
