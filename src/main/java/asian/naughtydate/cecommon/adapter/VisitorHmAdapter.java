/*
 * Backs a RecyclerView of either visitor sessions or mutual heart moves, chosen by the behavior
 * type given at construction, with a membership privileges row inserted as the second row. reload
 * re-reads the list from MessageManager and refreshes. The constructor calls it, so the list is
 * set before any count is asked for. Chat rows show the avatar, unread dot, name, profile line and
 * time. Whether a tap acts or goes to onPremiumRequired depends on the user's VIP level.
 * Subclasses supply onDeleteItem and onPremiumRequired; deleteChat marks the session read before
 * handing the id to onDeleteItem.
 */
package asian.naughtydate.cecommon.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.data.BlacklistItem;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.message.MessageManager;
import com.makeramen.roundedimageview.RoundedImageView;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.DateUtils;
import asian.naughtydate.cecommon.utils.ProfileOptions;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public abstract class VisitorHmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected CoreEnums.MessageBehaviorType messageBehaviorType;
    protected Context context;
    protected Activity activity;
    private List<BlacklistItem> dataList;

    /**
     * Receives the other user's id after that session has been marked read.
     */
    protected abstract void onDeleteItem(long otherSideUserId);

    /**
     * Called when a user below DiamondVip taps a chat row past the first.
     */
    protected abstract void onPremiumRequired();

    public VisitorHmAdapter(Activity _activity, CoreEnums.MessageBehaviorType messageBehaviorType) {
        this.context = _activity;
        this.activity = _activity;
        this.messageBehaviorType = messageBehaviorType;
        reload();
    }

    public void reload() {
        // The data list is read again on every reload. Any type other than Visitor uses the
        // heart move list.
        if (messageBehaviorType == CoreEnums.MessageBehaviorType.Visitor) {
            dataList = MessageManager.instance.getVisitorSessions();
        }else {
            dataList = MessageManager.instance.getMutualHeartMoves();
        }
        notifyDataSetChanged();
    }

    /**
     * An empty list yields no rows at all, not even the privileges row. A single item gives two
     * rows: the item, then the privileges row.
     */
    @Override
    public int getItemCount() {
        // one extra row for the membership privileges line
        if(dataList.isEmpty()) return 0;
        else return dataList.size() + 1;
    }

    /**
     * Only adapter position 1 is the privileges row.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 1 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The view type comes from getItemViewType, so 1 selects the privileges layout.
        if (viewType == 1) {
            return new PrivilegeViewHolder(View.inflate(context, asian.naughtydate.cecommon.AppResources.LayoutRes.ce_inflater_visitor_and_hm_membership_privileges, null));
        }else {
            return new ChatLineViewHolder(View.inflate(context, asian.naughtydate.cecommon.AppResources.LayoutRes.ce_message_chat_line, null));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (1 == position) {
            PrivilegeViewHolder holder = (PrivilegeViewHolder) vh;

            String vipName = this.context.getString(asian.naughtydate.cecommon.AppResources.StringRes.vip_level_2);
            String msg = messageBehaviorType == CoreEnums.MessageBehaviorType.Visitor
                    ? this.context.getString(asian.naughtydate.cecommon.AppResources.StringRes.ce_visitor_privileges_text, vipName)
                    : this.context.getString(asian.naughtydate.cecommon.AppResources.StringRes.ce_heart_move_privileges_text, vipName);
            holder.text.setText(msg);
        }else {
            ChatLineViewHolder holder = (ChatLineViewHolder) vh;
            // Adapter positions map to data with the privileges row skipped. With three items:
            // position 0 is item 0, 1 is the privileges row, 2 is item 1 and 3 is item 2.
            final BlacklistItem item = dataList.get(position == 0 ? 0 : position - 1);
            // The profile comes from the message manager's cache, keyed by the other user's id. One
            // not cached yet shows the default head and no name or profile line until a later bind.
            final MemberProfile user = MessageManager.getInstance().getCachedUser(item.OtherSideUserId);

            // update avatar
            ImageLoader.getInstance().displayImage(user == null ? null : user.IconUrl, holder.avatar, ImageOptions.avatarOptions);
            // update unread
            if (item.Readed == CoreEnums.DBReaded.Readed) {
                // A session not marked Readed keeps the unread dot. INVISIBLE keeps the dot's
                // space, so the row layout does not shift.
                holder.unreadDot.setVisibility(View.INVISIBLE);
            }else {
                holder.unreadDot.setVisibility(View.VISIBLE);
            }
            // update name
            holder.nicknameText.setText(user == null ? "" : user.Name);
            holder.profileLineText.setText(user == null ? "" : buildProfileLine(user));
            holder.timeText.setText(DateUtils.formatMonthDayMinute(item.Time));
            // The bind-time position travels in the tag so the click listener can read it back.
            holder.rootView.setTag(position);
            holder.rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer)v.getTag();
                    // DiamondVip or above may act on any row. Below that level only position 0
                    // acts, and later rows call onPremiumRequired.
                    if (CurrentUser.getVipLevel().val() >= CoreEnums.VipLevel.DiamondVip.val()) {
                        deleteChat(item.OtherSideUserId);
                    }else {
                        if (position == 0) {
                            deleteChat(item.OtherSideUserId);
                        }else {
                            // The privileges row at position 1 never gets this listener, so any
                            // position reaching this branch is a chat row past the first.
                            if (position > 1) {
                                onPremiumRequired();
                            }
                        }
                    }
                }
            });
        }
    }

    private class PrivilegeViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView text;

        PrivilegeViewHolder(View itemView) {
            super(itemView);

            this.icon = (ImageView)itemView.findViewById(AppResources.IdRes.ce_inflater_visitor_and_hm_membership_privileges_icon);
            this.text = (TextView)itemView.findViewById(AppResources.IdRes.ce_inflater_visitor_and_hm_membership_privileges_text);
        }
    }

    private class ChatLineViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        RoundedImageView avatar;
        TextView nicknameText;
        TextView profileLineText;
        TextView sessionStatusText;
        ImageView unreadDot;
        TextView timeText;

        ChatLineViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            avatar = (RoundedImageView)itemView.findViewById(AppResources.IdRes.ce_message_chat_line_head_icon);
            nicknameText = (TextView)itemView.findViewById(AppResources.IdRes.ce_message_chat_line_username);
            profileLineText = (TextView)itemView.findViewById(AppResources.IdRes.ce_message_chat_line_profile_line);
            sessionStatusText = (TextView)itemView.findViewById(AppResources.IdRes.ce_message_chat_line_session_status);
            unreadDot = (ImageView)itemView.findViewById(AppResources.IdRes.ce_message_chat_line_unread_dot);
            timeText = (TextView)itemView.findViewById(AppResources.IdRes.ce_message_chat_line_time);
        }
    }

    /**
     * Joins the formatted age, the area, the height text and the weight text with single spaces.
     */
    private String buildProfileLine(MemberProfile user) {
        StringBuilder s = new StringBuilder();
        s.append(context.getString(AppResources.StringRes.ce_age_format, user.Age))
                .append(" ")
                .append(user.Area)
                .append(" ")
                .append(ProfileOptions.getHeightText(user))
                .append(" ")
                .append(ProfileOptions.getWeightText(user));
        return s.toString();
    }

    private void deleteChat(long otherSideUserId) {
        // Any type other than Visitor is passed as HeartMove, so mutual heart move sessions are
        // marked read under HeartMove.
        MessageManager.getInstance().markSessionRead(messageBehaviorType == CoreEnums.MessageBehaviorType.Visitor
                ? messageBehaviorType : CoreEnums.MessageBehaviorType.HeartMove, otherSideUserId);
        onDeleteItem(otherSideUserId);
    }
}
