/*
 * Lists blocked chat users with the ce_ item layout, one row per ChatUser, where each row's delete
 * button unblocks that user. Rows are added through updateItems and drawn by bindItemViewHolder
 * with head image, name and a profile line. A delete tap unblocks through MessageManager, removes
 * the user from the list and redraws all rows. It behaves like BlacklistAdapter and differs only
 * in the layout and view ids it inflates.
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

public class CeBlacklistAdapter extends RecyclerView.Adapter<CeBlacklistAdapter.CeBlacklistViewHolder> {

    /**
     * Backing rows, empty until updateItems runs; adapter position i reads users.get(i).
     */
    private List<ChatUser> users;
    private Context context;

    public CeBlacklistAdapter(Context context) {
        this.context = context;
        users = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public CeBlacklistViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(CeBlacklistViewHolder viewHolder, int i) {
        bindItemViewHolder(viewHolder, i);
    }

    /**
     * A null or empty list returns at once, even with clearOld true, so the old rows stay. Nothing
     * here notifies the RecyclerView, so the caller notifies after updating.
     */
    public void updateItems(List<ChatUser> users, boolean clearOld) {
        if (users == null || users.size() == 0) return;
        if (clearOld) this.users.clear();
        this.users.addAll(users);
    }

    public void bindItemViewHolder(CeBlacklistViewHolder viewHolder, int i) {
        final ChatUser user = users.get(i);
        ImageLoader.getInstance().displayImage(user.IconUrl, viewHolder.headIcon, ImageOptions.headIconOptions);
        viewHolder.nicknameText.setText(user.Name);
        final StringBuilder builder = new StringBuilder();
        // The profile line reads "<age text> <height> <weight> <area>", with a space after each
        // part but the last.
        builder.append(context.getString(AppResources.StringRes.age_format, user.Age)).append(" ");
        builder.append(ProfileOptions.getHeightText(user)).append(" ");
        builder.append(ProfileOptions.getWeightText(user)).append(" ");
        builder.append(user.Area);
        viewHolder.profileText.setText(builder.toString());

        // Captures the user rather than the position, so the tap still targets the right user
        // after earlier removals shift the rows; notifyDataSetChanged then redraws the whole list.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageManager.getInstance().unblockUser(user.UserId);
                users.remove(user);
                notifyDataSetChanged();
            }
        });
    }

    public CeBlacklistViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        return new CeBlacklistViewHolder(View.inflate(context, AppResources.LayoutRes.ce_inflater_blacklist_item, null));
    }

    /**
     * Caches the head image, name, profile text and delete button of one ce_ item layout.
     */
    public class CeBlacklistViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView headIcon;
        TextView nicknameText;

        TextView profileText;
        ImageView deleteButton;

        public CeBlacklistViewHolder(View itemView) {
            super(itemView);
            headIcon = (RoundedImageView) itemView.findViewById(AppResources.IdRes.ce_inflater_blacklist_item_head_view);
            nicknameText = (TextView) itemView.findViewById(AppResources.IdRes.ce_inflater_blacklist_item_nickname);
            profileText = (TextView) itemView.findViewById(AppResources.IdRes.ce_inflater_blacklist_item_profile_view);
            deleteButton = (ImageView) itemView.findViewById(AppResources.IdRes.ce_inflater_blacklist_item_delete_button);
        }
    }
}
