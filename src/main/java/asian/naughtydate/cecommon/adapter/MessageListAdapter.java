/*
 * Drives the message screen list: two fixed summary rows, visitors first and mutual loves second,
 * followed by one row per chat session. reloadItems loads the chat sessions from MessageManager
 * with blocked users removed through BlockUtils, and chat rows are offset by two into that list.
 * The summary rows query MessageManager again on every bind, so their counts and head images
 * follow the current state without a reload. Subclasses supply the visitor icon and handle taps
 * through onBehaviorClicked and onChatClicked.
 */
package asian.naughtydate.cecommon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import asian.naughtydate.cecommon.utils.BlockUtils;
import asian.naughtydate.cecommon.utils.DateUtils;
import asian.naughtydate.cecommon.utils.DialogUtils;
import asian.naughtydate.cecommon.utils.ProfileOptions;
import asian.naughtydate.cecommon.utils.VipResourceUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = MessageListAdapter.class.getSimpleName();

    protected Context context;
    /**
     * Chat sessions only; the summary rows are not stored here, so the list index is the adapter
     * position minus 2.
     */
    private List<BlacklistItem> items;

    public MessageListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        // Loaded in the constructor so that the first layout already has chat rows.
        reloadItems();
    }

    /**
     * Produces "<age text> <area> <height> <weight>" with single spaces, an order that differs
     * from the heart move line.
     */
    private String buildProfileLine(MemberProfile profile) {
        return context.getString(AppResources.StringRes.age_format, profile.Age) + " " + profile.Area +
                " " + ProfileOptions.getHeightText(profile) + " " + ProfileOptions.getWeightText(profile);
    }

    /**
     * Filtered on every call, and the visitor row calls this on each bind.
     */
    private List<BlacklistItem> loadVisitors() {
        return BlockUtils.removeBlocked(MessageManager.getInstance().getVisitorSessions());
    }

    private List<BlacklistItem> loadMutualLoves() {
        return BlockUtils.removeBlocked(MessageManager.getInstance().getMutualHeartMoves());
    }

    @Override
    public int getItemCount() {
        // The two summary rows always come first: 5 chat sessions give 7 rows, and an empty chat
        // list still gives 2.
        return items.size() + 2;
    }

    protected abstract void onBehaviorClicked(CoreEnums.MessageBehaviorType type);

    protected abstract void onChatClicked(BlacklistItem session);

    // row 0 is the visitor summary, row 1 the mutual love summary, the rest are chats
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        switch (position) {
            case 0: type = 1; break;
            case 1: type = 2; break;
            default: type = 0;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Types 1 and 2 inflate the same layout and holder, but RecyclerView pools holders by view
        // type. A holder whose title and logo were set for the mutual love row is therefore never
        // rebound as the visitor row, which leaves those texts as the layout has them.
        switch (viewType) {
            case 1:
                return new VisitorLineViewHolder(View.inflate(context, AppResources.LayoutRes.ce_message_visitor_or_heart_move_line, null));
            case 2:
                return new VisitorLineViewHolder(View.inflate(context, AppResources.LayoutRes.ce_message_visitor_or_heart_move_line, null));
            default:
                return new ChatLineViewHolder(View.inflate(context, AppResources.LayoutRes.ce_message_chat_line, null));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Branches on position, which matches getItemViewType, so each cast below gets the holder
        // type that was created for that position.
        if (position == 0) {
            VisitorLineViewHolder holder = (VisitorLineViewHolder) viewHolder;
            // A zero resource id means no override, and the icon from the layout stays.
            if (getVisitorIconRes() != 0) holder.headIcon.setImageResource(getVisitorIconRes());
            final List<BlacklistItem> visitors = loadVisitors();

            // The dot shows MessageManager's visitor count, while the heads come from the
            // blocked-filtered session list, so the two can differ: a count of 5 with 2 unblocked
            // visitors shows 5 and two heads.
            int visitorCount = MessageManager.getInstance().getVisitorCount();
            if (visitorCount == 0) holder.countDot.setVisibility(View.INVISIBLE);
            else {
                holder.countDot.setVisibility(View.VISIBLE);
                holder.countDot.setText(String.valueOf(visitorCount));
                // At most three heads, one per slot in headIcons: with 7 visitors, slots 0 to 2
                // get the first three sessions.
                int size = visitors.size() >= 3 ? 3 : visitors.size();
                for (int i = 0; i < size; i++) {
                    final MemberProfile member = MessageManager.getInstance().getCachedUser(visitors.get(i).OtherSideUserId);
                    // A profile not cached yet shows the default head until a later bind.
                    ImageLoader.getInstance().displayImage(member == null ? null : member.IconUrl, holder.headIcons[i], ImageOptions.headIconOptions);
                }
            }
            // Set on every bind, because the holder may be recycled.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBehaviorClicked(CoreEnums.MessageBehaviorType.Visitor);
                }
            });
        } else if (position == 1) {
            VisitorLineViewHolder holder = (VisitorLineViewHolder) viewHolder;
            holder.headIcon.setImageResource(AppResources.DrawableRes.ce_message_mutual_love_icon);
            holder.titleText.setText(AppResources.StringRes.mutual_love_title);
            holder.logoText.setText(AppResources.StringRes.mutual_love_logo);

            final List<BlacklistItem> mutualLoves = loadMutualLoves();
            // Unlike the visitor row, the count here is the size of the filtered list, so it
            // matches the sessions the heads are drawn from.
            if (mutualLoves.size() == 0) holder.countDot.setVisibility(View.INVISIBLE);
            else {
                holder.countDot.setVisibility(View.VISIBLE);
                holder.countDot.setText(String.valueOf(mutualLoves.size()));
                int size = mutualLoves.size() >= 3 ? 3 : mutualLoves.size();
                for (int i = 0; i < size; i++) {
                    final MemberProfile member = MessageManager.getInstance().getCachedUser(mutualLoves.get(i).OtherSideUserId);
                    ImageLoader.getInstance().displayImage(member == null ? null : member.IconUrl, holder.headIcons[i], ImageOptions.headIconOptions);
                }
            }

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBehaviorClicked(CoreEnums.MessageBehaviorType.MutualLove);
                }
            });
        } else {
            ChatLineViewHolder holder = (ChatLineViewHolder) viewHolder;
            // Position 2 maps to the first chat session, position 3 to the second, and so on.
            final BlacklistItem item = items.get(position - 2);
            final MemberProfile member = MessageManager.getInstance().getCachedUser(item.OtherSideUserId);
            // Without a cached profile the row is logged and cleared of its previous bind's member
            // (default head, no name, no chat to open) until a later bind.
            if (member != null) {
                ImageLoader.getInstance().displayImage(member.IconUrl, holder.headIcon, ImageOptions.headIconOptions);
                holder.usernameText.setText(member.Name.trim());
                holder.profileText.setText(buildProfileLine(member));
                holder.timeText.setText(DateUtils.formatMonthDayMinute(item.Time));
                // Unread rows show the dot and a bracketed status such as "[<new reply text>]";
                // any other status hides the status text while the dot stays.
                if (item.Readed == CoreEnums.DBReaded.NotRead) {
                    holder.unreadDot.setVisibility(View.VISIBLE);
                    holder.sessionStatusText.setVisibility(View.VISIBLE);

                    if (item.SessionStatus == CoreEnums.SessionStatus.NewReply.val()) {
                        holder.sessionStatusText.setText(String.format("[%s]", context.getString(AppResources.StringRes.session_status_new_reply)));
                    } else if (item.SessionStatus == CoreEnums.SessionStatus.OtherReaded.val()) {
                        holder.sessionStatusText.setText(String.format("[%s]", context.getString(AppResources.StringRes.session_status_other_read)));
                    } else {
                        holder.sessionStatusText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.unreadDot.setVisibility(View.INVISIBLE);
                    holder.sessionStatusText.setVisibility(View.INVISIBLE);
                }
                // The VIP icon shows only for levels whose value is at least MessageVip's.
                if (member.VipLevel < CoreEnums.VipLevel.MessageVip.val()) {
                    holder.vipIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.vipIcon.setVisibility(View.VISIBLE);
                    holder.vipIcon.setImageResource(VipResourceUtil.getVipIcon(member.VipLevel));
                }
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onChatClicked(item);
                    }
                });
            } else {
                Log.e(TAG, "message list member is null at position = " + position + " and the member id is: " + item.OtherSideUserId);
                ImageLoader.getInstance().displayImage(null, holder.headIcon, ImageOptions.headIconOptions);
                holder.usernameText.setText("");
                holder.profileText.setText("");
                holder.rootView.setOnClickListener(null);
            }
        }
    }

    /**
     * Replaces the list with the chat sessions returned by BlockUtils.removeBlocked; no change
     * notification is sent here, so the caller notifies the adapter after reloading.
     */
    public void reloadItems() {
        items = BlockUtils.removeBlocked(MessageManager.getInstance().getChatSessions());
    }

    /**
     * Drawable id for the visitor row's main icon; returning 0 keeps the layout's icon.
     */
    public abstract int getVisitorIconRes();

    /**
     * Holder shared by both summary row types.
     */
    private class VisitorLineViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        RoundedImageView headIcon;
        TextView countDot;
        TextView titleText;
        TextView logoText;

        RoundedImageView[] headIcons = new RoundedImageView[3];

        VisitorLineViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            headIcon = (RoundedImageView) itemView.findViewById(AppResources.IdRes.ce_message_visitor_or_heart_move_line_icon);
            countDot = (TextView) itemView.findViewById(AppResources.IdRes.ce_message_visitor_or_heart_move_line_count_dot);
            titleText = (TextView) itemView.findViewById(AppResources.IdRes.ce_message_visitor_or_heart_move_line_title);
            logoText = (TextView) itemView.findViewById(AppResources.IdRes.ce_message_visitor_or_heart_move_line_logo);
            for (int i = 0; i < 3; i++) {
                // Slots 0 to 2 are resolved by name through DialogUtils.getViewId, from the ids
                // ending in _1, _2 and _3.
                headIcons[i] = (RoundedImageView) itemView.findViewById(DialogUtils.getViewId(context, "ce_message_visitor_or_heart_move_line_head_icon_" + (i + 1)));
            }
        }
    }

    /**
     * Holder for one chat session row; every view is looked up once, at creation.
     */
    private class ChatLineViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private RoundedImageView headIcon;
        private TextView usernameText;
        private TextView profileText;
        private TextView sessionStatusText;
        private TextView timeText;
        private ImageView unreadDot;
        private ImageView vipIcon;

        private ChatLineViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            headIcon = (RoundedImageView) itemView.findViewById(AppResources.IdRes.ce_message_chat_line_head_icon);
            usernameText = (TextView) itemView.findViewById(AppResources.IdRes.ce_message_chat_line_username);
            profileText = (TextView) itemView.findViewById(AppResources.IdRes.ce_message_chat_line_profile_line);
            sessionStatusText = (TextView) itemView.findViewById(AppResources.IdRes.ce_message_chat_line_session_status);
            timeText = (TextView) itemView.findViewById(AppResources.IdRes.ce_message_chat_line_time);
            unreadDot = (ImageView) itemView.findViewById(AppResources.IdRes.ce_message_chat_line_unread_dot);
            vipIcon = (ImageView) itemView.findViewById(AppResources.IdRes.ce_message_chat_line_vip_icon);
        }
    }
}
