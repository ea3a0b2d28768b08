/*
 * Walks the current user through another user's answer sheet one question at a time, reveals both
 * choices after each answer, then scores the result and sends it as a chat message. loadData reads
 * the sheet and ids from the intent and builds questions in sheet order, plus choiceMap holding
 * the sheet's choice per question, from the cached QuestionSet. The next button then alternates
 * between an answer step, which appends the picked choice to answers, and a next step, which
 * advances currentIndex or, on the last question, submits. answerArea's visibility alone decides
 * which step a press takes. A successful send stores the message locally, marks the question
 * message read and replaces this screen with MatchRateActivity.
 */
package asian.naughtydate.cecommon.ui.activity.question;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.ExpandableListView;
import asian.naughtydate.cecommon.data.AnswerSubmit;
import asian.naughtydate.cecommon.data.ChatMessage;
import asian.naughtydate.cecommon.data.CoreEnums.DBReaded;
import asian.naughtydate.cecommon.data.CoreEnums.MessageBehaviorType;
import asian.naughtydate.cecommon.data.CoreEnums.MessageContentType;
import asian.naughtydate.cecommon.data.MatchResult;
import asian.naughtydate.cecommon.data.QuestionAnswer;
import asian.naughtydate.cecommon.data.QuestionChoice;
import asian.naughtydate.cecommon.data.QuestionSet;
import asian.naughtydate.cecommon.data.SurveyQuestion;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.message.QuestionCache;
import asian.naughtydate.cecommon.server.MessageRequests;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.JsonUtil;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MultiQuestionAnswerActivity extends BaseActivity {

    public Button actionButton;
    private CheckBox readCheckBox;
    private CalendarView calendarView;

    private TextView countText;
    private TextView titleText;
    private TextView nextButton;
    private ExpandableListView choiceList;

    private View answerArea;
    private ImageView otherHead;
    private TextView otherContent;
    private ImageView myHead;
    private TextView myAnswerContent;




    private String otherUserHead;
    private String questionMessageJson;
    /**
     * Read from the UserId extra and defaults to 0. It is the recipient of the sent result and the
     * conversation whose question message is marked read.
     */
    private long otherUserId;

    /**
     * Read from the MessageId extra, or 0 if absent. It is copied into
     * MatchResult.QuestionMessageId and used to mark that message read.
     */
    private long questionMessageId = 0;

    private HashMap<Long,SurveyQuestion> questionMap = new HashMap<Long,SurveyQuestion>();
    private List<SurveyQuestion> questions = new ArrayList<SurveyQuestion>();
    /**
     * Maps each question to the choice the sheet picked for it. The SurveyQuestion instances come
     * from questionMap and the same instances are used for lookups, so keys always match
     * themselves.
     */
    private HashMap<SurveyQuestion,QuestionChoice> choiceMap = new HashMap<SurveyQuestion,QuestionChoice>();
    /**
     * Gets one entry per answered question, in answer order. The answer step runs at most once per
     * question, because it makes answerArea visible and the next press goes to the next step.
     */
    private List<QuestionAnswer> answers = new ArrayList<QuestionAnswer>();
    private AnswerSubmit answerSheet;
    /**
     * A 0-based index into questions. It starts at 0 and only the next step increases it.
     */
    private int currentIndex;

    /**
     * Builds the local copy of a message this user just sent. The sender is the current user and
     * the recipient is otherUserId, and the message is stored already read with the device clock
     * as its time.
     */
    private ChatMessage buildMessage(long messageId,String content,MessageContentType contentType){

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.BehaviorType = MessageBehaviorType.Chat.val();
        chatMessage.UserId = CurrentUser.getUserId();
        chatMessage.MessageId = messageId;
        chatMessage.ContentType = contentType.val();
        chatMessage.Readed = DBReaded.Readed;
        chatMessage.ToUserId = this.otherUserId;
        chatMessage.Time = new Date();
        chatMessage.Content = content;

        return chatMessage;
    }

    private QuestionChoiceAdapter choiceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes.ce_activity_answer_multi_question);

        readCheckBox = (CheckBox) findViewById(getResources().getIdentifier("wlnkqqiutqve", null, getPackageName()));
        actionButton = (Button) findViewById(getResources().getIdentifier("xirkwfrasdlc", null, getPackageName()));
        calendarView = (CalendarView) findViewById(getResources().getIdentifier("uvqyjxoktnpu", null, getPackageName()));

        countText = (TextView)findView(AppResources.IdRes.ce_activity_answer_multi_question_count);
        titleText = (TextView)findView(AppResources.IdRes.ce_activity_answer_multi_question_title);
        nextButton = (TextView)findView(AppResources.IdRes.ce_activity_answer_multi_question_button);

        choiceList = (ExpandableListView)findView(AppResources.IdRes.ce_activity_answer_multi_question_choice);

        answerArea = findView(AppResources.IdRes.ce_activity_answer_multi_question_answer_area);
        otherHead = (ImageView)findView(AppResources.IdRes.ce_activity_answer_multi_question_other_answer_head);
        otherContent = (TextView)findView(AppResources.IdRes.ce_activity_answer_multi_question_other_answer_content);

        myHead = (ImageView)findView(AppResources.IdRes.ce_activity_answer_multi_question_my_answer_head);
        myAnswerContent = (TextView)findView(AppResources.IdRes.ce_activity_answer_multi_question_my_answer_content);


        // loadData must run first. The next line needs at least one question to survive its
        // filtering, and the listeners bound after it read the maps it fills.
        loadData();

        showQuestion(questions.get(0));

        bindListeners();

    }

    /**
     * Serializes the result once and uses that same JSON string for the server request, the local
     * ChatMessage and the result screen, so all three copies agree. On failure only a toast is
     * shown: currentIndex, answers and the button state stay as they were, so another press builds
     * a fresh MatchResult from the same answers and sends again.
     */
    private void submitAnswers(final MatchResult matchResult){
        final String json = JsonUtil.toJson(matchResult);

        MessageRequests.sendMessageByPost(this.otherUserId, json, MessageContentType.MultiQuestionAnswerJson,
                new ResponseCallback<MessageRequests.SendResult>() {
                    @Override
                    public void onSuccess(MessageRequests.SendResult data) {
                        Log.d(TAG, "data.MessageId:" + data.messageId);
                        ChatMessage chatMessage = buildMessage(data.messageId,json,MessageContentType.MultiQuestionAnswerJson);
                        MessageManager.getInstance().addMessages(Collections.singletonList(chatMessage));
                        // Marks the message that carried the sheet as read in the conversation
                        // with otherUserId.
                        MessageManager.getInstance().markMessageRead(otherUserId,matchResult.QuestionMessageId);
                        openResult(json);
                    }

                    @Override
                    public void onFailure(Request request, Response response, Exception cause) {
                        showToastResId(AppResources.StringRes.requestFailed);
                    }
                }, this);
    }

    /**
     * Returns null for an id that is not in the cached set.
     */
    private SurveyQuestion findQuestion(long questionId){
        return this.questionMap.get(questionId);
    }

    /**
     * Rebuilds a ChoiceId lookup for the question on every call and returns null if choiceId is
     * not among its Choices. The question itself must exist in questionMap. dimCheckBox runs on
     * every call.
     */
    private QuestionChoice findChoice(long questionId,long choiceId){
        SurveyQuestion question = this.questionMap.get(questionId);

        List<QuestionChoice> choices = question.Choices;
        HashMap<Long,QuestionChoice> choiceMap = new HashMap<Long, QuestionChoice>();

        dimCheckBox();
        for (QuestionChoice choice : choices){
            choiceMap.put(choice.ChoiceId,choice);
        }

        return choiceMap.get(choiceId);

    }

    /**
     * The text is built by concatenation before String.format, which receives no arguments, so
     * current 2 and max 5 give "(2/5)".
     */
    private String formatProgress(int current,int max){
        return String.format("("+current+"/"+max+")");
    }

    /**
     * Lists the choices of one question and marks at most one selected ChoiceId, where -1 means
     * none. Selection is tracked by ChoiceId, not by position, and setQuestion leaves it
     * unchanged, so the caller clears it to -1 before binding the next question.
     */
    private class QuestionChoiceAdapter extends BaseAdapter{

        private SurveyQuestion question;
        private long selectedChoiceId = -1;

        public long getSelectedChoiceId() {
            return selectedChoiceId;
        }

        public QuestionChoice getChoice(int position){
            return this.question.Choices.get(position);
        }

        public void setSelectedChoiceId(long selectedChoiceId) {
            this.selectedChoiceId = selectedChoiceId;
            notifyDataSetChanged();
        }

        public void setQuestion(SurveyQuestion question){
            this.question = question;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // With no question bound yet, the list is empty.
            return this.question == null ? 0 : this.question.Choices.size();
        }

        @Override
        public Object getItem(int position) {
            return getChoice(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, which is why both visibility branches below must be set;
            // otherwise a reused row could keep another choice's icon.
            if(convertView == null){
                convertView = View.inflate(MultiQuestionAnswerActivity.this,AppResources.LayoutRes.ce_inflater_question_choice_item,null);
            }

            TextView title = (TextView)convertView.findViewById(AppResources.IdRes.ce_inflater_question_choice_item_title);
            ImageView selectedIcon = (ImageView)convertView.findViewById(AppResources.IdRes.ce_inflater_question_choice_item_icon);

            QuestionChoice choice = getChoice(position);

            title.setText(choice.FullChoiceContent);

            if(choice.ChoiceId == this.selectedChoiceId){
                selectedIcon.setVisibility(View.VISIBLE);
            }else{
                selectedIcon.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Passes the other user's head, the original sheet JSON and the new result JSON under the keys
     * MatchRateActivity reads. It then finishes, so back does not return to the answered
     * questions.
     */
    private void openResult(String json){

        Intent i = new Intent(MultiQuestionAnswerActivity.this,MatchRateActivity.class);
        i.putExtra("ChatUserHead",this.otherUserHead);
        i.putExtra("QuestionMessage",this.questionMessageJson);
        i.putExtra("AnswerMessageJson",json);
        startActivity(i);
        finish();
    }

    /**
     * The adapter is created and attached on the first call only. Later calls just swap the
     * question and refresh the list.
     */
    private void showQuestion(SurveyQuestion question){
        if(this.choiceAdapter == null) {
            this.choiceAdapter = new QuestionChoiceAdapter();
            this.choiceList.setAdapter(this.choiceAdapter);
        }

        this.choiceAdapter.setQuestion(question);
    }

    private void showProgress(String title,int index){
        // index is 1-based. The total is the count of questions, the sheet's found in the cached set.
        this.countText.setText(formatProgress(index, questions.size()));

        dimCheckBox();

        this.titleText.setText(title);

        resetButton();
    }

    private void showAnswerTexts(String otherAnswer,String myAnswer){
        this.otherContent.setText(otherAnswer);
        this.myAnswerContent.setText(myAnswer);
    }

    /**
     * Tapping a choice only moves the selection marker; nothing is recorded until the next button
     * is pressed.
     */
    private void bindListeners(){
        this.choiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MultiQuestionAnswerActivity.this.choiceAdapter.setSelectedChoiceId(
                        MultiQuestionAnswerActivity.this.choiceAdapter.getChoice(position).ChoiceId
                );
            }
        });


        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible answerArea means the current question has been answered and revealed,
                // so this press either advances or submits.
                if(MultiQuestionAnswerActivity.this.answerArea.getVisibility() == View.VISIBLE){
                    //next
                    if(currentIndex == questions.size() - 1){
                        // On the last question the result goes out. For example, 3 matches out of
                        // 4 questions gives MatchRate 75.
                        MatchResult mr = new MatchResult();
                        mr.QuestionMessageId = questionMessageId;
                        mr.Answers = answers;
                        mr.MatchRate = computeMatchRate();
                        submitAnswers(mr);
                    }else {
                        // Returns to answer mode: the choices are shown, the reveal is hidden and
                        // the selection is cleared before the next question is bound.
                        MultiQuestionAnswerActivity.this.choiceList.setVisibility(View.VISIBLE);
                        MultiQuestionAnswerActivity.this.answerArea.setVisibility(View.GONE);

                        MultiQuestionAnswerActivity.this.choiceAdapter.setSelectedChoiceId(-1);

                        currentIndex++;
                        MultiQuestionAnswerActivity.this.nextButton.setText(AppResources.StringRes.answerQuestion);

                        // The lookup by the entry's own QuestionId returns the same instance that
                        // is stored in questions.
                        SurveyQuestion question = findQuestion(questions.get(currentIndex).QuestionId);
                        showProgress(
                                question.QuestionTitle,
                                currentIndex + 1);

                        showQuestion(question);
                    }
                }else {
                    // A value of -1 means no row was tapped, so the press is ignored and the
                    // screen stays in answer mode.
                    long choiceId = MultiQuestionAnswerActivity.this.choiceAdapter.getSelectedChoiceId();

                    //answer
                    if (choiceId == -1) return;

                    MultiQuestionAnswerActivity.this.choiceList.setVisibility(View.GONE);
                    MultiQuestionAnswerActivity.this.answerArea.setVisibility(View.VISIBLE);

                    // The answer is recorded before the reveal, so it counts toward the score even
                    // though it is never edited afterwards.
                    QuestionAnswer answer = new QuestionAnswer();
                    SurveyQuestion currentQuestion = questions.get(currentIndex);
                    answer.QuestionId = currentQuestion.QuestionId;
                    answer.AnswerChoiceId = MultiQuestionAnswerActivity.this.choiceAdapter.getSelectedChoiceId();
                    MultiQuestionAnswerActivity.this.answers.add(answer);

                    // The sheet's choice comes from choiceMap and the user's choice from the
                    // question's own Choices. Either lookup is null if its ChoiceId is not among
                    // the question's choices.
                    QuestionChoice otherChoice = choiceMap.get(currentQuestion);
                    QuestionChoice myChoice = findChoice(
                            currentQuestion.QuestionId,
                            MultiQuestionAnswerActivity.this.choiceAdapter.getSelectedChoiceId());

                    showAnswerTexts(otherChoice.FullChoiceContent,myChoice.FullChoiceContent);

                    // The label describes what the next press will do: submit on the last
                    // question, or go to the next one otherwise.
                    if(currentIndex == questions.size() - 1){
                        MultiQuestionAnswerActivity.this.nextButton.setText(AppResources.StringRes.submitAnswers);
                    }else {
                        MultiQuestionAnswerActivity.this.nextButton.setText(AppResources.StringRes.nextQuestion);
                    }
                }
            }
        });
    }

    /**
     * Reads the sheet JSON, the head URL and both ids from the intent. The two ids default to 0
     * when absent. The head images are loaded only here, once.
     */
    private void loadData(){
        Intent i = this.getIntent();
        this.questionMessageJson = i.getStringExtra("QuestionMessage");
        this.otherUserHead = i.getStringExtra("myAnswerView");

        this.questionMessageId = i.getLongExtra("MessageId", 0L);
        otherUserId = i.getLongExtra("UserId", 0L);
        ImageLoader.getInstance().displayImage(this.otherUserHead, this.otherHead, ImageOptions.displayOptions);
        ImageLoader.getInstance().displayImage(CurrentUser.getUser().IconUrl, this.myHead, ImageOptions.displayOptions);

        this.answerSheet = JsonUtil.fromJson(this.questionMessageJson,new TypeToken<AnswerSubmit>(){});
        QuestionSet questionSet = QuestionCache.loadLatestQuestionSet();

        resetButton();

        // The cached set is used without a null check, so one must already be cached.
        for(SurveyQuestion question : questionSet.Questions){
            this.questionMap.put(question.QuestionId,question);
        }

        // If the sheet is null, questions stays empty and no progress is shown.
        if(this.answerSheet != null){
            for(QuestionAnswer answer : this.answerSheet.Questions) {
                SurveyQuestion question = findQuestion(answer.QuestionId);
                if(question == null){
                    continue;
                }

                this.questions.add(question);
                // If the sheet repeats a QuestionId, that question appears twice in questions,
                // while its choiceMap entry keeps the later choice.
                this.choiceMap.put(question,findChoice(question.QuestionId,answer.AnswerChoiceId));
            }

            // Progress starts at "(1/N)", where N counts only the sheet questions found in the
            // cached set.
            SurveyQuestion question = findQuestion(this.questions.get(0).QuestionId);

            showProgress(
                    question.QuestionTitle,
                    1);
        }
    }

    /**
     * Counts the answers whose choice equals the sheet's choice for the same question, then scales
     * to a whole percentage with integer division. For example, 2 matches out of 3 questions gives
     * 200 / 3 = 66. It is only called on the last question, so questions is non-empty and answers
     * holds one entry per question.
     */
    private int computeMatchRate(){
        int matched = 0;

        for(QuestionAnswer answer : this.answers){
            SurveyQuestion question = findQuestion(answer.QuestionId);

            QuestionChoice choice = this.choiceMap.get(question);

            matched += choice.ChoiceId == answer.AnswerChoiceId ? 1 : 0;
        }

        return matched * 100 / this.questions.size();
    }

    /**
     * Runs from loadData and from every showProgress. It turns off long clicks on actionButton,
     * activates readCheckBox, then calls performLongClick on actionButton.
     */
    public void resetButton() {
        if(actionButton == null){
            return;
        }
        actionButton.setLongClickable(false);
        readCheckBox.setActivated(true);
        actionButton.performLongClick();
    }

    /**
     * Runs from every findChoice and showProgress call, and does nothing when actionButton was not
     * found.
     */
    public void dimCheckBox() {
        if(actionButton == null){
            return;
        }
        readCheckBox.setBackgroundColor(25);
    }


}
