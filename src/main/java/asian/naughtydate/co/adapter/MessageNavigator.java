/*
 * Turns taps in the shared message list into screens. A behavior entry opens MessageListActivity
 * for that behavior. A chat entry first marks that user's chat session read in MessageManager,
 * then opens ChatActivity for the other user. The visitor entry uses this app's visitor icon.
 */
package asian.naughtydate.co.adapter;

import android.content.Context;
import android.content.Intent;

import asian.naughtydate.cecommon.adapter.MessageListAdapter;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.BlacklistItem;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.MessageListActivity;
import asian.naughtydate.co.activity.ChatActivity;

public class MessageNavigator extends MessageListAdapter {

    public MessageNavigator(Context context) {
        super(context);
    }

    @Override
    protected void onBehaviorClicked(CoreEnums.MessageBehaviorType behaviorType) {

        Intent intent = new Intent(context, MessageListActivity.class);
        // The extra carries the result of val(), not the enum, so the receiver has to read it
        // under the same key and turn it back into a type itself.
        intent.putExtra("MessageBehaviorType", behaviorType.val());
        context.startActivity(intent);
    }

    @Override
    protected void onChatClicked(BlacklistItem item) {

        // The session is marked read before the chat screen starts, keyed by the other user's id
        // under the Chat behavior type.
        MessageManager.getInstance().markSessionRead(CoreEnums.MessageBehaviorType.Chat, item.OtherSideUserId);
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("UserId", item.OtherSideUserId);
        context.startActivity(intent);
    }

    @Override
    public int getVisitorIconRes() {

        return R.drawable.ic_visitor;
    }

}
