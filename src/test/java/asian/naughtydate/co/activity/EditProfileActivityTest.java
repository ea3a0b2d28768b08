/*
 * Robolectric tests of editing the profile, partner conditions, self-introduction and labels
 * against a stub server started for each test. Each test works as a newly registered and logged-in
 * 30-year-old female member. Tests drive the edit screen's views, then check what the server,
 * LocalCache and a freshly built screen hold. Child screens started for a result never reply on
 * their own here, so their result intent is handed back with receiveResult. Saving is
 * asynchronous, so tests poll with awaitFinish or TestSupport.await before asserting.
 */
package asian.naughtydate.co.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.customview.LabelListView;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.cecommon.ui.activity.profile.InterceptLabelActivity;
import asian.naughtydate.cecommon.ui.activity.profile.RecordingActivity;
import asian.naughtydate.cecommon.utils.ProfileOptions;
import asian.naughtydate.co.R;
import stubserver.StubServer;

import com.squareup.okhttp.Interceptor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** J26 edit profile and partner conditions, J27 self-introduction, J28 labels. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    /**
     * Kept so the recording test can lock it and hold an upload at the server until the screen is
     * destroyed.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
        // Cleared before logging in, so no profile, partner condition or labels from an earlier
        // test are shown on the screen.
        LocalCache.getInstance().clearUserData();
        TestSupport.logIn(TestSupport.register(CoreEnums.Gender.Female, 30));
    }

    /**
     * Fetches the profile as the server holds it, not LocalCache's copy, so a test can tell a real
     * save from a cache-only change; await blocks until the request's callback has fired.
     */
    private static MemberProfile serverProfile() throws Exception {
        TestSupport.Result<MemberProfile> profile = new TestSupport.Result<>();
        UserRequests.getProfiles(profile, null);
        return profile.await().value;
    }

    /** Taps a picker row and chooses the option at the index in its dialog. */
    private static void pick(View row, int index) {
        row.performClick();
        // The latest alert dialog is the picker that the row's click just opened, and clickOnItem
        // selects the option at that index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /**
     * A save only finishes the screen after the server replies, so this polls isFinishing instead
     * of asserting it straight after the click.
     */
    private static void awaitFinish(final Activity activity) throws Exception {
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Opens a screen from the edit profile screen and checks the request code it was started with. */
    private static IntentForResult opened(EditProfileActivity edit, int viewId, Class<?> screen, int requestCode) {
        edit.findViewById(viewId).performClick();
        IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // Only the low 16 bits are compared because a request started from a support fragment
        // carries the fragment's index in the upper bits; for example, code 1 from the fragment at
        // index 0 arrives as 0x10001, and masking gives 1.
        assertEquals(requestCode, started.requestCode & 0xffff);
        return started;
    }

    @Test
    public void savesChangedFieldsAndKeepsPartnerConditionsLocally() throws Exception {
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // Opening the recorder happens first and is only checked here; nothing is recorded in this
        // test.
        IntentForResult recording = opened(activity, R.id.f_fragment_edit_personal_profile_to_recording_area,
                RecordingActivity.class, 1);
        assertTrue(recording.intent.getBooleanExtra("fromEditProfile", false));

        ((EditText) activity.findViewById(R.id.f_include_intercept_input_nickname)).setText("Mia");
        pick(activity.findViewById(R.id.f_include_intercept_select_income), 2);
        // partner conditions: a header, then province, height and income rows
        ViewGroup conditions = (ViewGroup) activity.findViewById(R.id.f_fragment_choose_lover_condition_lines_layout);
        // Child 3 of the conditions layout is the income row (header 0, province 1, height 2), and
        // its child 1 is the tappable value that opens the picker; option 5 is chosen.
        pick(((ViewGroup) conditions.getChildAt(3)).getChildAt(1), 5);
        View save = ((TitleBarView) activity.findViewById(R.id.title_bar_view)).getRightAreaView();
        // The title bar's right area is the save button, and it must be visible before it can be
        // tapped.
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        awaitFinish(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String income = ProfileOptions.getIncomeOptions().get(2).key;
        String partnerIncome = ProfileOptions.getIncomeOptions().get(5).key;
        MemberProfile server = serverProfile();
        assertEquals("Mia", server.Name);
        assertEquals(income, server.Income);
        // Height was never touched on the screen, so the server must still hold its initial 0.
        assertEquals(0, server.Height);
        assertEquals("Mia", LocalCache.getInstance().getProfile().Name);
        // The partner income goes only into LocalCache's condition map under the key "income"; the
        // server profile has no field for it.
        assertEquals(partnerIncome, LocalCache.getInstance().getChooseLoverCondition().get("income"));

        // A fresh screen must read both values back: the partner income from the cached conditions
        // and the member's own income from the saved profile. Each row shows the option's key.
        activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        conditions = (ViewGroup) activity.findViewById(R.id.f_fragment_choose_lover_condition_lines_layout);
        assertEquals(partnerIncome, ((TextView) ((ViewGroup) conditions.getChildAt(3)).getChildAt(1)).getText().toString());
        assertEquals(income, ((TextView) activity.findViewById(R.id.f_include_intercept_select_income)).getText().toString());
    }

    @Test
    public void aScreenRestoredAfterARotationSavesWhatItShows() throws Exception {
        ActivityController<EditProfileActivity> screen = Robolectric.buildActivity(EditProfileActivity.class).setup();
        // recreate replaces the activity as a rotation does, so the instance must be fetched again
        // with get() afterwards.
        screen.recreate();
        EditProfileActivity activity = screen.get();
        ((EditText) activity.findViewById(R.id.f_include_intercept_input_nickname)).setText("Ana");
        ((TitleBarView) activity.findViewById(R.id.title_bar_view)).getRightAreaView().performClick();
        awaitFinish(activity);
        // The name typed on the restored screen is the one that reaches the server.
        assertEquals("Ana", serverProfile().Name);
    }

    @Test
    public void aRecordingUploadThatFailsAfterTheScreenClosedCrashesNothing() throws Exception {
        ActivityController<EditProfileActivity> screen = Robolectric.buildActivity(EditProfileActivity.class).setup();
        IntentForResult recording = opened(screen.get(), R.id.f_fragment_edit_personal_profile_to_recording_area,
                RecordingActivity.class, 1);
        // A three-byte temp file is the recording that the upload sends; its content is not
        // checked.
        File voice = File.createTempFile("voice", ".m4a");
        Files.write(voice.toPath(), new byte[]{1, 2, 3});
        // Lets the request reach the server and closes the reply, then throws, so the client sees
        // a lost connection after the server has already handled the upload.
        Interceptor lost = chain -> {
            chain.proceed(chain.request()).body().close();
            throw new IOException("connection lost");
        };
        // The interceptor goes on the shared client used by every test, which is why the finally
        // block removes it.
        TestSupport.client().interceptors().add(lost);
        try {
            // the upload waits at the server until the screen is gone
            synchronized (server) {
                // Handing back result code 100 with a recordingPath starts the upload while the
                // server lock is still held.
                shadowOf(screen.get()).receiveResult(recording.intent, 100, new Intent().putExtra("recordingPath", voice.getPath()));
                screen.pause().stop().destroy();
            }
            // Waits for outstanding replies; the short sleep then gives the failure callback time
            // to run against the destroyed screen.
            TestSupport.awaitReplies();
            Thread.sleep(200);
            // The upload's failure, arriving after the screen was destroyed, must not have led to
            // the process being killed.
            assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            TestSupport.client().interceptors().remove(lost);
        }
    }

    @Test
    public void introductionIsSavedAndShown() throws Exception {
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        IntentForResult started = opened(edit, R.id.f_fragment_edit_personal_input_introduction_button,
                IntroductionEditActivity.class, 5);
        IntroductionEditActivity intro = Robolectric.buildActivity(IntroductionEditActivity.class, started.intent).setup().get();
        View confirm = intro.findViewById(R.id.f_include_intercept_introduction_confirm_button);
        // Confirming while the text is still empty must show the toast and keep the screen open.
        confirm.performClick();
        assertEquals(intro.getString(R.string.akpllttunxzc), ShadowToast.getTextOfLatestToast());
        assertFalse(intro.isFinishing());

        ((EditText) intro.findViewById(R.id.f_include_intercept_introduction_edit_text)).setText("I like hiking");
        confirm.performClick();
        awaitFinish(intro);
        // Result code 23 is what the introduction screen sets on success; the edit screen is given
        // the same code along with the result intent.
        assertEquals(23, shadowOf(intro).getResultCode());
        shadowOf(edit).receiveResult(started.intent, 23, shadowOf(intro).getResultIntent());

        // The introduction button shows the saved text, and the same text must reach both the
        // cache and the server.
        assertEquals("I like hiking",
                ((TextView) edit.findViewById(R.id.f_fragment_edit_personal_input_introduction_button)).getText().toString());
        assertEquals("I like hiking", LocalCache.getInstance().getProfile().Description);
        assertEquals("I like hiking", serverProfile().Description);
    }

    private static void tap(LabelListView list, int position) {
        // The position doubles as the item id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Runs the label picker from the edit screen: taps, confirms, and hands the result back. */
    private static void chooseLabels(EditProfileActivity edit, int... positions) throws Exception {
        IntentForResult started = opened(edit, R.id.f_include_intercept_select_label_area, InterceptLabelActivity.class, 10);
        // The picker is built from the intent the edit screen started it with, so it opens with
        // the labels already saved as chosen.
        InterceptLabelActivity picker = Robolectric.buildActivity(InterceptLabelActivity.class, started.intent).setup().get();
        LabelListView list = (LabelListView) picker.findViewById(AppResources.IdRes.f_include_intercept_label_character_list);
        // Taps happen in the given order, and tapping a chosen label again lets it go.
        for (int position : positions) {
            tap(list, position);
        }
        picker.findViewById(AppResources.IdRes.f_include_intercept_label_confirm_button).performClick();
        // The picker finishes on confirm without waiting for the server, so this is asserted
        // straight away with result code 9.
        assertTrue(picker.isFinishing());
        assertEquals(9, shadowOf(picker).getResultCode());
        shadowOf(edit).receiveResult(started.intent, 9, shadowOf(picker).getResultIntent());
    }

    /** Waits for the saved labels, ending with the given one, in LocalCache and returns those the server holds. */
    private static String[] awaitSavedLabels(final int count, final String last) throws Exception {
        // Polls the cache until it holds exactly count labels and the last one matches, so labels
        // saved by an earlier round cannot satisfy the wait.
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String[] labels = LocalCache.getInstance().getProfile().Labels;
                return labels != null && labels.length == count && labels[count - 1].equals(last);
            }
        });
        // The server's labels are fetched only once the cache has the expected labels.
        return serverProfile().Labels;
    }

    @Test
    public void chosenLabelsAreSavedAndShown() throws Exception {
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        chooseLabels(edit, 0, 2);

        // Labels are expected in the order they were tapped, as option keys.
        String[] labels = {ProfileOptions.getLabelOptions().get(0).key, ProfileOptions.getLabelOptions().get(2).key};
        assertEquals(Arrays.asList(labels), Arrays.asList(awaitSavedLabels(2, labels[1])));
        assertEquals(Arrays.asList(labels), Arrays.asList(LocalCache.getInstance().getProfile().Labels));
        LabelListView shown = (LabelListView) edit.findViewById(R.id.f_include_intercept_select_label_list);
        // The list on the edit screen fills asynchronously after the result, so the test waits for
        // two items before checking visibility and order.
        TestSupport.await(() -> shown.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(2, shown.getAdapter().getCount());
        assertEquals(labels[1], shown.getAdapter().getItem(1));
    }

    @Test
    public void labelPickerKeepsAtMostSixAndLetsAChosenOneGo() throws Exception {
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        chooseLabels(edit, 0, 1, 2, 3, 4, 5);
        awaitSavedLabels(6, ProfileOptions.getLabelOptions().get(5).key);

        // the six come back chosen; a seventh is refused until one of them is let go
        edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // Tracing the taps: 6 is refused because six are already chosen, 0 is let go, and 6 is
        // then accepted, leaving 1, 2, 3, 4, 5, 6.
        chooseLabels(edit, 6, 0, 6);
        // The refusal toast is the latest one, so confirming shows none after it.
        assertEquals(edit.getString(AppResources.StringRes.label_limit_reached), ShadowToast.getTextOfLatestToast());
        String[] labels = awaitSavedLabels(6, ProfileOptions.getLabelOptions().get(6).key);
        // Letting label 0 go removes it from the front, and the newly chosen label 6 is appended
        // at the end.
        assertEquals(ProfileOptions.getLabelOptions().get(1).key, labels[0]);
        assertEquals(ProfileOptions.getLabelOptions().get(6).key, labels[5]);
    }
}
