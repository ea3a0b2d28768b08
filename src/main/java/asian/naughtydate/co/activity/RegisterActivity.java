/*
 * Registration screen. The user picks an age from a wheel of 18 to 60 and must tick the terms
 * checkbox, then taps the male or female button to register through the base class's register
 * call. On success it opens MainActivity with cleared-top and new-task flags, passes whether to
 * show the batch say-hi alert, and finishes. loginClick and registerViewClick are public and take
 * a View, the form layout onClick attributes require. The views looked up by resource name are
 * used only in layoutSideViews and layoutMainViews, each gated on one of them having been found.
 */
package asian.naughtydate.co.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.VideoView;

import asian.naughtydate.cecommon.activity.BaseRegisterActivity;
import asian.naughtydate.cecommon.AppConfig;
import asian.naughtydate.cecommon.customview.WheelSelectorView;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.ui.activity.setting.TermActivity;
import asian.naughtydate.co.R;

import java.util.LinkedList;

public class RegisterActivity extends BaseRegisterActivity
{
    static final String TAG = RegisterActivity.class.getSimpleName();
    private GridView bottomGrid;
    /**
     * Lowest selectable age. It is both the first wheel item and the offset that turns a wheel
     * index back into an age.
     */
    private final int minAge = 18;
    //注册相关的
    private CheckBox protocolCheckBox;

    private CoreEnums.Gender selectedGender;
    private int selectedAge;
    private WheelSelectorView ageSelector;
    public VideoView videoView;
    public Button submitButton;
    private ScrollView scrollView;
    private GridView topGrid;
    public ImageButton backButton;

    /**
     * Colors and subtitle are set before the items, and the default selection is set last, after
     * the items exist.
     */
    private void setupAgeSelector() {
        ageSelector = findViewById(R.id.register_wheelview_age_selector);

        int selectColor = getResources().getColor(R.color.wvcxabqznhsk);
        int unSelectedColor = getResources().getColor(R.color.dahhldssyohe);

        ageSelector.setSelectLabelColor(selectColor);
        layoutSideViews();
        ageSelector.setUnSelectLabelColor(unSelectedColor);

        LinkedList<String> items = new LinkedList<>();
        // Produces the strings "18" through "60", which is 43 items, so index i always means age
        // 18 + i.
        for (int i = minAge; i<=60; i++) {
            items.add(i+"");
        }

        String str =  getString(R.string.fvznpigrrxkm).replace("kiinpkpxxjxp","");
        str = str.replace("kbvdhetazzpr","");
        str = str.replace("ywsbdzyqahvo","");
        ageSelector.setSubTitle(str);
        ageSelector.setItems(items);
        // Index 2 preselects "20".
        ageSelector.setSelectedIndex(2);
    }

    @Override
    protected void onRegisterSuccess(RegisterResult registerResult) {
        Intent intent = new Intent(this, MainActivity.class);
        // registerResult.Member must be non-null here.
        intent.putExtra("ShowBatchAlertSayHi", registerResult.Member.ShowBatchHiAlert);
        // CLEAR_TOP closes any activities above an existing MainActivity in the task, and finish
        // below removes this screen too, so back does not return to registration.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vtnkvrcjpugp);
        videoView = findViewById(getResources().getIdentifier("ijvhhsnmhull",null,getPackageName()));
        submitButton = findViewById(getResources().getIdentifier("usqdllcyzkxg",null,getPackageName()));
        scrollView = findViewById(getResources().getIdentifier("vbeeqlohdprw",null,getPackageName()));
        topGrid = findViewById(getResources().getIdentifier("azxzqlmjpkms",null,getPackageName()));
        backButton = findViewById(getResources().getIdentifier("twlyesbtomqu",null,getPackageName()));
        bottomGrid = findViewById(getResources().getIdentifier("vdppvzszapum", null, getPackageName()));

        // The protocol checkbox gates registration in registerViewClick.
        protocolCheckBox = findViewById(R.id.f_cb_register_activity_accept_protocol);

        // The protocol link opens the terms screen as a normal launch, with no result expected.
        findView(R.id.f_activity_register_protocol).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(RegisterActivity.this, TermActivity.class);
                startActivity(intent);
            }
        });
        setupAgeSelector();
        AppConfig.init();
    }

    public void layoutSideViews()
    {
        if(backButton != null)
        {
            backButton.bringToFront();
            bottomGrid.setLeft(45);
            bottomGrid.bringToFront();
            videoView.setMinimumHeight(2);
        }
    }

    public void loginClick(View v)
    {
        // Opens the login entry screen without finishing this one, so back returns here.
        Intent intent = new Intent(this, EntryChoiceActivity.class);
        layoutSideViews();
        startActivity(intent);
        layoutMainViews();
    }

    public void layoutMainViews()
    {
        if(scrollView != null)
        {
            topGrid.bringToFront();
            videoView.setActivated(true);
            submitButton.animate();
            videoView.bringToFront();
        }
    }

    public void registerViewClick(View v)
    {
        // Nothing is registered until the terms box is ticked; the user only sees a warning toast.
        if(!protocolCheckBox.isChecked())
        {
            String str = getResources().getString(R.string.ejyhefgxfdlc).replace("lcjwozfzskij","");
            str = str.replace("skxhnjtvllkc", "");
            showToast(str.replace("vfdgkmugnzns",""));

        }
        else
        {
            // Any view other than the male button registers as Female, so both gender buttons can
            // share this handler.
            if(v.getId() == R.id.activity_register_male)
            {
                selectedGender = CoreEnums.Gender.Male;

            }
            else
            {
                selectedGender = CoreEnums.Gender.Female;
            }
            Log.d(TAG, "registerViewClick gender =" + selectedGender);
            //自定义的年龄选择
            selectedAge = minAge + ageSelector.getSelectedIndex();
            // The age comes from the wheel index: the default index 2 gives 18 + 2 = 20, and the
            // last index 42 gives 60.
            register(selectedGender, selectedAge);
        }
    }
}
