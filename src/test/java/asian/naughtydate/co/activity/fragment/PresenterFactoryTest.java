package asian.naughtydate.co.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberDetail;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.server.MessageRequests;
import asian.naughtydate.cecommon.server.ServerClient;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.ChatActivity;
import asian.naughtydate.co.activity.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PresenterFactoryTest {

    @Before
    public void setUp() {
        TestSupport.start();
        LocalCache.getInstance().clearUserData();
    }

    @Test
    public void deliveredMessagesFillTheList() throws Exception {
        final RegisterResult b = TestSupport.register(CoreEnums.Gender.Female, 26);
        final RegisterResult a = TestSupport.register(CoreEnums.Gender.Male, 30);
        TestSupport.logIn(b);
        TestSupport.Result<MemberDetail> visit = new TestSupport.Result<>();
        UserRequests.getUserProfileWithBodyShows(a.id, visit, null);
        visit.await();
        TestSupport.Result<ServerClient.EmptyResult> hm = new TestSupport.Result<>();
        UserRequests.heartMove(a.id, hm, null);
        hm.await();
        TestSupport.Result<MessageRequests.SendResult> sent = new TestSupport.Result<>();
        MessageRequests.sendMessage(a.id, "hello a", CoreEnums.MessageContentType.Txt, sent, null);
        sent.await();
        TestSupport.logIn(a);

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MessageManager.getInstance().getSession(CoreEnums.MessageBehaviorType.Chat, b.id) != null
                        && MessageManager.getInstance().getVisitorCount() == 1;
            }
        });
        main.findViewById(getId(main, "f_bottom_select_3")).performClick();
        TestSupport.await(new Callable<Boolean>() { public Boolean call() { return true; } });
        RecyclerView list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PresenterFactory) {
                list = (RecyclerView) f.getView().findViewById(R.id.ce_fragment_message_v2_content_list);
            }
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        System.out.println("children " + list.getChildCount() + " items " + list.getAdapter().getItemCount());
        View visitors = list.getChildAt(0);
        System.out.println("visitor count " + ((TextView) visitors.findViewById(R.id.ce_message_visitor_or_heart_move_line_count_dot)).getText());
        View mutual = list.getChildAt(1);
        System.out.println("mutual count " + ((TextView) mutual.findViewById(R.id.ce_message_visitor_or_heart_move_line_count_dot)).getText());
        View chat = list.getChildAt(2);
        System.out.println("chat " + ((TextView) chat.findViewById(R.id.ce_message_chat_line_username)).getText()
            + " / " + ((TextView) chat.findViewById(R.id.ce_message_chat_line_profile_line)).getText()
            + " / " + ((TextView) chat.findViewById(R.id.ce_message_chat_line_session_status)).getText());
        chat.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(b.id, next.getLongExtra("UserId", 0));
    }

    private static int getId(MainActivity a, String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }
}
