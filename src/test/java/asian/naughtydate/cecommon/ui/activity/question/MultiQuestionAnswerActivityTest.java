/*
 * Drives the question-sheet flow end to end under Robolectric. An asker sends an emoji text and a
 * three-question sheet to the logged-in user, and the chat screen shows both. The answering,
 * match-rate and answer-view activities are each built from the intent the previous screen
 * started. setUp registers both accounts and stores the question library locally, and the test
 * that leaves out a question absent from that library relies on it. The helpers build sheet JSON,
 * find the sheet bubble by its tag type, pick a choice and press the single action button, and
 * read TextViews. Three short tests build later screens straight from hand-made intents: a failed
 * send, a question not in the cached set, and a rate below sixty.
 */
package asian.naughtydate.cecommon.ui.activity.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.data.AnswerSubmit;
import asian.naughtydate.cecommon.data.ChatMessage;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MatchResult;
import asian.naughtydate.cecommon.data.QuestionAnswer;
import asian.naughtydate.cecommon.data.QuestionSet;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.message.ChatMessageManager;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.message.QuestionCache;
import asian.naughtydate.cecommon.server.MessageRequests;
import asian.naughtydate.cecommon.utils.ImageCache;
import asian.naughtydate.cecommon.utils.JsonUtil;
import asian.naughtydate.co.activity.ChatActivity;

import com.google.gson.reflect.TypeToken;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J22: a member's question set arrives as a chat message; tapping it answers the set question by question, sends
 * the answers with the match rate and shows the rate, then the answers side by side. Library: stubserver.StubData
 * (choice id = question id * 10 + position from 1).
 */
@RunWith(RobolectricTestRunner.class)
public class MultiQuestionAnswerActivityTest {

    /**
     * The account that sends the sheet; tests log in as it to send and later to read what it
     * received.
     */
    private RegisterResult asker;
    /**
     * The answering account; setUp ends logged in as it, so test steps that don't switch users act
     * as this account.
     */
    private RegisterResult me;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        // Clears stored user data first, so nothing left in the local cache by an earlier test's
        // accounts affects this one.
        LocalCache.getInstance().clearUserData();
        asker = TestSupport.register(CoreEnums.Gender.Female, 27);
        me = TestSupport.register(CoreEnums.Gender.Male, 31);
        TestSupport.logIn(me);
        // The library is in the local store, as the main screen leaves it.
        TestSupport.Result<QuestionSet> library = new TestSupport.Result<>();
        // Asks with version 0; the reply lands in the Result holder and is awaited on the next
        // line before saving.
        MessageRequests.updateQuestionsLibrary(0, library, null);
        // Saves the library as JSON under the version it reports, so activities built later can
        // look questions up from the local store.
        QuestionCache.saveQuestions(library.await().value.Version, JsonUtil.toJson(library.value));
    }

    /**
     * Builds sheet JSON from pairs of (question id, chosen choice id). For example, sheet(12, 121,
     * 21, 211) gives two answers, 12→121 and 21→211. An odd count of arguments reads past the
     * array on its last pair.
     */
    private static String sheet(long... questionAndChoice) {
        AnswerSubmit sheet = new AnswerSubmit("Answer honestly", new ArrayList<QuestionAnswer>());
        // Steps by two, so each pass consumes one question id and the choice id after it.
        for (int i = 0; i < questionAndChoice.length; i += 2) {
            sheet.Questions.add(new QuestionAnswer(questionAndChoice[i], questionAndChoice[i + 1]));
        }
        return JsonUtil.toJson(sheet);
    }

    /**
     * Depth-first search for the first view whose tag is an instance of tagType. It checks the
     * view itself before its children, in child order, and returns null when nothing in the
     * subtree matches. The chat test uses it to find the bubble tagged with its ChatMessage.
     */
    private static View find(View view, Class<?> tagType) {
        if (tagType.isInstance(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), tagType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the choice at 0-based position, passing the position as the row id too, then presses
     * the action button once. As the journey test shows, that press reveals both answers. The next
     * press advances to the next question, or submits on the last one.
     */
    private static void answer(Activity activity, int position) {
        AdapterView<?> choices = activity.findViewById(AppResources.IdRes.ce_activity_answer_multi_question_choice);
        choices.performItemClick(null, position, position);
        activity.findViewById(AppResources.IdRes.ce_activity_answer_multi_question_button).performClick();
    }

    /**
     * Reads the text of the TextView with the given id, as a String for assertions.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The asker's picks are 121, 211 and 331. The user picks positions 0, 1 and 0, which under the
     * library's id rule are choices 121, 212 and 331. Two of three therefore agree, and every
     * later check follows from that.
     */
    @Test
    public void answersTheSetFromTheChatAndSeesTheMatchRate() throws Exception {
        TestSupport.logIn(asker);
        TestSupport.Result<MessageRequests.SendResult> sent = new TestSupport.Result<>();
        // The emoji text is sent first so the sheet becomes the second message, and the wait below
        // counts both.
        MessageRequests.sendMessage(me.id, "[smile]", CoreEnums.MessageContentType.Txt, sent, null);
        sent.await();
        sent = new TestSupport.Result<>();
        MessageRequests.sendMessage(me.id, sheet(12, 121, 21, 211, 33, 331), CoreEnums.MessageContentType.MultiQuestionJson, sent, null);
        // Kept to check that it travels in the answering intent and returns as QuestionMessageId
        // in the stored result.
        final long questionId = sent.await().value.messageId;
        TestSupport.logIn(me);
        // The managers are reloaded after switching users so they hold this user's data, then
        // messages are fetched; the wait ends once both of the asker's messages are there.
        MessageManager.getInstance().reload();
        ChatMessageManager.getInstance().reload();
        DatingApplication.getInstance().fetchMessages();
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ChatMessageManager.getInstance().getUserInfo(asker.id) != null
                        && ChatMessageManager.getInstance().getMessages(asker.id).size() == 2;
            }
        });

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("UserId", asker.id)).setup().get();
        // Runs the main looper's pending tasks so the list is filled before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The bubbles show what they stand for: the emoji's image, the set's leave words.
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ImageCache.getInstance().getBitmap("[smile]") != null;
            }
        });
        ListView list = chat.findViewById(AppResources.id.ce_activity_chat_message_list);
        // Row 0 is the emoji text, and its second child is the bubble TextView. getSpans(0, 7)
        // covers the seven characters of "[smile]", so exactly one ImageSpan means the code is
        // drawn as the cached bitmap.
        TextView smile = (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1);
        assertEquals(1, ((Spanned) smile.getText()).getSpans(0, 7, ImageSpan.class).length);
        // The bubble tagged with a ChatMessage is the sheet. Its text joins the sheet's leave
        // words and the answer prompt, and clicking it must start the answering screen.
        View set = find(list, ChatMessage.class);
        assertEquals("Answer honestly\nAnswer question", ((TextView) set).getText().toString());
        set.performClick();
        Intent answerIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(MultiQuestionAnswerActivity.class.getName(), answerIntent.getComponent().getClassName());
        assertEquals(questionId, answerIntent.getLongExtra("MessageId", 0));

        // Built from the intent chat started, so the screen receives only what chat passed, the
        // MessageId extra.
        final MultiQuestionAnswerActivity answering = Robolectric.buildActivity(MultiQuestionAnswerActivity.class, answerIntent).setup().get();
        assertEquals("(1/3)", text(answering, AppResources.IdRes.ce_activity_answer_multi_question_count));
        assertEquals("Who should pay on the first date?", text(answering, AppResources.IdRes.ce_activity_answer_multi_question_title));
        View answers = answering.findViewById(AppResources.IdRes.ce_activity_answer_multi_question_answer_area);
        answering.findViewById(AppResources.IdRes.ce_activity_answer_multi_question_button).performClick();
        assertEquals(View.GONE, answers.getVisibility());                 // nothing chosen: the button does nothing
        // Position 0 of question 12 is choice 121, the asker's own pick, so both answer lines show
        // the same text.
        answer(answering, 0);
        assertEquals(View.VISIBLE, answers.getVisibility());
        assertEquals("I pay", text(answering, AppResources.IdRes.ce_activity_answer_multi_question_other_answer_content));
        assertEquals("I pay", text(answering, AppResources.IdRes.ce_activity_answer_multi_question_my_answer_content));
        // A second press on the same button moves to question 2, and the counter reads (2/3).
        answering.findViewById(AppResources.IdRes.ce_activity_answer_multi_question_button).performClick();
        assertEquals("(2/3)", text(answering, AppResources.IdRes.ce_activity_answer_multi_question_count));
        // Position 1 of question 21 is 212, while the asker chose 211, so the two answer lines
        // differ.
        answer(answering, 1);
        assertEquals("At home with a film", text(answering, AppResources.IdRes.ce_activity_answer_multi_question_other_answer_content));
        assertEquals("Outdoors and sport", text(answering, AppResources.IdRes.ce_activity_answer_multi_question_my_answer_content));
        answering.findViewById(AppResources.IdRes.ce_activity_answer_multi_question_button).performClick();
        answer(answering, 0);
        // On the last question the button label becomes the submit string, so the next press sends
        // the answers instead of advancing.
        assertEquals(answering.getString(AppResources.StringRes.submitAnswers),
                text(answering, AppResources.IdRes.ce_activity_answer_multi_question_button));
        answering.findViewById(AppResources.IdRes.ce_activity_answer_multi_question_button).performClick();
        // The send is asynchronous. The activity finishes once it completes, and only then is the
        // started rate intent read.
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answering.isFinishing();
            }
        });

        // 2 of 3 answers agree: 200 / 3 = 66
        Intent rateIntent = shadowOf(answering).getNextStartedActivity();
        MatchRateActivity rate = Robolectric.buildActivity(MatchRateActivity.class, rateIntent).setup().get();
        assertEquals("66%", text(rate, AppResources.IdRes.ce_activity_match_rate_view));
        // The bottom bar shows at 66, while belowSixtyHidesTheBottomBar expects it hidden at 59.
        assertEquals(View.VISIBLE, rate.findViewById(AppResources.IdRes.ce_activity_match_rate_bottom_layout).getVisibility());
        rate.findViewById(AppResources.IdRes.ce_activity_match_rate_view_answer).performClick();

        // Built from the intent the rate screen's view-answer button started, so this checks what
        // that screen forwards.
        AnswerViewActivity view = Robolectric.buildActivity(AnswerViewActivity.class, shadowOf(rate).getNextStartedActivity()).setup().get();
        LinearLayout lines = view.findViewById(AppResources.IdRes.ce_activity_view_answer_lines_layout);
        // Child 0 is the first question's numbered title; rows with the head views are found among
        // the other children.
        assertEquals("1.Who should pay on the first date?", ((TextView) lines.getChildAt(0)).getText().toString());
        StringBuilder marks = new StringBuilder();
        // Walks every child and marks only those with an other-head view, so title rows add
        // nothing. Each marked row adds O or '-' for the asker's head, then M or '-' for mine,
        // then a space.
        for (int i = 0; i < lines.getChildCount(); i++) {
            View other = lines.getChildAt(i).findViewById(AppResources.IdRes.ce_inflater_view_answer_content_other_head);
            if (other != null) {
                View mine = lines.getChildAt(i).findViewById(AppResources.IdRes.ce_inflater_view_answer_content_my_head);
                marks.append(other.getVisibility() == View.VISIBLE ? 'O' : '-').append(mine.getVisibility() == View.VISIBLE ? 'M' : '-').append(' ');
            }
        }
        // Nine choice rows, three per question. Question 12 has both heads on 121 (OM). Question
        // 21 splits them, the asker's on 211 and mine on 212. Question 33 has both on 331.
        assertEquals("OM -- -- O- -M -- OM -- -- ", marks.toString());    // O: the asker's pick, M: mine
        // The write-message button leaves the rate screen by finishing it.
        rate.findViewById(AppResources.IdRes.ce_activity_match_rate_to_write_message_button).performClick();
        assertTrue(rate.isFinishing());

        // Switches to the asker to read what she received in reply to the sheet.
        TestSupport.logIn(asker);
        TestSupport.Result<List<ChatMessage>> received = new TestSupport.Result<>();
        // Passes the sheet's message id; the loop keeps the last message from me whose type is the
        // answer JSON, leaving result null if there is none.
        MessageRequests.getReceivedMessages(questionId, received, null);
        MatchResult result = null;
        for (ChatMessage m : received.await().value) {
            if (m.UserId == me.id && m.ContentType == CoreEnums.MessageContentType.MultiQuestionAnswerJson.val()) {
                result = JsonUtil.fromJson(m.Content, new TypeToken<MatchResult>() {});
            }
        }
        // The stored result matches the screen's rate and the sheet id. My picks for questions 2
        // and 3 are 212 and 331.
        assertEquals(66, result.MatchRate);
        assertEquals(questionId, result.QuestionMessageId);
        assertEquals(Arrays.asList(212L, 331L), Arrays.asList(result.Answers.get(1).AnswerChoiceId, result.Answers.get(2).AnswerChoiceId));
    }

    /**
     * A failed send must toast the request-failed string and leave the user on the answering
     * screen, with no activity started. The sheet is passed inline as QuestionMessage instead of
     * by MessageId.
     */
    @Test
    public void failedSendShowsToastAndStays() throws Exception {
        Intent intent = new Intent().putExtra("QuestionMessage", sheet(31, 311)).putExtra("UserId", asker.id);
        MultiQuestionAnswerActivity answering = Robolectric.buildActivity(MultiQuestionAnswerActivity.class, intent).setup().get();
        // The sheet has a single question, so after this pick the button is already the submit
        // button.
        answer(answering, 2);
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        // The previous line emptied the cookie store, dropping the logged-in session, and the test
        // expects this send to fail.
        answering.findViewById(AppResources.IdRes.ce_activity_answer_multi_question_button).performClick();
        // The toast comes only after the request returns, so it is awaited rather than asserted at
        // once.
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(answering.getString(AppResources.StringRes.requestFailed), ShadowToast.getTextOfLatestToast());
        assertFalse(answering.isFinishing());
        assertNull(shadowOf(answering).getNextStartedActivity());
    }

    /**
     * The sheet lists question 99 before 31, and only 31 is in the cached library. Both screens
     * skip 99: the answer view numbers question 31's title as 1, and the answering counter reads
     * (1/1).
     */
    @Test
    public void aQuestionMissingFromTheCachedSetIsLeftOut() throws Exception {
        MatchResult result = new MatchResult();
        result.Answers = Arrays.asList(new QuestionAnswer(31, 312));
        // AnswerMessageJson carries my answer to question 31, choice 312, for the answer view to
        // mark.
        Intent intent = new Intent().putExtra("QuestionMessage", sheet(99, 991, 31, 311)).putExtra("UserId", asker.id)
                .putExtra("AnswerMessageJson", JsonUtil.toJson(result));
        AnswerViewActivity view = Robolectric.buildActivity(AnswerViewActivity.class, intent).setup().get();
        LinearLayout lines = view.findViewById(AppResources.IdRes.ce_activity_view_answer_lines_layout);
        assertEquals("1.Are you a morning person?", ((TextView) lines.getChildAt(0)).getText().toString());
        MultiQuestionAnswerActivity answering = Robolectric.buildActivity(MultiQuestionAnswerActivity.class, intent).setup().get();
        assertEquals("(1/1)", text(answering, AppResources.IdRes.ce_activity_answer_multi_question_count));
    }

    /**
     * A rate of 59 is shown as it stands, and below sixty the bottom bar is GONE.
     */
    @Test
    public void belowSixtyHidesTheBottomBar() throws Exception {
        MatchResult result = new MatchResult();
        result.MatchRate = 59;
        result.Answers = Arrays.asList(new QuestionAnswer(31, 312));
        // Built through MatchRateActivity's own createIntent with the sheet and result JSON, so
        // the extras are those the activity reads.
        Intent intent = MatchRateActivity.createIntent(RuntimeEnvironment.getApplication(), "", sheet(31, 311), JsonUtil.toJson(result));
        MatchRateActivity rate = Robolectric.buildActivity(MatchRateActivity.class, intent).setup().get();
        assertEquals("59%", text(rate, AppResources.IdRes.ce_activity_match_rate_view));
        assertEquals(View.GONE, rate.findViewById(AppResources.IdRes.ce_activity_match_rate_bottom_layout).getVisibility());
    }
}
