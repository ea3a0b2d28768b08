/*
 * Tests the member profile screen against the stub server. It covers showing a member's details
 * and recording the visit, greeting once, inviting to record, reporting and blocking, closing on
 * unknown ids, hiding empty fields, and locking private photos for viewers without Diamond VIP.
 * The public static helpers are shared building blocks. member creates a filled-in profile, and
 * open launches the screen and waits for it to load or close. texts collects visible text, and
 * serverField and awaitReport read the stub server's private state by reflection. member's profile
 * requests follow its register call directly, so tests log in the viewer only afterwards.
 */
package asian.naughtydate.co.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.data.BlacklistItem;
import asian.naughtydate.cecommon.data.ChatMessage;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.server.CdnUploader;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.cecommon.ui.activity.photo.PhotoViewActivity;
import asian.naughtydate.cecommon.utils.BlockUtils;
import asian.naughtydate.co.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J12–J15: a member's profile, say hi, invite to record, report and block. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {

    @Before
    public void setUp() {
        TestSupport.start();
        LocalCache.getInstance().clearUserData();
    }

    /** A member with a name, a description, labels and one private photo. */
    public static RegisterResult member(CoreEnums.Gender gender, int age, String name) throws Exception {
        // Each request gets a fresh Result and is awaited before the next starts, so the requests
        // run in order and no result object is reused.
        RegisterResult m = TestSupport.register(gender, age);
        TestSupport.Result<MemberProfile> set = new TestSupport.Result<>();
        UserRequests.setProfileValue("name", name, set, null);
        set.await();
        set = new TestSupport.Result<>();
        UserRequests.setProfileValue("description", "Likes tea and long walks", set, null);
        set.await();
        set = new TestSupport.Result<>();
        UserRequests.setProfileLabels(Arrays.asList("Travel", "Music"), set, null);
        set.await();
        set = new TestSupport.Result<>();
        // Exactly one private photo is uploaded, which privatePhotoIsLockedUntilDiamondVip relies
        // on when it expects a single grid cell.
        CdnUploader.uploadCloudObject(photoFile(), CoreEnums.CloudObjectType.PrivatePhoto, set, null);
        set.await();
        return m;
    }

    /**
     * Writes 256 random bytes to a temp .jpg in the app cache dir and returns its path. The bytes
     * are not a real image; only the upload is exercised.
     */
    public static String photoFile() throws Exception {
        File f = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        byte[] bytes = new byte[256];
        new Random().nextBytes(bytes);
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes);
        out.close();
        return f.getPath();
    }

    public static UserDetailActivity open(long memberId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class);
        intent.putExtra("MemberId", memberId);
        final UserDetailActivity activity = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
        final TextView area = (TextView) activity.findViewById(R.id.f_activity_user_detail_personal_introduction);
        // Returns once the introduction text is filled or the screen is finishing, so ids with no
        // member return too instead of waiting on text that never comes.
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing() || area.getText().length() > 0;
            }
        });
        return activity;
    }

    /**
     * Depth-first walk in child order that collects the text of every shown TextView, including
     * subclasses. isShown also checks ancestors, so text under a hidden parent is skipped.
     */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    static boolean isDone(View bar) {
        // The say-hi bar counts as done when its background was created from this drawable
        // resource.
        return shadowOf(bar.getBackground()).getCreatedFromResId() == R.drawable.jaodrxtnfuba;
    }

    public static void idle() {
        // Advances the main looper by one second of simulated time so that posted work and dialog
        // showing complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A field of the stub server's state (package-private there), or of one of its users when id is given. */
    public static Object serverField(Object owner, String name, Object id) throws Exception {
        // With an id, owner must be a Map keyed by user id, and the field is read from that entry.
        // A missing key gives null, and getClass then throws.
        Object target = id == null ? owner : ((Map<?, ?>) owner).get(id);
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** Waits until the stub server holds the report (reporter, reported user, reason). */
    public static void awaitReport(final long... expected) throws Exception {
        final Object server = TestSupport.start();
        // The list is read by reference, so reports added later appear in it. Each entry is a
        // long[] compared element by element against expected.
        final List<?> reports = (List<?>) serverField(server, "reports", null);
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Holds the server object's monitor while iterating its shared list.
                synchronized (server) {
                    for (Object r : reports) {
                        if (Arrays.equals((long[]) r, expected)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void profileShowsTheMemberAndRecordsTheVisit() throws Exception {
        RegisterResult her = member(CoreEnums.Gender.Female, 31, "Mia");
        RegisterResult me = TestSupport.register(CoreEnums.Gender.Male, 30);
        TestSupport.logIn(me);

        UserDetailActivity activity = open(her.id);
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.contains("Mia"));
        // Age appears through a formatted string resource with 31 as its argument.
        assertTrue(shown.contains(activity.getString(R.string.haeeujvanqlc, 31)));
        assertTrue(shown.contains("Likes tea and long walks"));
        assertTrue(shown.contains("Travel"));

        boolean visited = false;
        for (ChatMessage m : Members.received(her)) {
            // Any Visitor message from me among her received messages proves that opening the
            // profile recorded the visit.
            visited |= m.UserId == me.id && m.BehaviorType == CoreEnums.MessageBehaviorType.Visitor.val();
        }
        assertTrue(visited);
    }

    @Test
    public void sayHiGreetsTheMemberOnce() throws Exception {
        RegisterResult her = member(CoreEnums.Gender.Female, 26, "Ann");
        RegisterResult me = TestSupport.register(CoreEnums.Gender.Male, 30);
        TestSupport.logIn(me);

        UserDetailActivity activity = open(her.id);
        View bar = activity.findViewById(R.id.c_bottom_say_hi_button_layout);
        assertFalse(isDone(bar));
        // One click should both show the success toast and switch the bar to its done background.
        bar.performClick();
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.nnpghzfdyvnk), ShadowToast.getTextOfLatestToast());
        assertTrue(isDone(bar));

        // A second visit starts done.
        UserDetailActivity again = open(her.id);
        assertTrue(isDone(again.findViewById(R.id.c_bottom_say_hi_button_layout)));
        // Exactly one greeting reached her; opening the profile again sent none.
        assertEquals(1, Members.greetings(her, me.id));
    }

    @Test
    public void captionInvitesAMemberWithoutRecording() throws Exception {
        RegisterResult her = member(CoreEnums.Gender.Female, 27, "Eve");
        RegisterResult me = TestSupport.register(CoreEnums.Gender.Male, 33);
        TestSupport.logIn(me);

        UserDetailActivity activity = open(her.id);
        TextView caption = (TextView) activity.findViewById(R.id.f_activity_user_detail_recording_text);
        // For a member like this one, the caption shows the invite text rather than a recording.
        assertEquals(activity.getString(R.string.uudhljdivrya), caption.getText().toString());
        caption.performClick();
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.yhqtypmjthgx), ShadowToast.getTextOfLatestToast());
        // serverField is applied twice, first for the users map and then for her invitedToRecord
        // set, which must hold my id.
        assertTrue(((Set<?>) serverField(serverField(TestSupport.start(), "users", null), "invitedToRecord", her.id)).contains(me.id));
    }

    @Test
    public void reportSendsTheReasonAndBlockEndsInABlockSession() throws Exception {
        RegisterResult her = member(CoreEnums.Gender.Female, 29, "Zoe");
        RegisterResult me = TestSupport.register(CoreEnums.Gender.Male, 35);
        TestSupport.logIn(me);

        UserDetailActivity activity = open(her.id);
        View decor = activity.getWindow().getDecorView();
        TitleBarView titleBar = (TitleBarView) activity.findViewById(R.id.f_activity_user_detail_title_bar);
        assertTrue(titleBar.getRightAreaView().isShown());
        titleBar.getRightAreaView().performClick();
        // The title bar's right area opens the report-and-block dialog, and idle lets it appear
        // before its buttons are looked up.
        idle();
        decor.findViewById(AppResources.IdRes.ce_dialog_report_and_blacklist_report).performClick();
        idle();
        ListView reasons = (ListView) decor.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_list);
        // Six reasons are listed. Clicking position 2 should store the report (me, her, 2), which
        // awaitReport polls for.
        assertEquals(6, reasons.getAdapter().getCount());
        reasons.performItemClick(reasons.getChildAt(2), 2, 2);
        awaitReport(me.id, her.id, 2);

        titleBar.getRightAreaView().performClick();
        idle();
        decor.findViewById(AppResources.IdRes.ce_dialog_report_and_blacklist_blacklist).performClick();
        // Blocking finishes the screen at once with result code -16870 and her id in the result
        // extra. The block session reaches the message manager later.
        assertTrue(activity.isFinishing());
        assertEquals(-16870, shadowOf(activity).getResultCode());
        assertEquals(her.id, shadowOf(activity).getResultIntent().getLongExtra("setting_block user id", 0));
        final long blocked = her.id;
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reloading on each poll picks up the block session saved in the background.
                MessageManager.getInstance().reload();
                return MessageManager.getInstance().isBlocked(blocked);
            }
        });
        BlacklistItem session = MessageManager.getInstance().getSession(CoreEnums.MessageBehaviorType.Block, her.id);
        // removeBlocked drops the session of a blocked member, so the one-item list comes back
        // empty.
        assertEquals(0, BlockUtils.removeBlocked(new ArrayList<>(Arrays.asList(session))).size());
    }

    @Test
    public void missingOrUnknownMemberClosesTheScreen() throws Exception {
        TestSupport.logIn(TestSupport.register(CoreEnums.Gender.Male, 30));
        // Neither 0 nor Long.MAX_VALUE matches a member, so open returns through the finishing
        // branch of its wait.
        assertTrue(open(0).isFinishing());
        assertTrue(open(Long.MAX_VALUE).isFinishing());
    }

    @Test
    public void bareMemberHidesAgeAndLabelsAndVipShowsItsIcon() throws Exception {
        // A member with only a description set: no name, no labels and no photo.
        RegisterResult her = TestSupport.register(CoreEnums.Gender.Female, 18);
        TestSupport.Result<MemberProfile> set = new TestSupport.Result<>();
        UserRequests.setProfileValue("description", "New here", set, null);
        set.await();
        StubServer.setVipLevelForTest(her.id, CoreEnums.VipLevel.DiamondVip, 30);
        TestSupport.logIn(TestSupport.register(CoreEnums.Gender.Male, 30));

        UserDetailActivity activity = open(her.id);
        // The age view is empty for this profile, and the label layout is GONE rather than merely
        // hidden.
        assertEquals("", ((TextView) activity.findViewById(R.id.f_activity_user_detail_age)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.f_activity_user_my_label_layout).getVisibility());
        ImageView vip = (ImageView) activity.findViewById(R.id.f_activity_user_vip_icon);
        assertEquals(View.VISIBLE, vip.getVisibility());
        // With Diamond VIP, the icon shows this square drawable.
        assertEquals(R.drawable.f_vip_icon_square_2, shadowOf(vip.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void privatePhotoIsLockedUntilDiamondVip() throws Exception {
        RegisterResult her = member(CoreEnums.Gender.Female, 24, "Lia");
        RegisterResult me = TestSupport.register(CoreEnums.Gender.Male, 40);
        TestSupport.logIn(me);

        UserDetailActivity activity = open(her.id);
        GridView photos = (GridView) activity.findViewById(R.id.f_activity_user_detail_photos_list);
        assertEquals(1, photos.getAdapter().getCount());
        // getView is called directly, so the cell exists without a grid layout pass. The lock is
        // visible while the viewer lacks Diamond VIP.
        View cell = photos.getAdapter().getView(0, null, photos);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.f_inflater_private_photo_lock).getVisibility());
        photos.performItemClick(cell, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());
        // A locked photo opens the VIP screen with the level array {2, 3}.
        assertTrue(Arrays.equals(new int[]{2, 3}, next.getIntArrayExtra("Levels")));

        StubServer.setVipLevelForTest(me.id, CoreEnums.VipLevel.DiamondVip, 30);
        // Logging in again refreshes my cached profile, so the new screen sees the Diamond level.
        TestSupport.logIn(me);
        activity = open(her.id);
        photos = (GridView) activity.findViewById(R.id.f_activity_user_detail_photos_list);
        cell = photos.getAdapter().getView(0, null, photos);
        assertEquals(View.GONE, cell.findViewById(R.id.f_inflater_private_photo_lock).getVisibility());
        photos.performItemClick(cell, 0, 0);
        // Once unlocked, the same click opens the photo viewer instead of the VIP screen.
        assertEquals(PhotoViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
