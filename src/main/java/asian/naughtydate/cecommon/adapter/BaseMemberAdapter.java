/*
 * Shows one member's conversation as rows built in code on every getView, from a copy of
 * ChatMessageManager's list for member.Id taken by reload. Each row's side comes from comparing
 * the message's UserId with the current user, and the content type chooses an AudioPlayerView, an
 * ImageView or a TextView. Clicks from the head and from selected contents all go to onClick,
 * which tells them apart by the tag: the member object on the head, the ChatMessage on a content.
 * Subclasses supply what onMemberClicked and onPremiumRequired do.
 */
package asian.naughtydate.cecommon.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.AudioPlayerView;
import asian.naughtydate.cecommon.customview.EmojiEditText;
import asian.naughtydate.cecommon.data.AnswerSubmit;
import asian.naughtydate.cecommon.data.ChatMessage;
import asian.naughtydate.cecommon.data.CoreEnums.Gender;
import asian.naughtydate.cecommon.data.CoreEnums.MessageContentType;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.message.ChatMessageManager;
import asian.naughtydate.cecommon.ui.activity.question.MultiQuestionAnswerActivity;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.JsonUtil;
import asian.naughtydate.cecommon.utils.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages of the conversation with one member, oldest first: the member's on the left beside the
 * member's head, the current user's on the right. Photos and recordings are shown from their
 * "file://" or http content. A tap on the head goes to onMemberClicked; a private message is locked
 * for users without VIP, and a tap on it goes to onPremiumRequired. A tap on the member's question
 * set (MultiQuestionJson) opens MultiQuestionAnswerActivity.
 */
public abstract class BaseMemberAdapter extends ClickListenerAdapter {

    protected BaseActivity activity;
    private final MemberProfile member;
    /**
     * A private copy, so later changes in ChatMessageManager show only after the next reload.
     */
    private List<ChatMessage> messages = new ArrayList<ChatMessage>();

    public BaseMemberAdapter(BaseActivity activity, MemberProfile member) {
        this.activity = activity;
        this.member = member;
        // Runs from the constructor, so member must be non-null here and subclass fields are not
        // yet assigned when notifyDataSetChanged fires.
        reload();
    }

    protected abstract void onMemberClicked(MemberProfile member);

    protected abstract void onPremiumRequired();

    /**
     * Takes a copy of the conversation as ChatMessageManager holds it now. Must run on the UI
     * thread.
     */
    public void reload() {
        messages = new ArrayList<ChatMessage>(ChatMessageManager.getInstance().getMessages(member.Id));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The message id serves as the item id, so each row is identified by its message.
        return messages.get(position).MessageId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = messages.get(position);
        boolean mine = message.UserId == CurrentUser.getUserId();
        // convertView is never reused: each call builds a new row, so scrolling recreates players
        // and images; a detached AudioPlayerView stops its own playback.
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
        row.setPadding(dp(8), dp(4), dp(8), dp(4));
        if (!mine) {
            ImageView head = new ImageView(activity);
            ImageLoader.getInstance().displayImage(member.IconUrl, head,
                    member.Gender == Gender.Female.val() ? ImageOptions.femaleAvatar : ImageOptions.maleAvatar);
            head.setTag(member);
            head.setOnClickListener(this);
            row.addView(head, new LinearLayout.LayoutParams(dp(40), dp(40)));
        }

        // Example: a Private message seen by a user without VIP is locked; the same message seen
        // by a VIP shows its image.
        boolean locked = message.ContentType == MessageContentType.Private.val() && !CurrentUser.isVip();
        View content;
        if (message.ContentType == MessageContentType.Recording.val()) {
            AudioPlayerView player = new AudioPlayerView(activity);
            player.setAudioPath(message.Content);
            player.setIsLocalRecording(message.Content.startsWith("file://"));
            content = player;
        } else if (locked || message.ContentType == MessageContentType.Photo.val()
                || message.ContentType == MessageContentType.Private.val()) {
            ImageView photo = new ImageView(activity);
            photo.setAdjustViewBounds(true);
            photo.setMaxWidth(dp(160));
            photo.setMaxHeight(dp(160));
            // A locked message passes a null URI, so the loader shows the gender placeholder that
            // forGender sets for an empty URI instead of the private image.
            ImageLoader.getInstance().displayImage(locked ? null : message.Content, photo,
                    member.Gender == Gender.Female.val() ? ImageOptions.femaleImageOptions : ImageOptions.maleImageOptions);
            content = photo;
        } else {
            TextView text = new TextView(activity);
            if (message.ContentType == MessageContentType.MultiQuestionJson.val()) {
                // The text is the sheet's Content followed by a newline when present, then the
                // answerQuestion string; with no Content only that string shows.
                AnswerSubmit sheet = JsonUtil.fromJson(message.Content, new TypeToken<AnswerSubmit>() {});
                text.setText((StringUtils.isEmpty(sheet.Content) ? "" : sheet.Content + "\n") + activity.getString(AppResources.StringRes.answerQuestion));
            } else {
                text.setText(message.Content, TextView.BufferType.SPANNABLE);
                // The cast holds because the text was set with BufferType.SPANNABLE.
                EmojiEditText.showEmojiImages((Spannable) text.getText(), text);
            }
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(mine ? Color.rgb(0xD5, 0xF0, 0xC8) : Color.WHITE);
            text.setPadding(dp(10), dp(6), dp(10), dp(6));
            content = text;
        }
        // && binds tighter than ||: clickable are locked messages and the member's question sets;
        // the user's own messages and other contents get no listener.
        if (locked || !mine && message.ContentType == MessageContentType.MultiQuestionJson.val()) {
            content.setTag(message);
            content.setOnClickListener(this);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(6), 0, dp(6), 0);
        row.addView(content, params);
        return row;
    }

    @Override
    public void onClick(View v) {
        // An identity check is enough because the head's tag is this same member object.
        if (v.getTag() == member) {
            onMemberClicked(member);
        } else if (((ChatMessage) v.getTag()).ContentType == MessageContentType.MultiQuestionJson.val()) {
            // The member's question set: answered one question at a time, then the match rate.
            ChatMessage message = (ChatMessage) v.getTag();
            // The question JSON, the member's head URL, the message id and the member id go to the
            // answering screen under these extra keys.
            Intent intent = new Intent(activity, MultiQuestionAnswerActivity.class);
            intent.putExtra("QuestionMessage", message.Content);
            intent.putExtra("myAnswerView", member.IconUrl);
            intent.putExtra("MessageId", message.MessageId);
            intent.putExtra("UserId", member.Id);
            activity.startActivity(intent);
        } else {
            // The only other tagged content is a locked private message.
            onPremiumRequired();
        }
    }

    private int dp(int value) {
        // Converts dp to pixels with the display density, e.g. at density 2.0 dp(8) gives 16; the
        // cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }
}
