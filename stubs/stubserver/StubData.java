/*
 * The small data set that ships with the stub server (StubServer stands for the app's backend): the area list
 * (AreaInfo Key/Value/Abbr), the question library (QuestionSet, with its digit keys), the VIP price table
 * (ProductPrice per VipLevel, each with its ProductPrice2 rows), the chat emojis (EmojiItem, each image a coloured
 * face drawn on request) and the terms page. Plain constant tables;
 * replies are built from them by StubServer.
 */
package stubserver;

import asian.naughtydate.cecommon.data.CoreEnums;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Turns the constant tables into the JSON-shaped maps StubServer replies with, all built by
 * StubServer.obj. questionSet gives its fields numeric string keys "1" to "4", and every choice id
 * comes from choiceId: the second choice of question 12 is 12 * 10 + 2 = 122. hasChoice checks an
 * answer against the same range, so question 12, with three choices, accepts 121 to 123. prices
 * takes each level's monthly price times the months and then times the duration factor, rounding
 * to cents each time. For MessageVip over 3 months that is 9.99 * 3 = 29.97, then 29.97 * 0.85 =
 * 25.47, over 90 days, with "0.28" as the daily average. productId and isProduct build ids the
 * same way, "vip<level>_<months>m", so the ids offered always match the ids accepted. Emoji PNGs
 * are drawn anew in memory on each request.
 */
public final class StubData {

    private StubData() {
    }

    /** Key, Value (display name), Abbr (short label). */
    static final String[][] AREAS = {
            {"1", "Hong Kong", "HK"},
            {"2", "Taiwan", "TW"},
            {"3", "Singapore", "SG"},
            {"4", "Malaysia", "MY"},
            {"5", "Thailand", "TH"},
            {"6", "Philippines", "PH"},
            {"7", "Japan", "JP"},
            {"8", "Korea", "KR"},
    };

    static final int QUESTIONS_VERSION = 1;

    /** CategoryId, name. Root questions (CategoryId 0) belong to no category. */
    static final String[][] CATEGORIES = {
            {"1", "Love"},
            {"2", "Lifestyle"},
            {"3", "Personality"},
    };

    /** CategoryId, QuestionId, title, then the choices as "short|full". ChoiceId = QuestionId * 10 + position. */
    static final String[][] QUESTIONS = {
            {"0", "1", "What are you looking for?", "Love|A long-term relationship", "Friends|New friends first",
                    "Fun|Something casual"},
            {"0", "2", "How soon do you like to meet?", "Soon|After a few messages", "Later|After some weeks of chatting",
                    "Never|I prefer to chat only"},
            {"1", "11", "What matters most in a partner?", "Looks|Good looks", "Humour|A sense of humour",
                    "Kindness|Kindness", "Money|Financial stability"},
            {"1", "12", "Who should pay on the first date?", "Me|I pay", "Partner|My date pays", "Split|We split the bill"},
            {"1", "13", "How do you show love?", "Words|Sweet words", "Time|Spending time together",
                    "Gifts|Little gifts", "Touch|Hugs and holding hands"},
            {"2", "21", "Your ideal weekend?", "Home|At home with a film", "Outdoor|Outdoors and sport",
                    "Party|Out with friends"},
            {"2", "22", "Do you like to travel?", "Often|As often as I can", "Sometimes|Once or twice a year",
                    "Rarely|I prefer home"},
            {"2", "23", "Do you cook?", "Chef|I love cooking", "Basic|Simple dishes", "No|I eat out"},
            {"3", "31", "Are you a morning person?", "Morning|Early bird", "Night|Night owl", "Both|Depends on the day"},
            {"3", "32", "How do you handle arguments?", "Talk|Talk it out at once", "Cool|Cool down first",
                    "Avoid|Avoid them"},
            {"3", "33", "Introvert or extrovert?", "Introvert|Introvert", "Extrovert|Extrovert", "Both|A bit of both"},
    };

    /** VipLevel, monthly price, DiscountDesc. */
    static final Object[][] VIP_PRICES = {
            {CoreEnums.VipLevel.MessageVip, 9.99, "Unlimited replies"},
            {CoreEnums.VipLevel.DiamondVip, 19.99, "Private photos and search filters"},
            {CoreEnums.VipLevel.TopVip, 29.99, "Everything, and top of the list"},
    };

    /** Months, price factor for each row of a level. */
    static final double[][] DURATIONS = {{1, 1.0}, {3, 0.85}, {12, 0.6}};

    /** Emoji name (typed into chat texts as "[name]") and the RGB colour of its face. */
    static final Object[][] EMOJIS = {
            {"smile", 0xFFD54F}, {"laugh", 0xFFB300}, {"wink", 0xFFCA28}, {"love", 0xE91E63},
            {"cry", 0x64B5F6}, {"angry", 0xE53935}, {"cool", 0x26A69A}, {"kiss", 0xF06292},
    };

    static final String TERMS_HTML = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Terms of use</title></head>\n"
            + "<body><h1>Terms of use</h1>\n"
            + "<p>You must be 18 or older to use this service.</p>\n"
            + "<p>Treat other members with respect. Do not post photos, recordings or texts that are illegal, offensive or"
            + " not your own. Reported profiles are reviewed and may be removed.</p>\n"
            + "<p>VIP memberships are paid through the store you bought them in and renew as the store describes.</p>\n"
            + "<p>Your profile, photos and messages are stored to run the service and are never sold.</p>\n"
            + "</body></html>\n";

    static List<Map<String, Object>> areas() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String[] a : AREAS) {
            list.add(StubServer.obj("Key", Integer.parseInt(a[0]), "Value", a[1], "Abbr", a[2]));
        }
        return list;
    }

    /** The AREAS row whose Key or Value is the given text, or null. */
    static String[] area(String keyOrValue) {
        for (String[] a : AREAS) {
            if (a[0].equals(keyOrValue.trim()) || a[1].equalsIgnoreCase(keyOrValue.trim())) {
                return a;
            }
        }
        return null;
    }

    /** ClientConfig/AppConfig's EmojiConfig: each emoji's image is served at <base>/emoji/<name>.png. */
    static Map<String, Object> emojiConfig(String base) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < EMOJIS.length; i++) {
            list.add(StubServer.obj("Id", i + 1, "Name", EMOJIS[i][0], "Url", base + "/emoji/" + EMOJIS[i][0] + ".png",
                    "Group", "default", "Index", i));
        }
        return StubServer.obj("EmojisVersion", 1, "Emojis", list);
    }

    /** The PNG of an emoji: a face of its colour, or null for an unknown name. */
    static byte[] emojiImage(String name) {
        for (Object[] e : EMOJIS) {
            if (e[0].equals(name)) {
                BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                g.setColor(new Color((Integer) e[1]));
                g.fillOval(2, 2, 44, 44);
                g.setColor(Color.BLACK);
                g.fillOval(14, 16, 6, 6);
                g.fillOval(28, 16, 6, 6);
                g.drawArc(14, 20, 20, 16, 200, 140);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    ImageIO.write(img, "png", out);
                } catch (IOException ex) {
                    throw new IllegalStateException(ex);
                }
                return out.toByteArray();
            }
        }
        return null;
    }

    static Map<String, Object> questionSet() {
        List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
        for (String[] c : CATEGORIES) {
            categories.add(StubServer.obj("1", Long.parseLong(c[0]), "2", c[1], "3", ""));
        }
        List<Map<String, Object>> questions = new ArrayList<Map<String, Object>>();
        for (String[] q : QUESTIONS) {
            long questionId = Long.parseLong(q[1]);
            List<Map<String, Object>> choices = new ArrayList<Map<String, Object>>();
            for (int i = 3; i < q.length; i++) {
                String[] text = q[i].split("\\|");
                choices.add(StubServer.obj("1", questionId, "2", choiceId(questionId, i - 2), "3", text[0], "4", text[1]));
            }
            questions.add(StubServer.obj("1", Long.parseLong(q[0]), "2", questionId, "3", q[2], "4", choices));
        }
        return StubServer.obj("1", QUESTIONS_VERSION, "2", "en", "3", categories, "4", questions);
    }

    static long choiceId(long questionId, int position) {
        return questionId * 10 + position;
    }

    /** Whether the library has this question with this choice. */
    static boolean hasChoice(long questionId, long choiceId) {
        for (String[] q : QUESTIONS) {
            if (Long.parseLong(q[1]) == questionId) {
                return choiceId > choiceId(questionId, 0) && choiceId <= choiceId(questionId, q.length - 3);
            }
        }
        return false;
    }

    /** The VipV2/Price reply: "<VipLevel>" -> ProductPrice. */
    public static Map<String, Object> prices() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Object[] level : VIP_PRICES) {
            int vipLevel = ((CoreEnums.VipLevel) level[0]).val();
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (double[] d : DURATIONS) {
                int months = (int) d[0];
                double oldPrice = round((Double) level[1] * months);
                double price = round(oldPrice * d[1]);
                int days = months == 12 ? 365 : months * 30;
                rows.add(StubServer.obj("ProductId", productId(vipLevel, months), "IabItemType", "subs",
                        "Price", price, "OldPrice", oldPrice, "Days", days,
                        "Month", months + (months == 1 ? " Month" : " Months"),
                        "Discount", d[1] < 1 ? "-" + Math.round((1 - d[1]) * 100) + "%" : "",
                        "DailyAverage", String.format(Locale.US, "%.2f", price / days)));
            }
            map.put(String.valueOf(vipLevel), StubServer.obj("VipLevel", vipLevel, "DiscountDesc", level[2], "PriceList", rows));
        }
        return map;
    }

    static String productId(int vipLevel, int months) {
        return "vip" + vipLevel + "_" + months + "m";
    }

    /** Whether a product id is one of the price table's. */
    static boolean isProduct(String productId) {
        for (Object[] level : VIP_PRICES) {
            for (double[] d : DURATIONS) {
                if (productId(((CoreEnums.VipLevel) level[0]).val(), (int) d[0]).equals(productId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
