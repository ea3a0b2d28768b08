/*
 * Shows every question of the other user's answer sheet with all of its choices, and marks which
 * choice each side picked. The sheet's picks get the other user's head image and the MatchResult's
 * picks get the current user's. onCreate parses both payloads from the intent, and loadQuestions
 * resolves the sheet's QuestionIds against the latest cached QuestionSet. renderLines then
 * inflates one title row per question, plus one content row and one divider per choice, into
 * linesLayout. The steps must run in that order, because renderLines reads the list that
 * loadQuestions fills and both read the parsed sheet.
 */
package asian.naughtydate.cecommon.ui.activity.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.StackView;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.data.AnswerSubmit;
import asian.naughtydate.cecommon.data.MatchResult;
import asian.naughtydate.cecommon.data.QuestionAnswer;
import asian.naughtydate.cecommon.data.QuestionChoice;
import asian.naughtydate.cecommon.data.QuestionSet;
import asian.naughtydate.cecommon.data.SurveyQuestion;
import asian.naughtydate.cecommon.message.QuestionCache;
import com.makeramen.roundedimageview.RoundedImageView;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.DialogUtils;
import asian.naughtydate.cecommon.utils.JsonUtil;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnswerViewActivity extends BaseActivity {

    private ImageButton backButton;
    private GridView questionGrid;
    private StackView answerStack;
    private GridView resultGrid;
    private TextView hintText;
    public EditText messageEdit;
    public ScrollView scrollView;
    public Button submitButton;

    private EditText replyEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes.ce_activity_view_answer);

        // Each view is resolved by resource name at run time through getIdentifier, not through a
        // generated id constant.
        questionGrid = (GridView) findViewById(getResources().getIdentifier("zrquyhfpmubh", null, getPackageName()));
        answerStack = (StackView) findViewById(getResources().getIdentifier("xiuwwrqhpozu", null, getPackageName()));
        resultGrid = (GridView) findViewById(getResources().getIdentifier("hrfbxfnqyecd", null, getPackageName()));
        hintText = (TextView) findViewById(getResources().getIdentifier("prsqhvhgztpj", null, getPackageName()));
        messageEdit = (EditText) findViewById(getResources().getIdentifier("eqsdqxgqpjvd", null, getPackageName()));
        scrollView = (ScrollView) findViewById(getResources().getIdentifier("sbyjimblwohv", null, getPackageName()));
        submitButton = (Button) findViewById(getResources().getIdentifier("rulcijsuwgny", null, getPackageName()));
        replyEdit = (EditText) findViewById(getResources().getIdentifier("ovmqippfcpdv", null, getPackageName()));
        backButton = (ImageButton) findViewById(getResources().getIdentifier("qymmcwmhubhz", null, getPackageName()));

        Intent i = this.getIntent();
        // The current user's head image marks the match result's picks, and the head URL passed in
        // the intent marks the sheet's picks.
        this.myHeadUrl = CurrentUser.getUser().IconUrl;
        this.otherHeadUrl = i.getStringExtra("ChatUserHead");
        // Both payloads arrive as JSON strings under the same extra keys that MatchRateActivity
        // forwards. The sheet must parse to a non-null value, because loadQuestions and
        // isPickedInSheet read its Questions without a check.
        this.answerSheet = JsonUtil.fromJson(i.getStringExtra("QuestionMessage"),new TypeToken<AnswerSubmit>(){});
        this.matchAnswers = JsonUtil.fromJson(i.getStringExtra("AnswerMessageJson"),new TypeToken<MatchResult>(){});

        // This must run before renderLines, which iterates the questions list that this call
        // fills.
        loadQuestions();

        this.linesLayout = (LinearLayout)findView(AppResources.IdRes.ce_activity_view_answer_lines_layout);

        renderLines();
    }

    private LinearLayout linesLayout;

    /**
     * Writes one block per entry in questions: a numbered title row, then for each choice a
     * content row and a divider. A head icon on a row becomes visible only when the sheet or the
     * match result picked that exact QuestionId and ChoiceId pair.
     */
    private void renderLines(){

        for(int i = 0; i < this.questions.size(); i++ ){
            SurveyQuestion q = this.questions.get(i);

            TextView questionTitle = (TextView)View.inflate(this,AppResources.LayoutRes.ce_inflater_view_answer_title,null);
            // Numbering is 1-based and follows sheet order, so the entry at index 0 with title Q
            // reads "1.Q".
            questionTitle.setText(String.valueOf(String.valueOf((i+1)) + "." +q.QuestionTitle));

            linesLayout.addView(questionTitle);

            for(QuestionChoice choice: q.Choices){
                View answerContentView = View.inflate(this,AppResources.LayoutRes.ce_inflater_view_answer_content,null);

                TextView textView = (TextView)answerContentView.findViewById(AppResources.IdRes.ce_inflater_view_answer_content_text);
                textView.setText(choice.FullChoiceContent);
                linesLayout.addView(answerContentView);

                // A 1 dp divider follows every choice row, including the last choice of each
                // question.
                View divider = new View(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DialogUtils.dpToPx(1));
                divider.setLayoutParams(layoutParams);
                linesLayout.addView(divider);

                // A choice picked by both sides shows both head images on the same row, because
                // the two checks are independent.
                if(isPickedInSheet(q.QuestionId, choice.ChoiceId)){
                    RoundedImageView icon = (RoundedImageView)answerContentView.findViewById(AppResources.IdRes.ce_inflater_view_answer_content_other_head);
                    ImageLoader.getInstance().displayImage(this.otherHeadUrl, icon, ImageOptions.displayOptions);
                    icon.setVisibility(View.VISIBLE);
                }

                if(isPickedInMatch(q.QuestionId, choice.ChoiceId)){
                    RoundedImageView icon = (RoundedImageView)answerContentView.findViewById(AppResources.IdRes.ce_inflater_view_answer_content_my_head);
                    ImageLoader.getInstance().displayImage(this.myHeadUrl, icon, ImageOptions.displayOptions);
                    icon.setVisibility(View.VISIBLE);
                }
            }
        }
    }




    /**
     * Scans the whole sheet for an entry matching both ids, so rendering Q questions with C
     * choices each against A sheet entries takes about Q*C*A comparisons. refreshSubmit runs on
     * every call, which means once per choice row, before the scan.
     */
    private boolean isPickedInSheet(long questionId,long choiceId){
        List<QuestionAnswer> picks = this.answerSheet.Questions;

        refreshSubmit();

        for(QuestionAnswer pick : picks){
            if(pick.AnswerChoiceId == choiceId && pick.QuestionId == questionId){
                return true;
            }
        }

        return false;
    }

    /**
     * Does the same scan over the match result's Answers, which must be non-null. refreshMatch
     * runs first on every call.
     */
    private boolean isPickedInMatch(long questionId,long choiceId){
        List<QuestionAnswer> picks = this.matchAnswers.Answers;

        refreshMatch();

        for(QuestionAnswer pick : picks){
            if(pick.AnswerChoiceId == choiceId && pick.QuestionId == questionId){
                return true;
            }
        }

        return false;
    }

    private String myHeadUrl;
    private String otherHeadUrl;
    private AnswerSubmit answerSheet;
    private MatchResult matchAnswers;

    /**
     * Keyed by QuestionId. If the cached set holds a duplicate id, the later question replaces the
     * earlier one.
     */
    private HashMap<Long,SurveyQuestion> questionMap = new HashMap<Long,SurveyQuestion>();
    /**
     * Filled by loadQuestions in sheet order. A QuestionId that appears twice in the sheet is
     * listed twice.
     */
    private List<SurveyQuestion> questions = new ArrayList<SurveyQuestion>();

    /**
     * Questions follow the sheet's order, not the question set's. A QuestionId missing from the
     * cached set is left out.
     */
    private void loadQuestions(){
        // The cached set is used without a null check, so a set must already be cached before this
        // screen opens.
        QuestionSet questionSet = QuestionCache.loadLatestQuestionSet();
        refreshScroll();

        List<SurveyQuestion> items = questionSet.Questions;

        refreshBack();

        for(SurveyQuestion item : items){
            this.questionMap.put(item.QuestionId,item);
        }

        List<QuestionAnswer> pickedAnswers = this.answerSheet.Questions;

        refreshReply();

        for(QuestionAnswer pick : pickedAnswers){
            SurveyQuestion question = this.questionMap.get(pick.QuestionId);
            if (question != null) {
                this.questions.add(question);
            }
        }
    }

    public void refreshBack() {
        if(backButton == null){
            return;
        }
    }

    public void refreshScroll() {
        if(questionGrid == null){
            return;
        }
        scrollView.bringToFront();
    }

    /**
     * Runs once per rendered choice through isPickedInSheet. It hides submitButton with INVISIBLE,
     * which keeps its layout space, after setting its minimum height to 94 pixels, and sets
     * hintText to 0.86 alpha.
     */
    public void refreshSubmit() {
        if(scrollView == null){
            return;
        }
        submitButton.setMinimumHeight(94);
        submitButton.setVisibility(View.INVISIBLE);
        hintText.setAlpha(0.86f);
        messageEdit.invalidate();
    }

    public void refreshMatch() {
        if(submitButton == null){
            return;
        }
    }

    /**
     * Runs once from loadQuestions, before the sheet is walked. It fires a click and a
     * context-menu request on replyEdit and moves questionGrid's left edge to 37 pixels.
     */
    public void refreshReply() {
        if(answerStack == null){
            return;
        }
        replyEdit.performClick();
        questionGrid.setLeft(37);
        replyEdit.showContextMenu();
        answerStack.animate();
    }


}
