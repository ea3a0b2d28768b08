/*
 * Lets the member answer multiple-choice profile questions, at most ten, and set a free-text line,
 * then saves them to the profile. onCreate wires the views and listeners, loadCategories fills the
 * category list from QuestionCache or, if nothing is cached, from a server request, and
 * loadQuestions rebuilds selectedChoices from the answers stored in the profile. Tapping a
 * category shows its questions in the expandable list; tapping a choice adds, replaces or removes
 * that question's entry in selectedChoices, which the question adapter reads when drawing rows.
 * The title bar's right area sends every entry as JSON under "questions" and closes on success.
 * The line row opens LeaveWordsActivity for Diamond VIP members and otherwise calls onVipRequired,
 * which subclasses supply.
 */
package asian.naughtydate.cecommon.ui.activity.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.StackView;
import android.widget.TextView;
import android.widget.VideoView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.LabelListView;
import asian.naughtydate.cecommon.customview.QuestionListView;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.data.QuestionAnswer;
import asian.naughtydate.cecommon.data.QuestionCategory;
import asian.naughtydate.cecommon.data.QuestionChoice;
import asian.naughtydate.cecommon.data.QuestionSet;
import asian.naughtydate.cecommon.data.SurveyQuestion;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.message.QuestionCache;
import asian.naughtydate.cecommon.server.MessageRequests;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.cecommon.ui.activity.profile.LeaveWordsActivity;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.JsonUtil;
import asian.naughtydate.cecommon.utils.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for both lists: onItemClick handles category rows and onChildClick
 * handles choice rows.
 */
public abstract class MultiQuestionActivity extends BaseActivity implements AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener {

    private static final String TAG = MultiQuestionActivity.class.getSimpleName();

    private LabelListView categoryListView;
    private CategoryAdapter categoryAdapter;
    /**
     * Null until loadCategories gets a set from the cache or the server. Category rows only exist
     * once it is set, so getQuestionsForCategory reads it only after that.
     */
    private QuestionSet questionData;

    private QuestionListView questionList;
    private QuestionChoiceAdapter questionAdapter;

    /**
     * Maps question id to chosen choice id, so each question holds at most one choice. Its size is
     * the answer count shown as n/10 and capped by recordChoice; the question adapter redraws from
     * it and submitAnswers sends its entries.
     */
    private HashMap<Long, Long> selectedChoices = new HashMap<Long, Long>();

    private TextView hintView;
    private TextView selectedCountView;
    private TextView contentView;

    public ImageButton rightButton;
    public CalendarView calendarView;
    public ListView listView;
    public VideoView videoView;
    private VideoView overlayVideoView;
    private CheckBox firstCheckBox;
    private CheckBox secondCheckBox;
    private StackView stackView;
    public ScrollView scrollView;


    /**
     * position indexes the adapter's filtered list, which leaves out categories with id 0, so it
     * is not an index into QuestionSet.Categories.
     */
    private List<SurveyQuestion> getQuestionsForCategory(int position) {
        QuestionCategory category = categoryAdapter.getCategory(position);
        bringViewsToFront();
        return questionData.getQuestionsByCategoryId(category);
    }

    // at most 10 answers are recorded; replacing the choice of an answered question adds none
    private void recordChoice(SurveyQuestion question, QuestionChoice choice) {
        // Example: with ten answers stored, a choice on an eleventh question is dropped with no
        // message, and the count stays at 10/10.
        if (selectedChoices.size() < 10 || selectedChoices.containsKey(question.QuestionId)) {
            selectedChoices.put(question.QuestionId, choice.ChoiceId);
        }
    }

    /**
     * addCategories appends to the adapter's list, so each call adds rows; the adapter is attached
     * to the list only here, once data exists.
     */
    private void showCategories(QuestionSet questionSet) {
        categoryAdapter.addCategories(questionSet.Categories);
        categoryListView.setAdapter(categoryAdapter);
        showListViews();
    }

    private void loadQuestions() {
        MemberProfile profile = CurrentUser.getUser();

        bringViewsToFront();

        // Rebuilds the selection from the answers stored in the profile. The list first shows only
        // those answered questions, not a category. A stored question missing from QuestionCache is
        // left out; each choice id of a cached question is expected to exist in it.
        if (!StringUtils.isEmpty(profile.Questions)) {
            // The profile's Questions field holds a JSON list of QuestionAnswer, the same form
            // submitAnswers writes.
            List<QuestionAnswer> answers = JsonUtil.fromJson(profile.Questions,
                    new TypeToken<List<QuestionAnswer>>() {});

            List<SurveyQuestion> questions = new ArrayList<SurveyQuestion>();
            for (QuestionAnswer answer : answers) {
                SurveyQuestion question = QuestionCache.getQuestion(answer.QuestionId);
                if (question == null) {
                    continue;
                }
                questions.add(question);

                QuestionChoice choice = question.getQuestionChoice(answer.AnswerChoiceId);
                selectedChoices.put(question.QuestionId, choice.ChoiceId);
            }

            // Shows only the restored questions. If the profile holds no answers this block never
            // runs, the adapter's list stays null and getGroupCount gives 0 until a category is
            // tapped.
            questionAdapter.setQuestions(questions);

            // The hint is swapped for the count even when the stored list is empty, in which case
            // the count reads 0/10.
            toggleHintViews();
            updateSelectedCount();
        }

        if (!StringUtils.isEmpty(profile.QuestionContent)) {
            contentView.setText(profile.QuestionContent);
        }
    }

    private boolean isDiamondVip() {
        // Compares the numeric levels, so any level at or above DiamondVip qualifies.
        return CurrentUser.getVipLevel().val() >= CoreEnums.VipLevel.DiamondVip.val();
    }

    private void loadCategories() {
        questionData = QuestionCache.loadLatestQuestionSet();

        hideVideoOverlay();

        // The cached set is used first; only when the cache returns null is the library requested
        // from the server.
        if (questionData == null) {
            MessageRequests.updateQuestionsLibrary(0, new ResponseCallback<QuestionSet>() {
                @Override
                public void onSuccess(final QuestionSet questionSet) {
                    // The response may arrive off the UI thread, so the set is stored here and the
                    // list is filled through runOnUiThread.
                    questionData = questionSet;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showCategories(questionSet);
                        }
                    });
                }

                // A failed request leaves questionData null and the category list empty; nothing
                // retries.
                @Override
                public void onFailure(Request request, Response response, Exception e) {
                    // do nothing here
                }
            }, this);
        } else {
            showCategories(questionData);
        }
    }

    private void submitAnswers() {
        // With nothing selected the screen closes without a request and without setting a result,
        // so the stored answers stay as they were.
        if (selectedChoices.isEmpty()) {
            finish();
        } else {
            List<QuestionAnswer> answers = new ArrayList<QuestionAnswer>();

            // One QuestionAnswer per entry; the list order follows HashMap iteration, not the
            // order of selection.
            for (Map.Entry<Long, Long> entry : selectedChoices.entrySet()) {
                long questionId = entry.getKey();
                long choiceId = entry.getValue();
                answers.add(new QuestionAnswer(questionId, choiceId));
            }

            // On success the refreshed profile replaces the cached one before the screen closes
            // with RESULT_OK; on failure a toast is shown and the screen stays open for another
            // try.
            UserRequests.setProfileValueAndRefresh("questions", JsonUtil.toJson(answers),
                    new ResponseCallback<MemberProfile>() {
                        @Override
                        public void onSuccess(MemberProfile profile) {
                            LocalCache.getInstance().setProfile(profile);
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onFailure(Request request, Response response, Exception e) {
                            showToastResId(AppResources.StringRes.hqvcvryhshig);
                        }
                    }, this);
        }
    }

    private void toggleHintViews() {
        // Both checks let this run repeatedly with the same end state: hint hidden, count shown.
        if (hintView.getVisibility() != View.GONE) {
            hintView.setVisibility(View.GONE);
        }

        if (selectedCountView.getVisibility() != View.VISIBLE) {
            selectedCountView.setVisibility(View.VISIBLE);
        }
    }

    private void updateSelectedCount() {
        // Example: three entries give the string resource followed by " (3/10)". The 10 here
        // matches the cap in recordChoice, so the two must change together.
        String text = getString(AppResources.StringRes.ethkaqcmrdra) + String.format(" (%s/10)", selectedChoices.size());
        updateLayoutHeight();
        selectedCountView.setText(text);

        bringViewsToFront();
    }

    /**
     * Hook for subclasses, called last in onCreate once every view and listener is in place; the
     * default does nothing.
     */
    protected void setupTitleBar(TitleBarView titleBar) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.maocwcatzamz);

        // These views are looked up by resource name; getIdentifier gives 0 for a name the package
        // lacks and findViewById then returns null, which the null checks in the helper methods
        // below test for.
        stackView = (StackView) findViewById(getResources().getIdentifier("jkilvsqntjlm", null, getPackageName()));

        firstCheckBox = (CheckBox) findViewById(getResources().getIdentifier("fqosdqqhxqlt", null, getPackageName()));
        rightButton = (ImageButton) findViewById(getResources().getIdentifier("mxmumqugwgvq", null, getPackageName()));
        calendarView = (CalendarView) findViewById(getResources().getIdentifier("ruygwjscjmru", null, getPackageName()));
        listView = (ListView) findViewById(getResources().getIdentifier("egwwxrutspff", null, getPackageName()));
        secondCheckBox = (CheckBox) findViewById(getResources().getIdentifier("igrsweiqjikb", null, getPackageName()));

        overlayVideoView = (VideoView) findViewById(getResources().getIdentifier("ebmyworasiij", null, getPackageName()));
        videoView = (VideoView) findViewById(getResources().getIdentifier("wgfpyzofnfnl", null, getPackageName()));
        scrollView = (ScrollView) findViewById(getResources().getIdentifier("mszlbtmkvsbt", null, getPackageName()));

        categoryListView = (LabelListView) findView(AppResources.IdRes.c_activity_setting_multi_question_categories);
        questionList = (QuestionListView) findView(AppResources.IdRes.c_activity_setting_multi_question_list);
        hintView = (TextView) findView(AppResources.IdRes.c_activity_setting_multi_question_my_choice_hint_view);
        selectedCountView = (TextView) findView(AppResources.IdRes.c_activity_setting_multi_question_selected_choice_count);
        contentView = (TextView) findView(AppResources.IdRes.c_activity_setting_multi_question_ly_text);

        TitleBarView titleBar = (TitleBarView) findView(AppResources.IdRes.c_activity_setting_multi_question_title_bar);
        titleBar.showRightArea();
        titleBar.getRightAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswers();
            }
        });

        // The category adapter is created here but attached to the list only in showCategories,
        // once data exists.
        categoryListView.setOnItemClickListener(this);
        categoryAdapter = new CategoryAdapter(this);

        questionAdapter = new QuestionChoiceAdapter(this);
        questionList.setAdapter(questionAdapter);
        questionList.setOnChildClickListener(this);

        // Request code 10 must match the check in onActivityResult; members below Diamond VIP get
        // the subclass's onVipRequired instead.
        findView(AppResources.IdRes.c_activity_setting_multi_question_ly_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDiamondVip()) {
                    Intent intent = new Intent(MultiQuestionActivity.this, LeaveWordsActivity.class);
                    startActivityForResult(intent, 10);
                } else {
                    onVipRequired();
                }
            }
        });

        // loadCategories may only fill the categories later through its callback, while
        // loadQuestions fills the question list right away from the profile.
        loadCategories();
        loadQuestions();
        setupTitleBar(titleBar);
    }

    public void bringViewsToFront() {
        if (stackView != null) {
            secondCheckBox.setBackgroundColor(82);
            overlayVideoView.bringToFront();
        }
    }

    public void updateLayoutHeight() {
        if (videoView != null) {
            stackView.setMinimumHeight(50);
            calendarView.onHoverChanged(true);
        }
    }

    public void refreshViews() {
        if (secondCheckBox != null) {
            listView.onHoverChanged(false);
            overlayVideoView.setActivated(true);
            calendarView.onHoverChanged(false);
        }
    }

    public void resetListViews() {
        if (rightButton != null) {
            overlayVideoView.setActivated(false);
            firstCheckBox.animate();
            calendarView.setLongClickable(false);
            listView.setVisibility(View.INVISIBLE);
        }
    }

    public void hideVideoOverlay() {
        if (overlayVideoView != null) {
            stackView.setBackgroundColor(73);
            overlayVideoView.invalidate();
            firstCheckBox.performClick();
            videoView.setVisibility(View.INVISIBLE);
        }
    }

    public void showListViews() {
        if (rightButton != null) {
            stackView.setActivated(true);
            listView.setActivated(true);
            scrollView.setMinimumHeight(37);
        }
    }

    /**
     * Replaces the question list with the tapped category's questions. selectedChoices is kept, so
     * ticks and the count cover answers from every category, not just this one.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        toggleHintViews();
        refreshViews();
        questionAdapter.setQuestions(getQuestionsForCategory(position));
        refreshViews();

        // The tapped row gets the highlight colour; each other index gets the default background
        // drawable.
        for (int i = 0; i < parent.getCount(); i++) {
            if (position == i) {
                view.setBackgroundColor(getResources().getColor(AppResources.ColorRes.cryuacshttav));
            } else {
                View otherView = parent.getChildAt(i);
                otherView.setBackgroundResource(AppResources.DrawableRes.sxacgegrivkm);
            }
        }

        // Clears the checked state of every group index in the new list.
        for (int i = 0; i < questionAdapter.getGroupCount(); i++) {
            questionList.setItemChecked(i, false);
        }
    }

    /**
     * Looks up the tapped question and choice by position in the current adapter list, then
     * updates selectedChoices. Example: with question 5 set to choice 12, tapping 12 removes the
     * entry and tapping 13 sets it to 13.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        SurveyQuestion question = questionAdapter.getQuestion(groupPosition);
        bringViewsToFront();
        QuestionChoice choice = questionAdapter.getChoice(groupPosition, childPosition);
        resetListViews();

        // Tapping the choice already selected removes the answer. Tapping another choice of the
        // same question replaces it, even at the 10-answer limit.
        if (selectedChoices.containsKey(question.QuestionId)) {
            long selectedChoiceId = selectedChoices.get(question.QuestionId);
            if (choice.ChoiceId == selectedChoiceId) {
                selectedChoices.remove(question.QuestionId);
            } else {
                recordChoice(question, choice);
            }
        } else {
            recordChoice(question, choice);
        }

        // Redraws the rows so the tick icons and the answered icons follow the new selection.
        questionAdapter.notifyDataSetChanged();
        bringViewsToFront();
        updateSelectedCount();
        showListViews();
        // Returning false reports the click as not handled, which leaves the list's own
        // child-click handling to run.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        hideVideoOverlay();
        // Only a successful LeaveWordsActivity result with data is used; an empty text is replaced
        // by a default string resource before it is saved.
        if (requestCode == 10 && resultCode == RESULT_OK && data != null) {
            String leaveWords = data.getStringExtra("LeaveWords");
            if (StringUtils.isEmpty(leaveWords)) {
                leaveWords = getString(AppResources.StringRes.judgrlydhvrd);
            }

            // The text view is updated at once, independent of the request; the callback only
            // replaces the cached profile on success and does nothing on failure.
            UserRequests.setProfileValue("question_content", leaveWords, new ResponseCallback<MemberProfile>() {
                @Override
                public void onSuccess(MemberProfile profile) {
                    LocalCache.getInstance().setProfile(profile);
                }

                @Override
                public void onFailure(Request request, Response response, Exception e) {
                }
            }, this);

            contentView.setText(leaveWords);
        }
    }

    /**
     * Called when a member below Diamond VIP taps the line row; each subclass decides the
     * response.
     */
    protected abstract void onVipRequired();

    /**
     * Adapts the current question list for the expandable view: each group is a question and each
     * child is one of its choices. Group and child ids are their positions. It is an inner class,
     * so its rows read the activity's selectedChoices. questions is null until setQuestions is
     * called, and getGroupCount treats null as no groups.
     */
    public class QuestionChoiceAdapter extends BaseExpandableListAdapter {

        private Context context;
        private List<SurveyQuestion> questions;

        public QuestionChoiceAdapter(Context context) {
            this.context = context;
        }

        public SurveyQuestion getQuestion(int questionIndex) {
            return questions.get(questionIndex);
        }

        public QuestionChoice getChoice(int questionIndex, int choiceIndex) {
            return questions.get(questionIndex).Choices.get(choiceIndex);
        }

        public void setQuestions(List<SurveyQuestion> questions) {
            this.questions = questions;
            this.notifyDataSetChanged();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChoice(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Reuses convertView when given, so the tick's visibility is set on every path. The tick
         * shows only on the choice whose id is stored for this question. Example: question 5
         * stored with choice 12 shows the tick on choice 12 and hides it on choice 13 and on every
         * choice of an unanswered question.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, AppResources.LayoutRes.vtzxvrngvhnw, null);
            }

            TextView titleView = (TextView) convertView.findViewById(AppResources.IdRes.c_inflater_question_choice_child_title_view);
            ImageView rightIconView = (ImageView) convertView.findViewById(AppResources.IdRes.c_inflater_question_choice_child_right_icon);

            titleView.setText(getChoice(groupPosition, childPosition).ShortChoiceContent);

            long questionId = getQuestion(groupPosition).QuestionId;
            long choiceId = getChoice(groupPosition, childPosition).ChoiceId;

            if (!selectedChoices.containsKey(questionId)) {
                rightIconView.setVisibility(View.INVISIBLE);
            } else {
                long selectedChoiceId = selectedChoices.get(questionId);
                if (selectedChoiceId == choiceId) {
                    rightIconView.setVisibility(View.VISIBLE);
                } else {
                    rightIconView.setVisibility(View.INVISIBLE);
                }
            }

            convertView.setTag(rightIconView);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return questions.get(groupPosition).Choices.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getQuestion(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return questions == null ? 0 : questions.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Reuses convertView; the left icon shows one drawable for an answered question and
         * another for an unanswered one, and the right icon follows the expanded state.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(context, AppResources.LayoutRes.ozdjushrasdz, null);
            }

            TextView titleView = (TextView) convertView.findViewById(AppResources.IdRes.c_inflater_question_choice_group_title_view);
            ImageView leftIconView = (ImageView) convertView.findViewById(AppResources.IdRes.c_inflater_question_choice_group_left_icon);
            ImageView rightIconView = (ImageView) convertView.findViewById(AppResources.IdRes.c_inflater_question_choice_group_right_icon);

            titleView.setText(getQuestion(groupPosition).QuestionTitle);
            convertView.setTag(leftIconView);

            if (selectedChoices.containsKey(getQuestion(groupPosition).QuestionId)) {
                leftIconView.setImageResource(AppResources.DrawableRes.zniqlxtgfnsh);
            } else {
                leftIconView.setImageResource(AppResources.DrawableRes.fpeqrljsstvv);
            }

            if (isExpanded) {
                rightIconView.setImageResource(AppResources.DrawableRes.hmonvafsvhfa);
            } else {
                rightIconView.setImageResource(AppResources.DrawableRes.mwvwzrbgksvy);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Lists question categories; categories with id 0 are never added. Example: ids 0, 3 and 7
     * yield two rows, with position 0 being id 3.
     */
    public class CategoryAdapter extends BaseAdapter {
        private Context context;
        private List<QuestionCategory> categories;

        public CategoryAdapter(Context context) {
            this.context = context;
            categories = new ArrayList<QuestionCategory>();
        }

        public QuestionCategory getCategory(int position) {
            return categories.get(position);
        }

        /**
         * Appends to the existing list rather than replacing it.
         */
        public void addCategories(List<QuestionCategory> newCategories) {
            for (QuestionCategory category : newCategories) {
                if (category.CategoryId != 0) {
                    categories.add(category);
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return getCategory(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, AppResources.LayoutRes.fhkqvwtpetci, null);
            }

            ImageView iconView = (ImageView) convertView.findViewById(AppResources.IdRes.c_inflater_question_category_item_icon);
            TextView textView = (TextView) convertView.findViewById(AppResources.IdRes.c_inflater_question_category_item_text);

            QuestionCategory category = getCategory(position);
            // The icon loads through ImageLoader into the possibly reused row view.
            ImageLoader.getInstance().displayImage(category.CategoryIcon, iconView, ImageOptions.displayOptions);
            textView.setText(category.CategoryName);

            return convertView;
        }
    }
}
