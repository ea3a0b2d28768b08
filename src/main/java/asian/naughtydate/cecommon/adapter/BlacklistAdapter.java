/*
 * Shows blocked chat users in a RecyclerView and lets each row unblock its user. updateItems fills
 * or extends the backing list, and bindItemViewHolder draws a row's head image, name and one-line
 * profile. A tap on the row's delete button unblocks the user through MessageManager, drops that
 * user from the list and redraws every row. The list lives only in this adapter, so rows change
 * only through updateItems or a delete tap.
 */
package asian.naughtydate.cecommon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.data.ChatUser;
import asian.naughtydate.cecommon.message.MessageManager;
import com.makeramen.roundedimageview.RoundedImageView;
import asian.naughtydate.cecommon.utils.ProfileOptions;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BlacklistAdapter extends RecyclerView.Adapter<BlacklistAdapter.BlacklistViewHolder> {

    /**
     * Backing rows, starting empty; position i in the RecyclerView is users.get(i).
     */
    private List<ChatUser> users;
    private Context context;

    public BlacklistAdapter(Context context) {
        this.context = context;
        users = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public BlacklistViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(BlacklistViewHolder viewHolder, int i) {
        bindItemViewHolder(viewHolder, i);
    }

    /**
     * Null or empty input returns before clearOld is applied, so updateItems(emptyList, true)
     * keeps the old rows. No change notification is sent here, so the caller has to notify the
     * adapter before new rows show.
     */
    public void updateItems(List<ChatUser> users, boolean clearOld) {
        if (users == null || users.size() == 0) return;
        if (clearOld) this.users.clear();
        this.users.addAll(users);
    }

    public void bindItemViewHolder(BlacklistViewHolder viewHolder, int i) {
        final ChatUser user = users.get(i);
        ImageLoader.getInstance().displayImage(user.IconUrl, viewHolder.headIcon, ImageOptions.headIconOptions);
        viewHolder.nicknameText.setText(user.Name);
        final StringBuilder builder = new StringBuilder();
        // Builds "<age text> <height> <weight> <area>", each part followed by a space except the
        // area; the age text comes from the age_format string resource filled with user.Age.
        builder.append(context.getString(AppResources.StringRes.age_format, user.Age)).append(" ");
        builder.append(ProfileOptions.getHeightText(user)).append(" ");
        builder.append(ProfileOptions.getWeightText(user)).append(" ");
        builder.append(user.Area);
        viewHolder.profileText.setText(builder.toString());

        // The listener captures the user object, not i, so a tap after other rows were removed
        // still unblocks and removes the right user; remove(Object) takes out the first equal
        // entry, and notifyDataSetChanged rebinds every row.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageManager.getInstance().unblockUser(user.UserId);
                users.remove(user);
                notifyDataSetChanged();
            }
        });
    }

    public BlacklistViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        return new BlacklistViewHolder(View.inflate(context, AppResources.LayoutRes.c_inflater_blacklist_item, null));
    }

    /**
     * Holds the four row views, found once per inflated item so that binds skip findViewById.
     */
    public class BlacklistViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView headIcon;
        TextView nicknameText;

        TextView profileText;
        ImageView deleteButton;

        public BlacklistViewHolder(View itemView) {
            super(itemView);
            headIcon = (RoundedImageView) itemView.findViewById(AppResources.IdRes.c_inflater_blacklist_item_head_view);
            nicknameText = (TextView) itemView.findViewById(AppResources.IdRes.c_inflater_blacklist_item_nickname);
            profileText = (TextView) itemView.findViewById(AppResources.IdRes.c_inflater_blacklist_item_profile_view);
            deleteButton = (ImageView) itemView.findViewById(AppResources.IdRes.c_inflater_blacklist_item_delete_button);
        }
    }
}
