/*
 * Drives the question-set screen under Robolectric against the stub server. The tests cover
 * answering per category, the cap of ten answers, saving to the profile, sending the set to a chat
 * partner as a message, and the leave-words line, which opens VIP purchase below DiamondVip and
 * the words editor at DiamondVip. setUp registers and logs in a fresh male user. open() waits
 * until the categories are listed. choose() works purely by screen positions (category row,
 * question group, choice child), and the library's numbering turns those positions into ids.
 * submit() taps the title bar's save area, and serverProfile() reads the profile back from the
 * server so saved values are checked there rather than in the local cache.
 */
package asian.naughtydate.co.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.data.AnswerSubmit;
import asian.naughtydate.cecommon.data.ChatMessage;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.data.QuestionSet;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.message.ChatMessageManager;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.message.QuestionCache;
import asian.naughtydate.cecommon.server.MessageRequests;
import asian.naughtydate.cecommon.server.ServerClient;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.cecommon.ui.activity.profile.LeaveWordsActivity;
import asian.naughtydate.cecommon.utils.JsonUtil;

import com.google.gson.reflect.TypeToken;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * J20 my question set (from the chat's title bar, saved to the profile and sent to the partner as a question
 * message) and J21 leave words. Library (stubserver.StubData): categories Love (questions 11-13), Lifestyle
 * (21-23), Personality (31-33); choice id = question id * 10 + position from 1.
 */
@RunWith(RobolectricTestRunner.class)
public class VipLevelQuestionActivityTest {

    /**
     * The user created in setUp; tests that switch to a partner log back in as this user.
     */
    private RegisterResult me;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        // Clears the profile and the question library a previous test may have cached.
        LocalCache.getInstance().clearUserData();
        me = TestSupport.register(CoreEnums.Gender.Male, 30);
        TestSupport.logIn(me);
    }

    private static VipLevelQuestionActivity open(Intent intent) throws Exception {
        final VipLevelQuestionActivity activity = Robolectric.buildActivity(VipLevelQuestionActivity.class, intent).setup().get();
        // The categories fill in after setup, so open() returns only once at least one category
        // row exists.
        final AdapterView<?> categories = activity.findViewById(AppResources.IdRes.c_activity_setting_multi_question_categories);
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return categories.getChildCount() > 0;
            }
        });
        return activity;
    }

    /** Taps a category, expands a question of it and taps one of its choices (all as positions on screen). */
    private static void choose(Activity activity, int category, int question, int choice) {
        AdapterView<?> categories = activity.findViewById(AppResources.IdRes.c_activity_setting_multi_question_categories);
        // The position is passed as both position and id.
        categories.performItemClick(categories.getChildAt(category), category, category);
        ExpandableListView list = activity.findViewById(AppResources.IdRes.c_activity_setting_multi_question_list);
        // The group is expanded and the looper idled so the choice rows exist before the flat
        // position is computed.
        list.expandGroup(question);
        shadowOf(Looper.getMainLooper()).idle();
        // Converts (question, choice) into the row index of the flattened list of group and child
        // rows, which is what performItemClick takes.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(question, choice)), 0);
    }

    private static String count(Activity activity) {
        // The text reads as the label followed by "(chosen/10)".
        return ((TextView) activity.findViewById(AppResources.IdRes.c_activity_setting_multi_question_selected_choice_count)).getText().toString();
    }

    /**
     * The right area of the title bar acts as the save button.
     */
    private static void submit(Activity activity) {
        ((TitleBarView) activity.findViewById(AppResources.IdRes.c_activity_setting_multi_question_title_bar)).getRightAreaView().performClick();
    }

    private static void awaitFinish(final Activity activity) throws Exception {
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen finishes only after its save has been handled.
                return activity.isFinishing();
            }
        });
    }

    private static MemberProfile serverProfile() throws Exception {
        TestSupport.Result<MemberProfile> profile = new TestSupport.Result<>();
        // The profile is read from the server, not from the local cache.
        UserRequests.getProfiles(profile, null);
        return profile.await().value;
    }

    @Test
    public void setFromChatIsSavedAndSentToThePartner() throws Exception {
        RegisterResult partner = TestSupport.register(CoreEnums.Gender.Female, 26);
        TestSupport.Result<ServerClient.EmptyResult> hi = new TestSupport.Result<>();
        // The greeting makes the partner a chat contact whose user info the client can load.
        UserRequests.sayHi(me.id, hi, null);
        hi.await();
        // Switches the session back to me before the message stores are reloaded and fetched.
        TestSupport.logIn(me);
        MessageManager.getInstance().reload();
        ChatMessageManager.getInstance().reload();
        DatingApplication.getInstance().fetchMessages();
        final long partnerId = partner.id;
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The chat screen needs the partner's user info, so the test waits for it to
                // arrive.
                return ChatMessageManager.getInstance().getUserInfo(partnerId) != null;
            }
        });

        Intent chatIntent = new Intent().putExtra("UserId", partner.id);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        ((TitleBarView) chat.findViewById(AppResources.id.ce_activity_chat_title_bar)).getRightAreaView().performClick();
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(VipLevelQuestionActivity.class.getName(), started.intent.getComponent().getClassName());

        VipLevelQuestionActivity questions = open(started.intent);
        // Love, question index 1, choice index 1: question 12, choice 122.
        choose(questions, 0, 1, 1);
        // Lifestyle, question index 0, choice index 2: question 21, choice 213.
        choose(questions, 1, 0, 2);
        assertEquals(questions.getString(AppResources.StringRes.ethkaqcmrdra) + " (2/10)", count(questions));
        submit(questions);
        awaitFinish(questions);
        assertEquals(Activity.RESULT_OK, shadowOf(questions).getResultCode());
        String saved = LocalCache.getInstance().getProfile().Questions;
        // Each answer is saved as {"1": question id, "2": choice id}.
        assertTrue(saved, saved.contains("{\"1\":12,\"2\":122}") && saved.contains("{\"1\":21,\"2\":213}"));
        assertEquals(saved, serverProfile().Questions);

        // Handing RESULT_OK back to the chat makes it send the saved set to the partner as a
        // MultiQuestionJson message.
        shadowOf(chat).receiveResult(started.intent, Activity.RESULT_OK, null);
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ChatMessage m : ChatMessageManager.getInstance().getMessages(partnerId).toArray(new ChatMessage[0])) {  // a copy: the reply adds to it meanwhile
                    if (m.ContentType == CoreEnums.MessageContentType.MultiQuestionJson.val()) {
                        return true;
                    }
                }
                return false;
            }
        });
        // The message is read from the partner's side to check what was delivered.
        TestSupport.logIn(partner);
        final TestSupport.Result<List<ChatMessage>> received = new TestSupport.Result<>();
        MessageRequests.getReceivedMessages(0, received, null);
        ChatMessage question = null;
        for (ChatMessage m : received.await().value) {
            if (m.ContentType == CoreEnums.MessageContentType.MultiQuestionJson.val()) {
                question = m;
            }
        }
        // The message content is an AnswerSubmit whose Questions serialize back to exactly the
        // saved profile string.
        AnswerSubmit sheet = JsonUtil.fromJson(question.Content, new TypeToken<AnswerSubmit>() {});
        assertEquals(me.id, question.UserId);
        assertEquals(2, sheet.Questions.size());
        assertEquals(saved, JsonUtil.toJson(sheet.Questions));
    }

    @Test
    public void oneChoicePerQuestionAtMostTen() throws Exception {
        // Ten saved answers (the two root questions and eight of the categories) are shown as chosen.
        StringBuilder ten = new StringBuilder("[{\"1\":1,\"2\":11},{\"1\":2,\"2\":21}");
        // Picks the first choice of each of these eight questions, for example question 11 gives
        // choice 111.
        for (long q : new long[]{11, 12, 13, 21, 22, 23, 31, 32}) {
            ten.append(",{\"1\":").append(q).append(",\"2\":").append(q * 10 + 1).append('}');
        }
        TestSupport.Result<MemberProfile> set = new TestSupport.Result<>();
        UserRequests.setProfileValue("questions", ten.append(']').toString(), set, null);
        set.await();
        // Logging in again loads the profile with the ten answers into the client.
        TestSupport.logIn(me);
        // The library is in the local store, as the main screen leaves it.
        TestSupport.Result<QuestionSet> library = new TestSupport.Result<>();
        MessageRequests.updateQuestionsLibrary(0, library, null);
        QuestionCache.saveQuestions(library.await().value.Version, JsonUtil.toJson(library.value));

        VipLevelQuestionActivity activity = open(new Intent());
        String label = activity.getString(AppResources.StringRes.ethkaqcmrdra);
        assertEquals(label + " (10/10)", count(activity));
        // Personality, third question (33) is not answered yet, and the cap of ten refuses it.
        choose(activity, 2, 2, 0);                     // an eleventh question is not taken
        assertEquals(label + " (10/10)", count(activity));
        // Question 31's chosen choice 311 is tapped again, which removes the answer: 9 of 10.
        choose(activity, 2, 0, 0);                     // the chosen choice again removes the answer
        assertEquals(label + " (9/10)", count(activity));
        // Question 32 had choice 321; tapping its second choice stores 322 instead, so the count
        // stays at 9.
        choose(activity, 2, 1, 1);                     // another choice of a question replaces its answer
        assertEquals(label + " (9/10)", count(activity));
        // With one slot free, question 33 now takes choice 331, back to 10.
        choose(activity, 2, 2, 0);
        submit(activity);
        awaitFinish(activity);
        String saved = serverProfile().Questions;
        assertTrue(saved, saved.contains("{\"1\":33,\"2\":331}") && saved.contains("{\"1\":32,\"2\":322}")
                && !saved.contains("\"1\":31,"));
    }

    @Test
    public void nothingChosenClosesWithoutSavingAndFailureShowsToast() throws Exception {
        VipLevelQuestionActivity empty = open(new Intent());
        // With nothing chosen, submit closes the screen at once with RESULT_CANCELED.
        submit(empty);
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());

        VipLevelQuestionActivity failing = open(new Intent());
        choose(failing, 0, 0, 0);
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        // Clearing the cookies drops the session, so the save request fails; the screen shows a
        // toast and stays open.
        submit(failing);
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(failing.getString(AppResources.StringRes.hqvcvryhshig), ShadowToast.getTextOfLatestToast());
        assertFalse(failing.isFinishing());
        // Logging in again is needed before the server profile can be read.
        TestSupport.logIn(me);
        // The failed save left no questions on the server.
        assertEquals("", serverProfile().Questions);
    }

    @Test
    public void leaveWordsLineBelowDiamondOpensVip() throws Exception {
        VipLevelQuestionActivity plain = open(new Intent());
        // For a user without a VIP level, the line opens VIP purchase instead of the words editor.
        plain.findViewById(AppResources.IdRes.c_activity_setting_multi_question_ly_line).performClick();
        Intent vip = shadowOf(plain).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        // The offered levels are passed as an int array: DiamondVip first, then TopVip.
        int[] levels = vip.getIntArrayExtra("Levels");
        assertEquals(CoreEnums.VipLevel.DiamondVip.val(), levels[0]);
        assertEquals(CoreEnums.VipLevel.TopVip.val(), levels[1]);
    }

    /** J21: a DiamondVip's words come back as LeaveWords, are shown at once and saved as question_content. */
    @Test
    public void leaveWordsAreShownAndSaved() throws Exception {
        // At DiamondVip the same line opens the leave-words editor.
        StubServer.setVipLevelForTest(me.id, CoreEnums.VipLevel.DiamondVip, 30);
        // Logging in again loads the new level into the client.
        TestSupport.logIn(me);
        VipLevelQuestionActivity questions = open(new Intent());
        questions.findViewById(AppResources.IdRes.c_activity_setting_multi_question_ly_line).performClick();
        ShadowActivity.IntentForResult started = shadowOf(questions).getNextStartedActivityForResult();
        assertEquals(LeaveWordsActivity.class.getName(), started.intent.getComponent().getClassName());

        LeaveWordsActivity words = Robolectric.buildActivity(LeaveWordsActivity.class, started.intent).setup().get();
        ((EditText) words.findViewById(AppResources.IdRes.ce_activity_input_txt_edit_text)).setText("Answer honestly");
        ((TitleBarView) words.findViewById(AppResources.IdRes.ce_activity_input_txt_title_bar)).getRightAreaView().performClick();
        assertTrue(words.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(words).getResultCode());
        // The editor's result intent carries the words back to the question screen.
        shadowOf(questions).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(words).getResultIntent());
        TextView shown = questions.findViewById(AppResources.IdRes.c_activity_setting_multi_question_ly_text);
        // The words are shown at once, while saving to the profile finishes later, hence the wait
        // below.
        assertEquals("Answer honestly", shown.getText().toString());
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Answer honestly".equals(LocalCache.getInstance().getProfile().QuestionContent);
            }
        });
        assertEquals("Answer honestly", serverProfile().QuestionContent);

        // Opened without an intent and with no text entered, the editor cancels and returns no
        // result intent.
        LeaveWordsActivity empty = Robolectric.buildActivity(LeaveWordsActivity.class).setup().get();
        ((TitleBarView) empty.findViewById(AppResources.IdRes.ce_activity_input_txt_title_bar)).getRightAreaView().performClick();
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
        assertNull(shadowOf(empty).getResultIntent());
    }
}
