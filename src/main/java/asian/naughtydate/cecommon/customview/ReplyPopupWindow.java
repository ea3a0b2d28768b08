package asian.naughtydate.cecommon.customview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.utils.VipResourceUtil;

/**
 * Bottom popup of the chat screen for users who may not reply: "comment" (labelled with the cached
 * reply alert's go text) and "buy VIP" (labelled with the VIP level that allows replies). Both items
 * go to the given listener, which tells them apart by id. A touch outside closes the popup.
 */
public class ReplyPopupWindow extends PopupWindow {

    public ReplyPopupWindow(Activity activity, View.OnClickListener listener) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(createItem(activity, AppResources.id.f_popup_window_comment,
                LocalCache.getInstance().getReplyAlertInfo().AlertGoButtonText, listener));
        content.addView(createItem(activity, AppResources.id.f_popup_window_buy_vip,
                VipResourceUtil.getVipLevelName(activity, CoreEnums.VipLevel.MessageVip.val()), listener));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private static TextView createItem(Activity activity, int id, String text, View.OnClickListener listener) {
        TextView item = new TextView(activity);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        item.setId(id);
        item.setText(text);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(Color.DKGRAY);
        item.setGravity(Gravity.CENTER);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(listener);
        return item;
    }
}
