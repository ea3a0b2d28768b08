/*
 * Shows a member's report dialogs with the DialogPlus library. showReportDialog offers cancel,
 * report and blacklist buttons. Blacklist blocks the user through MessageManager, sets a block
 * Intent as the Activity result and finishes the Activity. Report marks the report button's tag,
 * so the dismiss listener then opens showPlusDialog. That bottom list dialog shows the disclose
 * reasons from ProfileOptions and sends the picked position to UserRequests.discloseUser.
 * showCustomDialog inflates the same report layout but takes its listeners from the caller.
 */
package asian.naughtydate.cecommon.utils;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.server.UserRequests;

import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.List;

public class DialogFactory {
    public static void prepare(Context context) {

    }

    public static String tagPrefix = "uqypevmvprqs";

    private static String titleKey = "vgmwuqyqdwmz";

    private static int layoutCounter = 42;

    public static String listKey = "kvurlpsokfsj";

    public static int colorIndex = 0x3f;

    private static int sizeCounter = 45;

    public static int iconIndex = 36;

    public static String dialogTag = "ipjxemulzipd";

    private static int dialogCounter = 27;

    /**
     * Adapter for the reason list. Its labels come from the ProfileOptions pairs through
     * Pair.keysOf, so a row's position is also the index of its option in that list.
     */
    private static class PlusListAdapter extends BaseAdapter {
        List<Pair<String, String>> items = ProfileOptions.getDiscloseReasonOptions();
        List<String> labels = Pair.keysOf(items);
        Context context;

        public PlusListAdapter(Context context) {
            this.context = context;
        }

        public String getLabel(int position) {
            return labels.get(position);
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int position) {
            return getLabel(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row view is reused as is and only a null convertView is inflated. The
                // text and background are set on every call.
                convertView = View.inflate(context, AppResources.LayoutRes.blxoghlccmnu, null);
            }
            TextView textView = convertView.findViewById(AppResources.IdRes.ce_dialog_plus_list_text);
            textView.setBackgroundResource(AppResources.DrawableRes.giycnhhhgtof);
            textView.setText(getLabel(position));

            return convertView;
        }
    }

    public static void showPlusDialog(final Context context, final long userId) {
        DialogPlus.newDialog(context).setContentHolder(new ListHolder()).setAdapter(new PlusListAdapter(context)).setCancelable(true).setGravity(Gravity.BOTTOM).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(DialogPlus dialog, Object contentHolder, View plusView, int position) {
                dialog.dismiss();
                prepare(context);

                // The clicked position is sent unchanged, so it depends on the order of the
                // ProfileOptions list. A userId of 0 closes the dialog without sending a request.
                if (userId != 0L) {
                    UserRequests.discloseUser(userId, position, null, null);
                }
            }
        }).setContentBackgroundResource(android.R.color.transparent).create().show();
    }

    /**
     * The caller's listeners receive the clicks and the dismiss of the report layout; no button
     * here blocks or reports on its own.
     */
    public static void showCustomDialog(Context context, OnClickListener viewListener, OnDismissListener dismissListener) {
        View view = View.inflate(context, AppResources.LayoutRes.sprhsqvxofwg, null);
        DialogPlus.newDialog(context).setContentHolder(new ViewHolder(view)).setOnDismissListener(dismissListener).setOnClickListener(viewListener).create().show();
    }

    public static void showReportDialog(final BaseActivity activity, final long userId) {
        DialogPlus.newDialog(activity).setContentHolder(new ViewHolder(AppResources.LayoutRes.sprhsqvxofwg)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                int viewId = view.getId();
                if (viewId == AppResources.IdRes.ce_dialog_report_and_blacklist_cancel) {
                    dialog.dismiss();
                } else if (viewId == AppResources.IdRes.ce_dialog_report_and_blacklist_report) {
                    // The tag carries the report choice past the dismiss, since the second dialog
                    // opens only from onDismiss, after this one has closed. Cancel leaves the tag
                    // unset, so dismissing then does nothing more.
                    view.setTag("Report");
                    dialog.dismiss();
                } else if (viewId == AppResources.IdRes.ce_dialog_report_and_blacklist_blacklist) {
                    MessageManager.getInstance().blockUserById(userId);
                    dialog.dismiss();
                    // The caller receives result code -16870, with the blocked id in the Intent
                    // extras.
                    activity.setResult(-16870, BlockUtils.createBlockIntent(userId));
                    activity.finish();
                }
            }
        }).setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogPlus dialog) {
                try {
                    // Reading the tag back from the same report view tells a report dismiss apart
                    // from any other. A missing view or any other failure is caught and logged.
                    String s = (String) dialog.findViewById(AppResources.IdRes.ce_dialog_report_and_blacklist_report).getTag();
                    if (!StringUtils.isEmpty(s)) {
                        if ("Report".equals(s)) {
                            showPlusDialog(activity, userId);
                        }
                    }
                } catch (Exception e) {
                    Log.e("DialogFactory", e.getMessage());
                }
            }
        }).create().show();
    }

    public static void showReportForUser(BaseActivity activity, MemberProfile member) {
        showReportDialog(activity, member.Id);
    }

}
