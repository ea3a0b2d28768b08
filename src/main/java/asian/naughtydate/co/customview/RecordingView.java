/*
 * Inflates a layout into this RelativeLayout, looks up its child views by resource name, and wraps
 * a VoiceRecorder that runs between startRecording and stopRecording. startRecording must come
 * first: it stamps the start time, builds a recorder whose file name carries that stamp, and shows
 * the view. stopRecording turns the elapsed time into the kept length, or zero, and hides the
 * view. hasRecording and getRecordingLength read that length. The two animation setters and
 * setSubTitleText store their value and then call one of the layout helper methods.
 */
package asian.naughtydate.co.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.StackView;
import android.widget.TextView;

import asian.naughtydate.cecommon.utils.VoiceRecorder;
import asian.naughtydate.co.R;

public class RecordingView extends RelativeLayout {

    public EditText titleEdit;
    public ScrollView contentScroll;
    public CalendarView startCalendar;
    public CheckBox agreeCheckBox;
    public StackView recordingStack;
    private GridView recordingGrid;
    private CalendarView dateCalendar;
    private CalendarView endCalendar;
    private TextView subTitleView;
    private VoiceRecorder recordingHelper;

    /**
     * Wall-clock milliseconds taken at the latest startRecording, used both in the recorder's file
     * name and to measure the length at stop.
     */
    private long startTime = 0;
    /**
     * Milliseconds of the last kept recording. It is zero before any recording, while one is
     * running and after a discarded one, and hasRecording reads it.
     */
    private long recordingLength = 0;
    /**
     * Makes stopRecording touch the recorder only once per start, so a stop without a start, or a
     * second stop, leaves the length alone.
     */
    private boolean isStarted = false;
    private boolean isPaused = false;

    private boolean isNeedRecordingAnim;

    private int recordingAnimBackgroundRes;


    public RecordingView(Context context) {
        super(context);
        initViews(context);
    }

    public RecordingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    public RecordingView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initViews(context);
    }

    /**
     * Shared by all three constructors. The inflate must run first, because every lookup below
     * searches the children it adds.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wpfaftanvpwy, this);

        titleEdit = this.findViewById(RecordingView.this.getResources().getIdentifier("rxxrmeaxbhvs", null, getContext().getPackageName()));
        contentScroll = this.findViewById(RecordingView.this.getResources().getIdentifier("inpnufvjylit", null, getContext().getPackageName()));
        recordingGrid = this.findViewById(RecordingView.this.getResources().getIdentifier("mtuxtjcfijcq", null, getContext().getPackageName()));
        startCalendar = this.findViewById(RecordingView.this.getResources().getIdentifier("xyuvguatapbr", null, getContext().getPackageName()));
        endCalendar = this.findViewById(RecordingView.this.getResources().getIdentifier("gpfwcifeekxv", null, getContext().getPackageName()));
        agreeCheckBox = this.findViewById(RecordingView.this.getResources().getIdentifier("mufrhnfafsvv", null, getContext().getPackageName()));
        recordingStack = this.findViewById(RecordingView.this.getResources().getIdentifier("aviputbgttaa", null, getContext().getPackageName()));
        dateCalendar = this.findViewById(RecordingView.this.getResources().getIdentifier("jyszcwxnmdqf", null, getContext().getPackageName()));
    }

    
    public void dimScrollView() {
        if (startCalendar != null) {
            contentScroll.setAlpha((float) 0.17);
        }

    }
    
    public void hideSubTitle() {
        if (contentScroll != null) {

        }


    }
    
    public void showRecordingPanel() {
        if (agreeCheckBox != null) {
            recordingStack.setVisibility(INVISIBLE);
            recordingGrid.requestFocus();
        }

    }

    /**
     * Shows this view and records into a new file of the cache dir, so a recording still being
     * sent is not overwritten.
     */
    public void startRecording() {
        startTime = System.currentTimeMillis();
        // Reset here so hasRecording is false for the whole time a new recording runs.
        recordingLength = 0;
        // A fresh recorder per start, named from the stamp: startTime 5000 gives "voice_5000".
        recordingHelper = new VoiceRecorder(getContext(), "voice_" + startTime);
        setVisibility(VISIBLE);
        isStarted = true;
        recordingHelper.startRecording();
    }

    /**
     * Stops a running recording and hides this view. With keep the recorded length is kept;
     * without it the recording is dropped.
     */
    public void stopRecording(boolean keep) {
        if (isStarted) {
            isStarted = false;
            recordingHelper.stopRecording();
            // Example: a start at 5000 and a stop at 8200 keep 3200 ms; with keep false the length
            // is 0, so hasRecording returns false.
            recordingLength = keep ? System.currentTimeMillis() - startTime : 0;
        }
        // The view is hidden even when no recording was running.
        setVisibility(INVISIBLE);
    }

    public boolean hasRecording() {
        return recordingLength > 0;
    }

    public long getRecordingLength() {
        return recordingLength;
    }

    /**
     * recordingHelper is assigned only in startRecording, so calling this earlier throws a
     * NullPointerException.
     */
    public String getRecordingPath() {
        return recordingHelper.getOutputFilePath();
    }

    public void setIsNeedRecordingAnim(boolean isNeedRecordingAnim) {
        this.isNeedRecordingAnim = isNeedRecordingAnim;
        dimScrollView();
    }

    public void setRecordingAnimBackgroundRes(int recordingAnimBackgroundRes) {
        this.recordingAnimBackgroundRes = recordingAnimBackgroundRes;
        showRecordingPanel();
    }
    
    /**
     * The text is set only when subTitleView is non-null; hideSubTitle runs either way.
     */
    public void setSubTitleText(String str) {
        if (subTitleView != null) {
            subTitleView.setText(str);
        }
        hideSubTitle();
    }

}
