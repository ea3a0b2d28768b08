/*
 * Covers the chat screen against the server TestSupport starts. setUp registers a woman and a man
 * and has her send him "hello". open() delivers that message and builds ChatActivity on her
 * thread. Tests send text with an emoji, a photo and a voice clip, then check the rows, the local
 * Message table and what she received. Others first set the man's VIP level or reply-alert info
 * and check which reply bar shows. lastReceivedByHer reads her messages through Members.received
 * and then logs in as the man again, so later steps act as him.
 */
package asian.naughtydate.co.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.customview.RecordingVoiceView;
import asian.naughtydate.cecommon.data.ChatMessage;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.data.ReplyAlertInfo;
import asian.naughtydate.cecommon.message.ChatMessageManager;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.MessageRequests;
import asian.naughtydate.cecommon.ui.activity.photo.CompressImageActivity;
import asian.naughtydate.co.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;

/** J19: chat with a member in text, emoji, photo and voice; her messages arrive; replies are gated for non-VIP users. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private RegisterResult her;
    private RegisterResult me;
    /**
     * Set by open(); tests must call it before touching the screen.
     */
    private ChatActivity chat;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        LocalCache.getInstance().clearUserData();
        her = TestSupport.register(CoreEnums.Gender.Female, 26);
        me = TestSupport.register(CoreEnums.Gender.Male, 30);
        // Every test starts with this one message from her, so the chat opens with a single row
        // and later sends are counted from there.
        Members.send(her, me.id, "hello");
    }

    /** Her message is delivered, then her chat row is opened as the message list does. */
    private void open() throws Exception {
        // Waits until the chat manager knows her user info, then builds the chat with her id, as
        // her row in the message list would.
        Members.deliverTo(me, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ChatMessageManager.getInstance().getUserInfo(her.id) != null;
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("UserId", her.id);
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        list = (ListView) chat.findViewById(R.id.ce_activity_chat_message_list);
    }

    /**
     * Waits until the adapter holds exactly count rows, since rows arrive asynchronously after a
     * send or a fetch.
     */
    private void awaitRows(final int count) throws Exception {
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
    }

    /**
     * Casts the adapter item to ChatMessage; position 0 is always her "hello".
     */
    private ChatMessage row(int position) {
        return (ChatMessage) list.getAdapter().getItem(position);
    }

    /**
     * Takes her newest received message, then logs in as the man again whatever Members.received
     * left logged in.
     */
    private ChatMessage lastReceivedByHer() throws Exception {
        List<ChatMessage> got = Members.received(her);
        TestSupport.logIn(me);
        return got.get(got.size() - 1);
    }

    /**
     * As a message VIP the man sees the reply bar. Typed text plus a tapped emoji becomes "hi
     * [smile]", which is sent, stored locally after "hello" and received by her. Her next message
     * then arrives as row 2.
     */
    @Test
    public void textWithEmojiGoesToHerAndHerReplyArrives() throws Exception {
        StubServer.setVipLevelForTest(me.id, CoreEnums.VipLevel.MessageVip, 30);
        open();
        assertEquals("hello", row(0).Content);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ce_activity_chat_vip_reply_layout).getVisibility());

        EditText input = (EditText) chat.findViewById(R.id.ce_activity_chat_text_input);
        input.setText("hi ");
        // The cursor sits after "hi ", so the emoji code is inserted there.
        input.setSelection(3);
        chat.findViewById(R.id.ce_activity_chat_emoji_image).performClick();
        final ViewPager pager = (ViewPager) chat.findViewById(R.id.ce_activity_chat_emoji_pagers);
        // The emoji pages load asynchronously; the wait needs at least one page.
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
            }
        });
        // Item 0 of the first emoji page inserts "[smile]" at the cursor, as the assertion after
        // the click shows.
        Members.layout(chat.getWindow().getDecorView());
        ((GridView) pager.getChildAt(0)).performItemClick(null, 0, 0);
        assertEquals("hi [smile]", input.getText().toString());

        // With text in the input, the right button sends; the input then clears and the message
        // becomes row 1.
        chat.findViewById(R.id.ce_activity_right_button_layout).performClick();
        awaitRows(2);
        assertEquals("", input.getText().toString());
        assertEquals("hi [smile]", row(1).Content);
        // Reads her thread from the local Message table in MessageId order, joined with commas, to
        // show both messages were stored.
        assertEquals("hello,hi [smile]", Members.rows("select Content from Message where OtherSideUserId=? order by MessageId",
                String.valueOf(her.id)));
        assertEquals("hi [smile]", lastReceivedByHer().Content);

        // She sends again, and the man must log back in and fetch for the message to reach the
        // open chat.
        Members.send(her, me.id, "how are you?");
        TestSupport.logIn(me);
        DatingApplication.getInstance().fetchMessages();
        awaitRows(3);
        assertEquals("how are you?", row(2).Content);
    }

    /**
     * With an empty input the right button picks a photo instead of sending. The picked JPEG is
     * sent as a Photo. Then a held voice button records a clip that is sent as a Recording ending
     * in .m4a.
     */
    @Test
    public void photoAndVoiceAreUploadedAndSent() throws Exception {
        StubServer.setVipLevelForTest(me.id, CoreEnums.VipLevel.MessageVip, 30);
        open();
        // Send with an empty input picks a photo.
        chat.findViewById(R.id.ce_activity_right_button_layout).performClick();
        // The pick starts CompressImageActivity for a result; receiveResult hands back code 100
        // with the ImagePath extra.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(CompressImageActivity.class.getName(), pick.intent.getComponent().getClassName());
        // A small real JPEG is written to the cache dir so the upload has a decodable file.
        File photo = new File(chat.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(chat).receiveResult(pick.intent, 100, new Intent().putExtra("ImagePath", photo.getPath()));
        awaitRows(2);
        // The local row shows the file URI right away; her copy is a Photo whose content ends in
        // .jpg.
        assertEquals("file://" + photo.getPath(), row(1).Content);
        ChatMessage sent = lastReceivedByHer();
        assertEquals(CoreEnums.MessageContentType.Photo.val(), sent.ContentType);
        assertTrue(sent.Content, sent.Content.endsWith(".jpg"));

        // Voice: the permission is granted, the button is held while the microphone fills the file.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Switches the input to voice mode, which shows the press-to-record button.
        chat.findViewById(R.id.ce_activity_chat_voice_button_layout).performClick();
        View press = chat.findViewById(R.id.ce_activity_chat_press_recording_button);
        assertEquals(View.VISIBLE, press.getVisibility());
        // Touch down starts recording. Bytes are then written to the recording path so the upload
        // has content. The clock moves three seconds before touch up at 3000 ms.
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        RecordingVoiceView recording = (RecordingVoiceView) chat.findViewById(R.id.ce_activity_chat_recording_voice_view);
        Files.write(new File(recording.getRecordingPath()).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A'});
        // The subtitle is set to 0:03 by hand, matching the three seconds the clock is advanced.
        recording.setSubTitleText("0:03");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        press.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 1, 1, 0));
        awaitRows(3);
        assertEquals(CoreEnums.MessageContentType.Recording.val(), row(2).ContentType);
        sent = lastReceivedByHer();
        assertEquals(CoreEnums.MessageContentType.Recording.val(), sent.ContentType);
        assertTrue(sent.Content, sent.Content.endsWith(".m4a"));
    }

    /**
     * A non-VIP man with the server's reply-alert info sees the non-VIP bar. Rating through the
     * popup and dialog opens the market for request 123 and turns the alert off. After the free
     * replies are granted, the reply bar shows and both the cache and the server hold 3.
     */
    @Test
    public void nonVipManWithAlertWhoRatesTheAppGetsFreeReplies() throws Exception {
        TestSupport.logIn(me);
        TestSupport.Result<ReplyAlertInfo> alert = new TestSupport.Result<>();
        MessageRequests.getReplyAlertInfo(alert, null);
        // Stored before open(), so the chat finds it when built.
        LocalCache.getInstance().setReplyAlertInfo(alert.await().value);
        open();
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.ce_activity_chat_vip_reply_layout).getVisibility());
        View nonVip = chat.findViewById(R.id.ce_activity_chat_non_vip_reply_layout);
        assertEquals(View.VISIBLE, nonVip.getVisibility());

        nonVip.performClick();
        // The tap shows a popup; its comment item opens the dialog whose title comes from the
        // alert info.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.f_popup_window_comment).performClick();
        View dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(alert.value.AlertTitle, ((TextView) dialog.findViewById(R.id.ce_dialog_goto_comment_title)).getText().toString());
        dialog.findViewById(R.id.ce_dialog_goto_comment_go).performClick();
        ShadowActivity.IntentForResult market = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(123, market.requestCode);
        assertTrue(market.intent.getDataString().startsWith("market://details?id="));
        assertFalse(LocalCache.getInstance().getReplyAlertInfo().Alert);

        // The server grants the free replies for rating; they are kept and the reply input shows.
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chat.findViewById(R.id.ce_activity_chat_vip_reply_layout).getVisibility() == View.VISIBLE;
            }
        });
        // The locally kept count and the one the server reports must both be 3.
        assertEquals(3, LocalCache.getInstance().getReplyAlertInfo().FreeMessageCount);
        TestSupport.Result<ReplyAlertInfo> server = new TestSupport.Result<>();
        MessageRequests.getReplyAlertInfo(server, null);
        assertEquals(3, server.await().value.FreeMessageCount);
    }

    /**
     * With one free reply cached and no VIP, the reply bar shows. One send uses it up and the bar
     * flips to the non-VIP one. Tapping that bar, with no alert and no replies left, opens
     * VipActivity.
     */
    @Test
    public void eachSendUsesAFreeReplyUntilNoneIsLeft() throws Exception {
        ReplyAlertInfo info = new ReplyAlertInfo();
        info.FreeMessageCount = 1;
        TestSupport.logIn(me);
        LocalCache.getInstance().setReplyAlertInfo(info);
        open();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ce_activity_chat_vip_reply_layout).getVisibility());

        ((EditText) chat.findViewById(R.id.ce_activity_chat_text_input)).setText("thanks");
        chat.findViewById(R.id.ce_activity_right_button_layout).performClick();
        awaitRows(2);
        // The count drop and the bar switch follow the send asynchronously, so both are awaited in
        // one condition.
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LocalCache.getInstance().getReplyAlertInfo().FreeMessageCount == 0
                        && chat.findViewById(R.id.ce_activity_chat_vip_reply_layout).getVisibility() != View.VISIBLE;
            }
        });
        // INVISIBLE rather than GONE, as in the rating test before the replies are granted.
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.ce_activity_chat_vip_reply_layout).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ce_activity_chat_non_vip_reply_layout).getVisibility());
        assertEquals("thanks", lastReceivedByHer().Content);
        // Without the alert and without free replies the bar leads to the VIP screen.
        chat.findViewById(R.id.ce_activity_chat_non_vip_reply_layout).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
