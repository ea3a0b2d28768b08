/*
 * Converts dp to pixels, looks up resource ids by name, shows toasts and builds and shows dialogs.
 * Work that needs a looper is posted to the main looper when a call may come from a thread without
 * one. showConfirmDialog inflates a layout, fills its four text views and shows it through an
 * AlertDialog.Builder. It then stores the shown dialog as the OK view's tag, so the caller's click
 * listener can reach the dialog and dismiss it. Many methods also call static helpers that change
 * only this class's scratch counters and strings and write log lines, and those calls do not
 * change any dialog, toast or returned value.
 */
package asian.naughtydate.cecommon.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.R;

import java.util.Random;

public class DialogUtils {
	public static int scratchCounterA = 67;
	public static int scratchCounterB = 4;
	public static int scratchCounterC = 76;
	private static int scratchCounterF = 63;
	private static String scratchTextG = "grgxbfugjgwd";
	private static String scratchTextH = "ddglvfcdlyew";
	public static int scratchCounterD = 49;
	public static int scratchCounterE = 37;
	private final static String TAG = DialogUtils.class.getSimpleName();

	/**
	 * Uses the system display density, not the one from a context. The cast truncates toward zero:
	 * at density 2.0, 8.5 dp gives 17 px and 0.4 dp gives 0 px.
	 */
	public static int dpToPx(float dip) {
		DatingApplication.getAppContext().getResources();
		int px = (int) (Resources.getSystem().getDisplayMetrics().density * dip);
		return px;
	}

	/**
	 * Uses the given context's density with the same truncation, so 1.5 dp at density 3.0 gives 4
	 * px (4.5 truncated).
	 */
	public static int dpToPxWithContext(Context ctx, float dip) {
		final float density = ctx.getResources().getDisplayMetrics().density;
		final int px = (int) (dip * density);
		return px;
	}

	/**
	 * Resources.getIdentifier returns 0 when the package has no id resource with that name, so
	 * callers must check for 0 before using the result.
	 */
	public static int getViewId(Context ctx, String idName) {
		return ctx.getResources().getIdentifier(idName, "id",
				ctx.getPackageName());
	}

	/**
	 * Does the same lookup in the drawable type, so 0 again means no drawable has that name.
	 */
	public static int getDrawableId(Context ctx, String drawableName) {
		return ctx.getResources().getIdentifier(drawableName, "drawable",
				ctx.getPackageName());
	}

	/**
	 * Changes only the static scratch fields, and the dialog and toast helpers never read those
	 * fields to build their results.
	 */
	public static void adjustCounters() {
		scratchCounterB += 72;
		scratchCounterC -= 47;
		if (scratchCounterC % 54 == 0) {
			scratchCounterB += 32;
			scratchCounterE -= 37;
			scratchTextH = "oiaiuybhvbwj" + new Random().nextInt();
		}
	}

	public static void mixScratchText() {
		scratchTextH = "wxntretncwpt" + new Random().nextInt();
		scratchCounterE -= 71;
		if (scratchCounterE % 38 == 0) {
			scratchCounterC += 62;
		}
	}

	public static void adjustScratchCounters() {
		scratchCounterA += 51;
		scratchCounterE -= 97;
		scratchCounterA -= 91;
		if (scratchCounterA % 44 == 0) {
			scratchCounterD -= 38;
			scratchCounterC += 84;
			scratchCounterC += 0;
		}
	}

	public static void scrambleCounters() {
		scratchCounterB += 64;
		Log.i("bcjiayuxyhec", scratchTextH + "ddevgcazbmpx");
		scratchCounterB += 49;
		if (scratchCounterB % 18 == 0) {
			Log.i("nrxprmrzeqpi", scratchTextG + "ccxuiadgnmla");
			scratchTextH = "ytrctulnxyeq" + new Random().nextInt();
			scratchCounterB -= 39;
		}
	}

	public static void scrambleText() {
		scratchTextG = "pyddggoppmql" + new Random().nextInt();
		scratchTextG = "zbkwxtjnkmwp" + new Random().nextInt();
		scratchCounterA += 86;
		if (scratchCounterA % 1 == 0) {
			scratchTextH = "bsprvxtmchnd" + new Random().nextInt();
		}
	}

	public static void logScratchText() {
		scratchCounterC -= 13;
		scratchCounterF -= 7;
		Log.i("oqsbefltspbt", scratchTextG + "xzaoensmpqwn");
		if (scratchTextG.length() % 84 == 0) {
			scratchTextH = "nadvaqpgnnbl" + new Random().nextInt();
			scratchCounterD -= 50;
			scratchCounterD += 84;
		}
	}

	public static void bumpScratchCounter() {
		scratchCounterB += 87;
		scratchTextG = "cmtogxlnjcuw" + new Random().nextInt();
		if (scratchTextG.length() % 29 == 0) {
		}
	}

	/**
	 * Looper.myLooper() is null on a thread that never prepared a looper, and a Toast cannot be
	 * shown there, so the toast is posted to the main thread instead. On any thread that has a
	 * looper, the toast is shown right away on that thread.
	 */
	public static void showToast(final Context ctx, final String msg) {
		if (Looper.myLooper() == null) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showToastResource(Context ctx, int resId) {
		showToast(ctx, ctx.getString(resId));
		adjustCounters();
	}

	/**
	 * Posts the dismiss to the main looper even when the caller is already on the main thread, so
	 * it runs after the current message finishes. A null dialog is ignored.
	 */
	public static void dismissDialog(final Dialog dialog) {
		if (dialog != null) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Posts the show in the same way as dismissDialog, which lets a worker thread show a dialog
	 * that was built earlier. A null dialog is ignored.
	 */
	public static void showDialog(final Dialog dialog) {
		if (dialog != null) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					dialog.show();
				}
			});
		}
	}

	/**
	 * All four resources are resolved before anything is built, so an unknown id throws from
	 * getString and no dialog appears.
	 */
	public static void showConfirmDialogResources(Context ctx, int titleId,
												  int msgId, int okId, int cancelId,
												  View.OnClickListener onClickListener) {
		String title = ctx.getString(titleId);
		String content = ctx.getString(msgId);
		String ok = ctx.getString(okId);
		String cancel = ctx.getString(cancelId);
		showConfirmDialog(ctx, title, content, ok, cancel, onClickListener);
	}

	public static void showConfirmDialog(Context ctx, String title,
			String content, String ok, String cancel,
			View.OnClickListener onClickListener) {
		// The builder takes the inflated layout as its whole view, so the layout's own text views
		// act as title, message and buttons, not the builder's standard buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		scrambleCounters();
		View rootView = View.inflate(ctx, R.layout.cfjkkgclwrrd, null);
		TextView tvTitle = rootView
				.findViewById(R.id.ce_dialog_common_title);
		adjustScratchCounters();
		TextView tvContent = rootView
				.findViewById(R.id.ce_dialog_common_content);
		mixScratchText();
		TextView tvOK = rootView.findViewById(R.id.ce_dialog_common_ok);
		bumpScratchCounter();
		TextView tvCancel = rootView
				.findViewById(R.id.ce_dialog_common_cancel);

		tvTitle.setText(title);
		logScratchText();
		tvContent.setText(content);
		mixScratchText();
		tvOK.setText(ok);
		mixScratchText();
		tvCancel.setText(cancel);
		scrambleText();
		builder.setView(rootView);
		logScratchText();
		// show() creates the dialog and displays it. The tag is set only after this call, because
		// before it there is no AlertDialog to store.
		final AlertDialog alertDialog = builder.show();
		// The listener receives the OK view, and v.getTag() on it returns this AlertDialog. The
		// dialog stays open unless the listener dismisses it.
		tvOK.setOnClickListener(onClickListener);
		tvOK.setTag(alertDialog);
		// Cancel only closes the dialog and never calls the caller's listener.
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Converts the radius from dp to pixels, and -1 tells applyBackground to reuse the view's
	 * current plain color.
	 */
	public static void setCornerRadius(View view, float radius) {
		applyBackground(view, dpToPx(radius), -1);
		adjustScratchCounters();
	}

	/**
	 * A negative color together with a ColorDrawable background keeps that color. Any other
	 * background lets the -1 through, and as an ARGB int -1 is opaque white. The old background is
	 * replaced by a rounded GradientDrawable either way.
	 */
	private static void applyBackground(View view, int radius, int backgroundColor) {
		Drawable drawable = view.getBackground();
			if (backgroundColor < 0 && drawable instanceof ColorDrawable)
				backgroundColor = ((ColorDrawable) drawable).getColor();
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(backgroundColor);
			gd.setCornerRadius(radius);
			view.setBackground(gd);
	}

	/**
	 * Prepares a looper on a calling thread that lacks one, so the dialog can be built from a
	 * worker thread. The dialog cannot be cancelled by back or outside touches, shows a spinner
	 * with no message and is returned unshown, for example for showDialog.
	 */
	public static ProgressDialog createProgressDialog(Context context) {
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		ProgressDialog pDialog = new ProgressDialog(context, R.style.MyTheme);
		pDialog.setCancelable(false);
		mixScratchText();
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage(null);
		adjustScratchCounters();
		return pDialog;
	}
}
