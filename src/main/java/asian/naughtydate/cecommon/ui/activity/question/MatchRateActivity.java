/*
 * Shows the match percentage from a MatchResult JSON passed in the intent, next to both users'
 * head images, and opens the per-question comparison on request. createIntent, onCreate and the
 * view-answer click all use the same three extra keys: ChatUserHead, QuestionMessage and
 * AnswerMessageJson. onCreate keeps the raw strings and parses only the match result, so the
 * question JSON passes through to AnswerViewActivity untouched. showMatchRate then fills the views
 * and decides from the rate whether the bottom write-message area stays visible.
 */
package asian.naughtydate.cecommon.ui.activity.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.data.MatchResult;
import com.makeramen.roundedimageview.RoundedImageView;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.JsonUtil;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MatchRateActivity extends BaseActivity {

    private ImageButton backButton;
    public EditText messageEdit;
    public ListView listView;
    private ImageButton shareButton;

    /**
     * Builds the launch intent without parsing anything, so a malformed JSON value only surfaces
     * when onCreate or AnswerViewActivity parses it.
     */
    public static Intent createIntent(Context context,String chatUserHead,String questionJson,String answerMessageJson){
        Intent i = new Intent(context,MatchRateActivity.class);
        i.putExtra("ChatUserHead",chatUserHead);
        i.putExtra("QuestionMessage",questionJson);
        i.putExtra("AnswerMessageJson",answerMessageJson);

        return i;
    }


    public CheckBox checkBox;

    private RoundedImageView chatUserHead;
    private RoundedImageView myHead;
    private TextView matchRateText;
    private View bottomLayout;
    private TextView writeMessageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes.ce_activity_match_rate);

        backButton = (ImageButton) findViewById(getResources().getIdentifier("lmmkphpmpcbu", null, getPackageName()));
        messageEdit = (EditText) findViewById(getResources().getIdentifier("txivydfcourw", null, getPackageName()));
        listView = (ListView) findViewById(getResources().getIdentifier("ccyycodxartc", null, getPackageName()));
        shareButton = (ImageButton) findViewById(getResources().getIdentifier("wvknjoamrwnt", null, getPackageName()));
        checkBox = (CheckBox) findViewById(getResources().getIdentifier("wkwdzvssbxcx", null, getPackageName()));

        Intent intent = getIntent();
        // The three raw strings are kept in fields because the view-answer click listener forwards
        // them later.
        this.chatUserHeadUrl = intent.getStringExtra("ChatUserHead");
        this.questionMessage = intent.getStringExtra("QuestionMessage");
        this.answerMessageJson = intent.getStringExtra("AnswerMessageJson");

        // Only the match result is parsed here. showMatchRate needs it to be non-null, because it
        // reads MatchRate without a check.
        this.matchResult = JsonUtil.fromJson(this.answerMessageJson,new TypeToken<MatchResult>(){});

        this.chatUserHead = (RoundedImageView)findView(AppResources.IdRes.ce_activity_match_rate_chat_user_head);
        this.myHead = (RoundedImageView)findView(AppResources.IdRes.ce_activity_match_rate_my_head);
        this.matchRateText = (TextView)findView(AppResources.IdRes.ce_activity_match_rate_view);

        this.writeMessageButton = (TextView)findView(AppResources.IdRes.ce_activity_match_rate_to_write_message_button);
        this.bottomLayout = findView(AppResources.IdRes.ce_activity_match_rate_bottom_layout);
        // Opens AnswerViewActivity with the same three values under the same keys. This screen is
        // not finished, so back returns here.
        findView(AppResources.IdRes.ce_activity_match_rate_view_answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MatchRateActivity.this,AnswerViewActivity.class);

                i.putExtra("ChatUserHead",chatUserHeadUrl);
                i.putExtra("QuestionMessage",questionMessage);
                i.putExtra("AnswerMessageJson",answerMessageJson);
                startActivity(i);
            }
        });

        showMatchRate();
    }

    /**
     * Loads both head images, writes the rate text and sets up the bottom area. dimList runs last,
     * so the list ends at 0.24 alpha whenever shareButton was found.
     */
    private void showMatchRate(){
        ImageLoader.getInstance().displayImage(this.chatUserHeadUrl, this.chatUserHead, ImageOptions.displayOptions);
        dimList();

        ImageLoader.getInstance().displayImage(CurrentUser.getUser().IconUrl, this.myHead, ImageOptions.displayOptions);
        restoreList();
        // MatchRate is joined to "%" before String.valueOf, so a rate of 66 displays as "66%".
        this.matchRateText.setText(String.valueOf(matchResult.MatchRate + "%"));
        dimList();

        // Rates below 60 remove the bottom layout with GONE. From 60 up, for example 66, it stays
        // visible and the write-message button simply closes this screen.
        if(this.matchResult.MatchRate < 60){
            this.bottomLayout.setVisibility(View.GONE);
        }else {
            this.writeMessageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Clears shareButton's hover state, provided listView was found.
     */
    public void restoreList() {
        if(listView == null){
            return;
        }
        shareButton.onHoverChanged(false);
    }

    /**
     * Lowers listView to 0.24 alpha and sets its hover state, provided shareButton was found.
     */
    public void dimList() {
        if(shareButton == null){
            return;
        }
        listView.setAlpha(0.24f);
        listView.onHoverChanged(true);
    }

    private String chatUserHeadUrl;
    private String questionMessage;
    private String answerMessageJson;
    private MatchResult matchResult;
}
