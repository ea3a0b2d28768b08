/*
 * Builds the choice lists for profile editing and search filters as lists of (display text, value)
 * pairs, and formats height, weight and summary text for a profile. Fixed lists are written out
 * here. Resource-backed lists come from Pair.hashedRange with a key prefix and an index range, and
 * numeric lists come from Pair.numberRange. Boolean resources (height in centimetres, body type
 * instead of weight, faith and ethnicity), a locale string resource and the current user's gender
 * choose which variant is returned. Filter lists begin with the entry from getBaseOptions, value
 * "0", and then append the matching profile options. The scratch helpers change only this class's
 * static fields.
 */
package asian.naughtydate.cecommon.utils;

import android.util.Log;

import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.R;
import asian.naughtydate.cecommon.data.AreaInfo;
import asian.naughtydate.cecommon.data.BodyStats;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.message.LocalCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ProfileOptions {
    public static String tagPrefix = "xskamteevsvo";
    public static int counter = 57;
    private static int dummyCounter = 2;
    public static String keyPrefix = "zbcojyfmisjd";
    private static String scratchText = "fjhinuimicfm";

    public static List<Pair<String,String>> getNakenOptions() {
        return Pair.hashedRange("profile_naken_", 1, 4);
    }

    public static List<Pair<String,String>> getDiscloseReasonOptions() {
        return Pair.hashedRange("profile_disclose_reason_", 1,6);
    }

    public static List<Pair<String,String>> getLabelOptions() {
        // Genders are compared by val(). Female users get label indices 1 to 9 and everyone else
        // 16 to 25, while getOtherLabelOptions uses 10 to 15 and 26 to 31, so each gender's two
        // label lists do not overlap.
        return CurrentUser.getGender().val() == CoreEnums.Gender.Female.val()? Pair.hashedRange("profile_label_", 1, 9)
                : Pair.hashedRange("profile_label_", 16, 25);
    }

    public static List<Pair<String,String>> getOtherLabelOptions() {
        CoreEnums.Gender gender = CurrentUser.getGender();
        bumpCounter();
        return gender.val() == CoreEnums.Gender.Female.val()? Pair.hashedRange("profile_label_", 10, 15)
                : Pair.hashedRange("profile_label_", 26, 31);
    }

    /**
     * The first entry uses the same text resource that getNotEditedText returns. Values are
     * "min-max" strings, so "0-100" covers every age and "40+" is sent as "40-100".
     */
    public static List<Pair<String,String>> getAgeOptions() {
        List<Pair<String,String>> result = new ArrayList<Pair<String,String>>();
        result.add(new Pair<String, String>(StringUtils.getStringResource(R.string.actywkwekcpu), "0-100"));
        result.add(new Pair<String, String>("18-22", "18-22"));
        result.add(new Pair<String, String>("23-27", "23-27"));
        result.add(new Pair<String, String>("28-32", "28-32"));
        refreshScratchText();
        result.add(new Pair<String, String>("33-40", "33-40"));
        mixKeyPrefix();
        result.add(new Pair<String,String>("40+", "40-100"));
        return result;
    }

    /**
     * In centimetre mode the values are "min-max" strings, with "0-300" for the first entry and
     * "190-300" for 190+. Feet mode has no such first entry, and each label equals its value, for
     * example 4'0".
     */
    public static List<Pair<String,String>> getHeightOptions() {
        List<Pair<String,String>> result = new ArrayList<Pair<String,String>>();
        if(isHeightInCm()) {
            result.add(new Pair<String,String>(StringUtils.getStringResource(R.string.actywkwekcpu), "0-300"));
            result.add(new Pair<String,String>("150-159", "150-159"));
            result.add(new Pair<String,String>("160-169", "160-169"));
            result.add(new Pair<String, String>("170-179", "170-179"));
            result.add(new Pair<String,String>("180-189", "180-189"));
            result.add(new Pair<String,String>("190+", "190-300"));
        } else {
            result.add(new Pair<String,String>("4'0\"", "4'0\""));
            result.add(new Pair<String,String>("5'0\"", "5'0\""));
            result.add(new Pair<String, String>("6'0\"", "6'0\""));
            result.add(new Pair<String, String>("7'0\"", "7'0\""));
        }
        return result;
    }

    public static List<Pair<String,String>> getWorkFilterOptions() {
        // getBaseOptions returns a new ArrayList, so addAll can extend it without touching any
        // other list.
        List<Pair<String,String>> result = getBaseOptions();
        refreshScratchText();
        result.addAll(getWorkOptions());
        return result;
    }

    public static List<Pair<String,String>> getIncomeFilterOptions() {
        List<Pair<String,String>> result = getBaseOptions();
        refreshScratchText();
        result.addAll(getIncomeOptions());
        bumpCounter();
        return result;
    }

    public static List<Pair<String,String>> getEducationFilterOptions() {
        List<Pair<String,String>> result = getBaseOptions();
        refreshScratchText();
        result.addAll(getEducationOptions());
        return result;
    }

    /**
     * After the "0" entry come values "1" and "2". Each replace removes a fixed marker substring
     * from the resource text and leaves the text unchanged when the marker is absent.
     */
    public static List<Pair<String,String>> getBinaryOptions(){
        List<Pair<String,String>> result = getBaseOptions();
        result.add(new Pair<String,String>(StringUtils.getStringResource(R.string.cfgornxawemp).replace("dnxxmtephmqh", "").replace("ywaagkhwnmnx", "").replace("fckfompsitzt", ""), "1"));
        mixScratchText();
        result.add(new Pair<String,String>(StringUtils.getStringResource(R.string.whgmncnrxrww).replace("flqfuweswurn", "").replace("khxixvivmgcr", "").replace("wfuuffngilft", ""), "2"));
        mixScratchText();
        return result;
    }

    /**
     * Builds a new list on each call, because the filter builders append to the list they get
     * back.
     */
    private static List<Pair<String,String>> getBaseOptions() {
        List<Pair<String,String>> result = new ArrayList<Pair<String,String>>();
        result.add(new Pair<String,String>(StringUtils.getStringResource(R.string.actywkwekcpu), "0"));
        mixKeyPrefix();
        return result;
    }

    /**
     * Every value other than Female, null included, gets the second drawable.
     */
    public static int getGenderResId(CoreEnums.Gender gender) {
        if (gender == CoreEnums.Gender.Female){
            return R.drawable.dptjclygyayp;
        }
        return R.drawable.amzsqepoqscl;
    }

    /**
     * A height of 175 gives "175CM". In feet mode the profile's feet string is returned as stored.
     */
    public static String getHeightText(BodyStats profile) {
        if (ProfileOptions.isHeightInCm()) {
            return profile.getHeight() + "CM";
        }
        return profile.getHeightFt();
    }
    /**
     * Formats the age through a string resource and joins the parts with single spaces, as in
     * "<age text> 175CM 60KG <constellation>". The MemberProfile is passed straight to the
     * BodyStats helpers.
     */
    public static String getProfileSummary(MemberProfile profile) {
        return DatingApplication.getAppContext().getString(R.string.vssnzvrrqjhu, profile.Age)
                + " " + getHeightText(profile) + " " + getWeightText(profile) + " "
                + profile.Constellation;
    }

    public static void refreshScratchText() {
        scratchText = "fuqpuvmhncpo" + new Random().nextInt();
        if (scratchText.length() % 88 == 0) {
        }
    }

    /**
     * Body-type mode returns the stored body type text, and otherwise a weight of 60 gives "60KG".
     */
    public static String getWeightText(BodyStats profile) {
        if (ProfileOptions.isBodyTypeUsed()) {
            return profile.getBodyType();
        }
        return profile.getWeight() + "KG";
    }

    public static void bumpCounter() {
        counter += 71;
        if (counter % 78 == 0) {
            counter -= 38;
            counter -= 36;
        }
    }

    public static void mixScratchText() {
        scratchText = "ayediljogjqv" + new Random().nextInt();
        counter -= 49;
        scratchText = "tthtsgmvxxmw" + new Random().nextInt();
        if (scratchText.length() % 89 == 0) {
            scratchText = "luczjvglyvyn" + new Random().nextInt();
            Log.i("wllydsaixwgr", tagPrefix + "wpmsvgorhchy");
            Log.i("clgrqtbcpquw", tagPrefix + "kczjcjqwrzyv");
            dummyCounter += 75;
        }
    }

    public static void mixKeyPrefix() {
        keyPrefix = "anxtnvfhtypo" + new Random().nextInt();
        dummyCounter += 51;
        dummyCounter -= 89;
        if (dummyCounter % 45 == 0) {
            tagPrefix = "axhgjvrrikdb" + new Random().nextInt();
            Log.i("sjicrcnvmyio", tagPrefix + "zcosucbtjeno");
            Log.i("phlfqkjprtva", tagPrefix + "drrwyswztjrs");
        }
    }

    public static boolean isFaithEthnicityEnabled() {
        return DatingApplication.getAppContext().getResources().getBoolean(R.bool.has_faith_ethnicity);
    }

    public static boolean isHeightInCm() {
        return DatingApplication.getAppContext().getResources().getBoolean(R.bool.is_height_cm);
    }

    public static boolean isBodyTypeUsed() {
        return DatingApplication.getAppContext().getResources().getBoolean(R.bool.is_use_body_type);
    }

    /**
     * True only when that string resource is exactly "zh-CN". getWorkOptions uses it to choose the
     * range of the work list.
     */
    public static boolean isChineseLocale() {
        return "zh-CN".equals(DatingApplication.getAppContext().getString(R.string.dvuhocxiomyb));
    }

    public static String getHeightUnit() {
        return isHeightInCm() ? "CM" : "";
    }

    public static String getWeightUnit() {
        return isBodyTypeUsed()? "" : "KG";
    }

    /**
     * Switches on the same boolean resource as getWeightUnit and getWeightText, so key, unit and
     * text always agree. getHeightKey follows isHeightInCm in the same way.
     */
    public static String getWeightKey() {
        return isBodyTypeUsed()? "BodyType" : "Weight";
    }

    public static String getHeightKey() {
        return isHeightInCm()? "height" : "HeightFt";
    }

    /**
     * A null area list from LocalCache gives an empty result. Each AreaInfo becomes a pair of its
     * Value as display text and its Key turned into a string as the value.
     */
    public static List<Pair<String,String>> getConfigOptions() {
        List<AreaInfo> countries = LocalCache.getInstance().getAreaInfo();
        List<Pair<String,String>> result = new ArrayList<Pair<String,String>>(countries != null? countries.size() : 0);
        if(countries != null) {
            for (AreaInfo country : countries) {
                result.add(new Pair<String, String>(country.Value, "" + country.Key));
            }
        }
        return result;
    }

    /**
     * In feet mode the list runs from 4'0" through 7'11", which is 4 feet × 12 inches = 48
     * entries, each with a label equal to its value.
     */
    public static List<Pair<String,String>> getHeightValues() {
        List<Pair<String,String>> result;
        if (isHeightInCm()) {
            result = Pair.numberRange(150, 210);
        }  else {
            result = new ArrayList<Pair<String,String>>();

            for(int i = 4; i <= 7; i++) {
                for (int j =0; j <= 11; j++) {
                    String text = i + "'" + j + "\"";
                    result.add(new Pair<String, String>(text, text));
                }
            }
        }
        return result;
    }
    /**
     * Body-type mode reads resource indices 1 to 6, and otherwise the weight numbers run from 30
     * to 200.
     */
    public static List<Pair<String,String>> getBodyOrWeightOptions() {
        List<Pair<String,String>> result;
        if (ProfileOptions.isBodyTypeUsed()) {
            result = Pair.hashedRange("profile_bodytype_", 1, 6);
        } else {
            result = Pair.numberRange(30, 200);
        }
        return result;
    }

    public static List<Pair<String, String>> getEducationOptions() {
        return Pair.hashedRange("profile_education_", 1, 6);
    }

    public static List<Pair<String, String>> getConstellationOptions() {
        return Pair.hashedRange("profile_constellation_", 1, 12);
    }

    public static List<Pair<String, String>> getWorkOptions() {
        // The upper index is 12 when the locale resource is "zh-CN" and 21 otherwise.
        return Pair.hashedRange("profile_work_", 1, isChineseLocale() ? 12: 21);
    }

    public static List<Pair<String, String>> getIncomeOptions() {
        return Pair.hashedRange("profile_income_", 1, 7);
    }

    public static List<Pair<String, String>> getEthnicityOptions() {
        return Pair.hashedRange("profile_ethnicity_", 1, 9);
    }

    public static List<Pair<String, String>> getFaithOptions() {
        return Pair.hashedRange("profile_faith_", 1, 11);
    }

    public static List<Pair<String, String>> getLanguageOptions() {
        return Pair.hashedRange("profile_language_", 1, 32);
    }

    public static List<Pair<String, String>> getHairColorOptions() {
        return Pair.hashedRange("profile_hair_color_", 1, 8);
    }

    public static List<Pair<String, String>> getEyeColorOptions() {
        return Pair.hashedRange("profile_eye_color_", 1, 6);
    }

    public static List<Pair<String, String>> getSmokingOptions() {
        return Pair.hashedRange("profile_smoking_", 1, 4);
    }

    public static List<Pair<String, String>> getDrinkingOptions() {
        return Pair.hashedRange("profile_driking_", 1, 4);
    }
}
