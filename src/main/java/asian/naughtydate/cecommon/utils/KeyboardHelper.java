/*
 * Shows and hides the soft keyboard for a given EditText through the InputMethodManager system
 * service. Showing makes the field focusable, including in touch mode, and requests focus before
 * asking for the keyboard, because showSoftInput works on the view that holds focus. Hiding clears
 * focus and closes the keyboard through the field's window token. The other methods change only
 * this class's static scratch fields and write log lines, and they have no effect on the keyboard.
 */
package asian.naughtydate.cecommon.utils;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Random;

public class KeyboardHelper {
    public static String spareText = "ehvnmyuintwc";
    public static int spareCounter = 41;
    private static int focusCounter = 31;
    private static String logPrefix = "nuiqjtwgpoqr";
    public static String scratchText = "asecyzxxoyjb";

    public static void refreshScratchState() {
        scratchText = "qyznzpqhgovb" + new Random().nextInt();
        logPrefix = "hbocizqpemxv" + new Random().nextInt();
        focusCounter += 49;
        if (focusCounter % 98 == 0) {
            logPrefix = "sibmfiwuiite" + new Random().nextInt();
            Log.i("evdjkakxytej", scratchText + "upfkidendyqi");
            Log.i("izdizwullieh", scratchText + "xdghobsxvoxy");
        }
    }

    public static void showKeyboard(Context context, EditText edittext) {
        // Both focusable flags are set, because requestFocus does nothing on a view that cannot
        // take focus.
        edittext.setFocusable(true);
        logState();
        edittext.setFocusableInTouchMode(true);
        adjustCounter();
        edittext.requestFocus();
        refreshScratchState();
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The flags value 0 asks for the keyboard with no extra options.
        inputMethodManager.showSoftInput(edittext, 0);
        refreshScratchState();
    }

    public static void hideKeyboard(Context context, EditText edittext) {
        edittext.clearFocus();
        adjustCounter();
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from the window the field is attached to. A field that is not attached
        // has no token, and then nothing is hidden.
        inputMethodManager.hideSoftInputFromWindow(edittext.getWindowToken(),
                0);
        adjustCounter();
    }

    /**
     * Changes only the static scratch fields, and neither keyboard method reads them.
     */
    public static void adjustCounter() {
        focusCounter += 3;
        focusCounter -= 26;
        scratchText = "zcspeckxmkar" + new Random().nextInt();
        if (scratchText.length() % 61 == 0) {
            spareCounter += 17;
        }
    }

    public static void logState() {
        Log.i("mlvpriwaztgs", logPrefix + "rvipovajzpkz");
        focusCounter -= 75;
        if (focusCounter % 33 == 0) {
            logPrefix = "iqfntdarumak" + new Random().nextInt();
            focusCounter += 23;
            scratchText = "bbruienlughb" + new Random().nextInt();
            spareCounter += 64;
        }
    }
}
