/*
 * A Robolectric test of the list of members the logged-in user has heart-moved. The test likes a
 * female member on the server and records it locally, then reaches the list from the heart count
 * on the main screen's second tab. It checks the row's contents, that tapping a row opens her
 * detail, and that delete asks first and then clears her from the list, the message cache, the
 * chat database and the count. Results are handed between screens with receiveResult.
 */
package asian.naughtydate.co.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.server.ServerClient;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.co.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** J11: my heart-moved members, from the heart count on tab 2. */
@RunWith(RobolectricTestRunner.class)
public class MemberListActivityTest {

    @Before
    public void setUp() {
        TestSupport.start();
        LocalCache.getInstance().clearUserData();
    }

    @Test
    public void listOpenAndDeleteMyHeartMoves() throws Exception {
        RegisterResult her = TestSupport.register(CoreEnums.Gender.Female, 26);
        // Giving her a VIP level makes the VIP badge on her row visible.
        StubServer.setVipLevelForTest(her.id, CoreEnums.VipLevel.DiamondVip, 30);
        TestSupport.logIn(TestSupport.register(CoreEnums.Gender.Male, 31));
        // Reloaded after logging in, so the message cache belongs to the new user before it
        // records the like.
        MessageManager.getInstance().reload();
        // liked as the like button on her card does it
        TestSupport.Result<ServerClient.EmptyResult> liked = new TestSupport.Result<>();
        // The server records the like, and heartMoveUser then records it locally with her fetched
        // profile; both steps are needed for her to show in the list.
        UserRequests.heartMove(her.id, liked, null);
        assertNotNull(liked.await().value);
        TestSupport.Result<MemberProfile> profile = new TestSupport.Result<>();
        UserRequests.getUserProfile(her.id, profile, null);
        MessageManager.getInstance().heartMoveUser(profile.await().value);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.f_bottom_select_2).performClick();
        TextView count = (TextView) main.findViewById(R.id.f_love_fragment_heart_count);
        // The heart count on tab 2 shows the one liked member.
        assertEquals("1", count.getText().toString());
        count.performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MemberListActivity.class.getName(), open.intent.getComponent().getClassName());

        MemberListActivity list = Robolectric.buildActivity(MemberListActivity.class, open.intent).setup().get();
        // The list view's id comes from the shared module's R class, not this app's.
        ListView rows = (ListView) list.findViewById(asian.naughtydate.cecommon.R.id.ce_activity_heart_move_list_view);
        View row = rows.getChildAt(0);
        // The name field shows her id as text.
        assertEquals(String.valueOf(her.id), ((TextView) row.findViewById(AppResources.IdRes.ce_inflater_activity_heart_move_user_name)).getText().toString());
        // The description begins with her age, formatted as the age string with 26.
        assertTrue(((TextView) row.findViewById(AppResources.IdRes.ce_inflater_activity_heart_move_profile_description)).getText().toString()
                .startsWith(list.getString(AppResources.StringRes.age_format, 26)));
        assertEquals(View.VISIBLE, row.findViewById(AppResources.IdRes.ce_inflater_activity_heart_move_user_vip_level).getVisibility());

        rows.performItemClick(row, 0, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives her id under the MemberId extra.
        assertEquals(her.id, detail.getLongExtra("MemberId", 0));

        // delete asks first; cancel keeps her
        row.findViewById(AppResources.IdRes.ce_inflater_activity_heart_move_delete).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        // Choosing cancel leaves both the row and the local like in place.
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(MessageManager.getInstance().isHeartMoved(her.id));

        row.findViewById(AppResources.IdRes.ce_inflater_activity_heart_move_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After confirming, the row, the local like and her HeartMove row in the chat database's
        // UserSessionStatus table are all gone.
        assertEquals(0, rows.getAdapter().getCount());
        assertFalse(MessageManager.getInstance().isHeartMoved(her.id));
        assertEquals("0", Members.rows("select count(*) from UserSessionStatus where BehaviorType=? and OtherSideUserId=?",
                String.valueOf(CoreEnums.MessageBehaviorType.HeartMove.val()), String.valueOf(her.id)));
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        // The last broadcast sent must carry this action.
        assertEquals("com.tingyisou.MutualHeartMove", broadcast.getAction());

        // The list screen's result is handed back as cancelled with no data, and the main screen
        // still shows the new count of 0.
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
        assertEquals("0", count.getText().toString());
    }
}
