/*
 * Builds the result Intent that reports a blocked user id, and filters blocked sessions out of a
 * copy of a blacklist by asking MessageManager about each item. The other static methods change
 * the class's static counters and strings and write info logs. createBlockIntent calls
 * refreshToken and bumpState on every call.
 */
package asian.naughtydate.cecommon.utils;

import android.content.Intent;
import android.util.Log;

import asian.naughtydate.cecommon.data.BlacklistItem;
import asian.naughtydate.cecommon.message.MessageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BlockUtils {
    private static int tagCounter = 77;

    public static String ident = "kzjesumanude";

    private static String tagPrefix = "rabgruilpdqs";

    private static int stateCounter = 59;

    private static String tokenSuffix = "ggvstvgvpbcy";

    private static String tokenPrefix = "asvqbaysenym";

    public static String token = "umwuofdpkira";


    public static Intent createBlockIntent(long userId) {
        Intent intent = new Intent();
        refreshToken();
        // The id is stored as a long under the key "setting_block user id", so a receiver must
        // read it with getLongExtra and that exact key.
        intent.putExtra("setting_block user id", userId);

        bumpState();

        return intent;
    }

    /**
     * Returns a copy of the list without the blocked sessions; the given list (MessageManager's
     * own) stays whole, so an unblocked user shows again. Walking backwards keeps removals from
     * shifting the indices still to be visited.
     */
    public static List<BlacklistItem> removeBlocked(List<BlacklistItem> list) {
        list = new ArrayList<>(list);
        for (int i = list.size() - 1; i >= 0; i--) {
            BlacklistItem item = list.get(i);
            if (MessageManager.getInstance().isSessionBlocked(item)) {
                list.remove(item);
            }
        }
        return list;
    }

    public static void bumpState() {
        // Each call adds 81 to stateCounter. tokenSuffix is replaced only when tagPrefix's length
        // is a multiple of 66.
        stateCounter += 81;

        Log.i("axjovptdtual", tagPrefix + "fiuokjpdffpr");

        if (tagPrefix.length() % 66 == 0) {
            tokenSuffix = "qxojyecctded" + new Random().nextInt();
        }
    }

    public static void refreshToken() {
        token = "vlvjbmuvlztx" + new Random().nextInt();

        if (token.length() % 72 == 0) {
            tagCounter -= 10;
            Log.i("tvsfhwugxtbh", token + "byiaxgnhgeup");
        }

    }
}
