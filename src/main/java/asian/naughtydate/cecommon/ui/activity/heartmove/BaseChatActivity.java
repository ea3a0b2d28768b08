/*
 * Specialises ChatActivity for plain chat sessions; subclasses supply the member adapter, the
 * reaction to a reply without VIP and the question-set screen. createListAdapter records the
 * partner's id and builds the adapter from a cached or assembled profile. When the question screen
 * returns RESULT_OK on vipRequestCode, onActivityResult sends the current user's saved question
 * set to that partner and adds the sent message locally. The emoji callbacks edit the text input
 * at the cursor, and onMessageChanged reloads the adapter on the UI thread.
 */
package asian.naughtydate.cecommon.ui.activity.heartmove;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.view.View;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.adapter.BaseMemberAdapter;
import asian.naughtydate.cecommon.adapter.ClickListenerAdapter;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.EmojiEditText;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.data.AnswerSubmit;
import asian.naughtydate.cecommon.data.ChatMessage;
import asian.naughtydate.cecommon.data.ChatUser;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.EmojiItem;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.data.QuestionAnswer;
import asian.naughtydate.cecommon.message.ChatMessageManager;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.server.MessageRequests;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.JsonUtil;
import asian.naughtydate.cecommon.utils.VipResourceUtil;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.Collections;
import java.util.List;

/**
 * Chat screen of the app: the conversation list comes from createMemberAdapter, replying without
 * VIP goes to onMessageContentType, and the title bar's right icon opens the VIP-level question
 * set through openVipLevelQuestion. Emojis are typed into the input as "[name]" codes.
 */
public abstract class BaseChatActivity extends ChatActivity {

    /**
     * onActivityResult acts only on results carrying this code, so the question screen has to be
     * started with it.
     */
    protected int vipRequestCode = 2000;
    private BaseMemberAdapter memberAdapter;
    /**
     * Set in createListAdapter and used as the receiver in onActivityResult; it is 0 until
     * createListAdapter has run.
     */
    private long chatUserId;

    protected abstract BaseMemberAdapter createMemberAdapter(BaseActivity activity, MemberProfile profile);

    protected abstract void onMessageContentType(CoreEnums.MessageContentType messageContentType);

    protected abstract void openVipLevelQuestion();

    @Override
    protected int getChatType() {
        // Chat's code is 0.
        return CoreEnums.MessageBehaviorType.Chat.val();
    }

    @Override
    protected ClickListenerAdapter createListAdapter(Activity activity, long userId) {
        chatUserId = userId;
        // MessageManager's cached profile is used when there is one.
        MemberProfile member = MessageManager.getInstance().getCachedUser(userId);
        if (member == null) {
            // No cached profile: the conversation's chat-user record stands in for it.
            ChatUser user = ChatMessageManager.getInstance().getUserInfo(userId);
            // The assembled profile fills only id, name, icon and gender; every other field keeps
            // its default.
            member = new MemberProfile();
            member.Id = userId;
            member.Name = user.Name;
            member.IconUrl = user.IconUrl;
            member.Gender = (byte) user.Gender;
        }
        // Kept so onMessageChanged can reload it.
        memberAdapter = createMemberAdapter(this, member);
        return memberAdapter;
    }

    @Override
    protected void openBuyVip() {
        // Buying VIP is routed through onMessageContentType with Txt, so the subclass decides what
        // happens.
        onMessageContentType(CoreEnums.MessageContentType.Txt);
    }

    @Override
    protected void setupTitleBar(TitleBarView titleBar) {
        titleBar.initLeftButton();
        // The icon is always the DiamondVip one (code 2), whatever the current user's level.
        titleBar.setRightIcon(VipResourceUtil.getVipIcon(CoreEnums.VipLevel.DiamondVip.val()));
        titleBar.getRightAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVipLevelQuestion();
            }
        });
    }

    /**
     * Once the question set is saved (RESULT_OK), it goes to the partner as a question message:
     * the leave words and the answers, which the partner answers in MultiQuestionAnswerActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so ChatActivity still sees every result.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == vipRequestCode && resultCode == RESULT_OK) {
            // QuestionContent becomes the leave words, and Questions, a JSON list of
            // QuestionAnswer, is parsed and serialised again inside the AnswerSubmit.
            MemberProfile me = CurrentUser.getUser();
            // final so the callback can reuse exactly the JSON that was sent for the local copy.
            final String json = JsonUtil.toJson(new AnswerSubmit(me.QuestionContent,
                    JsonUtil.fromJson(me.Questions, new TypeToken<List<QuestionAnswer>>() {})));
            MessageRequests.sendMessage(chatUserId, json, CoreEnums.MessageContentType.MultiQuestionJson, new ResponseCallback<MessageRequests.SendResult>() {
                @Override
                public void onSuccess(MessageRequests.SendResult result) {
                    // The local copy carries the id the server assigned to the sent message.
                    ChatMessage message = createMessage(result.messageId, json, CoreEnums.MessageContentType.MultiQuestionJson);
                    ChatMessageManager.getInstance().addMessages(Collections.singletonList(message));
                }

                @Override
                public void onFailure(Request request, Response response, Exception e) {
                    // A failed send only shows a toast, and nothing is added locally.
                    showToastResId(AppResources.string.ce_send_fail);
                }
            }, this);
        }
    }

    @Override
    public void onMessageChanged() {
        // ChatMessageManager calls this on the thread that added the message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // memberAdapter comes from createListAdapter; the reload is posted to the UI
                // thread because the adapter drives views.
                memberAdapter.reload();
            }
        });
    }

    @Override
    public void onEmojiSelected(EmojiItem item) {
        // The padding cells of the last emoji page hold no emoji.
        if (item != null) {
            EmojiEditText input = findView(AppResources.id.ce_activity_chat_text_input);
            // getSelectionStart is -1 when there is no cursor, and max turns that into inserting
            // at the start; a 7-character code at cursor 5 fills positions 5 to 11.
            input.getText().insert(Math.max(0, input.getSelectionStart()), item.Name);
        }
    }

    /**
     * Deletes the character before the cursor, or the whole "[name]" code ending there.
     */
    @Override
    public void onDeleteSelected() {
        EmojiEditText input = findView(AppResources.id.ce_activity_chat_text_input);
        // A missing cursor (-1) or a cursor at 0 fails the check below, so nothing is deleted.
        int end = input.getSelectionStart();
        if (end > 0) {
            String before = input.getText().subSequence(0, end).toString();
            int open = before.lastIndexOf('[');
            // The last "[" before the cursor must have its first "]" right before the cursor:
            // "hi[ab]" with cursor 6 deletes "[ab]" from 2, while "[a]b]" with cursor 5 and "a]"
            // with cursor 2 delete just one character.
            int start = before.endsWith("]") && open >= 0 && before.indexOf(']', open) == end - 1 ? open : end - 1;
            input.getText().delete(start, end);
        }
    }

    /**
     * These watcher callbacks are overridden with no action, so typing triggers nothing in this
     * class beyond the edit itself.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
