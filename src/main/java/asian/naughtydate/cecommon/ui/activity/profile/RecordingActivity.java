/*
 * Records a spoken introduction by press-and-hold, then lets the user play it back, reset it, or
 * confirm it. Pressing pressText starts a VoiceRecorder and a 300 ms poll that shows the elapsed
 * seconds. Releasing it stops the recorder, measures the length and calls updateView, which shows
 * the play layout for a take of at least one second and the record layout otherwise. When the
 * screen is opened with fromEditProfile, the user's stored recording is downloaded and shown the
 * same way. The download, playback, reset and onDestroy all share mediaPlayer. Confirm returns
 * result code 100 with "recordingPath" and "recordingLength", the length in milliseconds.
 */
package asian.naughtydate.cecommon.ui.activity.profile;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.PlayerButton;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.ServerClient;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.StringUtils;
import asian.naughtydate.cecommon.utils.VoiceRecorder;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;

public class RecordingActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {
    private static final String TAG = RecordingActivity.class.getSimpleName();

    /**
     * This is created on the first press with the name "introduction" and reused for later takes.
     * Reset sets it to null, so the next press builds a new one.
     */
    private VoiceRecorder recorder;
    /**
     * This is set by stopRecording or by a successful download. It is used to build the player on
     * play and is returned on confirm, so it stays null if nothing has been recorded or loaded.
     */
    private String recordingPath;
    /**
     * This is the wall-clock time in milliseconds when recording started, and both the poll and
     * stopRecording measure from it.
     */
    private long startTime = 0;
    /**
     * This is in milliseconds, and updateView compares it to 1000. Example: 2450 ms shows "2'" and
     * sets the play button's max to 2450.
     */
    private long recordingLength = 0;
    private android.graphics.drawable.AnimationDrawable voiceAnimation;

    /**
     * This is created along with the activity, so its callbacks run on that thread and pollTask
     * can update views.
     */
    private Handler handler = new Handler();
    // updates the displayed duration while recording
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // The elapsed time is recomputed from startTime on each tick instead of adding 300, so
            // late ticks do not add up to drift.
            recordingLength = (System.currentTimeMillis() - startTime);
            Log.d(TAG, "soundMeterPollTask recordingLength:" + (int) recordingLength / 1000);
            // Integer division truncates, so 1999 ms shows "1'".
            durationArea.setText(String.valueOf(recordingLength / 1000 + ("'")));
            // The task reschedules itself every 300 ms, and only handler.removeCallbacks in
            // stopRecording ends the loop.
            handler.postDelayed(pollTask, 300);
        }
    };
    private MediaPlayer mediaPlayer;
    private PlayerButton playButton;
    private TextView durationArea;


    private TextView confirmText;
    private TextView resetText;
    private TextView pressText;
    private RelativeLayout playLayout;
    private RelativeLayout recordingLayout;
    private TextView durationText;
    private android.widget.ImageView voiceIcon;
    private TextView cancelText;

    public ListView listView;
    public TextView statusText;
    private VideoView videoView;
    private TextView actionText;

    /**
     * This does nothing unless the fromEditProfile extra is true and the cached user has a
     * non-empty Recording. A failed download is ignored, and the record layout stays.
     */
    private void loadExistingRecording() {
        boolean fromEditProfile = getIntent().getBooleanExtra("fromEditProfile", false);
        if (!fromEditProfile) {
            return;
        }
        final String remotePath = CurrentUser.getUser().Recording;
        if (StringUtils.isEmpty(remotePath)) {
            return;
        }

        // On success the callback receives a local file path. Player creation and view updates are
        // posted to the UI thread because click handlers share those fields.
        ServerClient.downloadObject(remotePath, new ResponseCallback<String>() {
            @Override
            public void onFailure(Request request, Response response, Exception e) {

            }

            @Override
            public void onSuccess(final String path) {
                RecordingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mediaPlayer = MediaPlayer.create(RecordingActivity.this, Uri.fromFile(new File(path)));
                        // An empty or unplayable file gives no player and is not offered.
                        if (mediaPlayer == null) {
                            return;
                        }
                        recordingPath = path;
                        // When the duration is at least 1000 ms, updateView releases mediaPlayer.
                        // Playback then builds a fresh player for this path.
                        recordingLength = mediaPlayer.getDuration();

                        updateView();
                    }
                });
            }
        }, this);

    }

    /**
     * This must run after onCreate has bound every view it references.
     */
    private void bindListeners() {
        pressText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Permission is checked on each press. Without it, a dialog is shown
                        // instead of recording, but the voice animation below still starts, and
                        // resetVoiceIcon stops it on release.
                        if (DatingApplication.getInstance().isRecordPermissionGranted()) {
                            startRecording();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(RecordingActivity.this);
                            View dialogLayout = View.inflate(RecordingActivity.this, AppResources.LayoutRes.dialog_permission_alert, null);
                            builder.setView(dialogLayout);
                            final AlertDialog dialog = builder.create();
                            dialog.show();

                            View confirmButton = dialogLayout.findViewById(AppResources.IdRes.f_permission_alert_dialog_confirm_button);
                            confirmButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }

                        // The foreground image is cleared so the animated background shows
                        // through. The background is set only when resetVoiceIcon has removed it,
                        // and the cast assumes that resource is an AnimationDrawable.
                        voiceIcon.setImageDrawable(null);
                        if (voiceIcon.getBackground() == null) {
                            voiceIcon.setBackgroundResource(AppResources.DrawableRes.recording_voice_animation);
                        }

                        voiceAnimation = (AnimationDrawable) voiceIcon.getBackground();

                        if (voiceAnimation != null) {
                            voiceAnimation.start();
                        }


                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        if (DatingApplication.getInstance().isRecordPermissionGranted()) {
                            // This runs only under the same permission check as startRecording, so
                            // a press without permission never reaches a null recorder.
                            stopRecording();
                        }
                        resetVoiceIcon();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        if (DatingApplication.getInstance().isRecordPermissionGranted()) {
                            // CANCEL is handled like UP, so a gesture that a parent takes over
                            // still stops the take and resets the icon.
                            stopRecording();
                        }
                        resetVoiceIcon();
                        break;
                    }
                }
                return false;
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only flips the button's state; the state listener below does the
                // actual playing and pausing.
                playButton.togglePlayState();
            }
        });

        playButton.setPlayStateChangerListener(new PlayerButton.OnPlayStateChangeListener() {
            @Override
            public void onPlay() {
                Log.d(TAG, "onPlay");
                // A player is built only when updateView or the download path has left none. Later
                // plays reuse it, so a pause followed by a play resumes from the same position.
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer.create(RecordingActivity.this, Uri.fromFile(new File(recordingPath)));
                    mediaPlayer.setLooping(false);
                    mediaPlayer.setVolume(1.0f, 1.0f);
                    mediaPlayer.setOnCompletionListener(RecordingActivity.this);
                    playAudio();
                } else {
                    playAudio();
                }
            }

            @Override
            public void onPause() {
                Log.d(TAG, "onPause");
                // pausePlayback checks for null, so a pause before any player exists does nothing.
                pausePlayback();
            }
        });

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();

                Log.d(TAG, "mediaPath: " + recordingPath);

                intent.putExtra("recordingPath", recordingPath);
                // The length is put as a long in milliseconds, and the result code is 100, which
                // the caller has to match.
                intent.putExtra("recordingLength", recordingLength);
                RecordingActivity.this.setResult(100, intent);
                RecordingActivity.this.finish();
            }
        });

        resetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A zero length makes updateView show the record layout. Dropping recorder means
                // the next press creates a fresh VoiceRecorder.
                recordingLength = 0;
                recorder = null;
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                updateView();
            }
        });
    }

    private void resetVoiceIcon() {
        // This restores the static icon and removes the background, so the next press sees a null
        // background and loads the animation again.
        voiceIcon.setImageResource(AppResources.DrawableRes.recording_voice_icon);
        voiceIcon.setBackground(null);
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
    }

    private void playAudio() {
        // start is called only when the player is not already playing, and any exception it throws
        // is logged instead of ending the screen.
        if (!mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.start();
            } catch (Exception ex) {
                Log.w(TAG, StringUtils.getStackTraceText(ex));
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    private void startRecording() {
        // The timing fields are reset before the recorder starts, and "0'" is shown at once
        // because the first poll tick comes only after 300 ms.
        pressText.setVisibility(View.VISIBLE);

        if (recorder == null) {
            recorder = new VoiceRecorder(RecordingActivity.this, "introduction");
        }


        startTime = System.currentTimeMillis();
        recordingLength = 0;

        clickList();
        durationArea.setText("0'");
        recorder.startRecording();
        handler.postDelayed(pollTask, 300);
    }

    private void stopRecording() {
        recorder.stopRecording();
        handler.removeCallbacks(pollTask);
        // The length is taken at the release, not from the last poll, which lags by up to 300 ms.
        recordingLength = System.currentTimeMillis() - startTime;
        // A take under one second still sets recordingPath, but updateView keeps the record
        // layout, so it is not offered for playback. Example: a release at 800 ms shows the toast
        // and "0'".
        if (recordingLength < 1000) {
            showToastResId(AppResources.StringRes.recording_too_short);
        }

        // The path is read from the recorder after it has stopped, and it replaces any earlier
        // downloaded path.
        recordingPath = recorder.getOutputFilePath();

        refreshContextMenu();
        updateView();
    }

    private void updateView() {
        // The one-second threshold matches the check in stopRecording. Example: 3700 ms hides the
        // record layout, shows "3'", and sets the play button's max to 3700.
        if (recordingLength < 1000) {
            durationArea.setText("0'");
            recordingLayout.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.GONE);
        } else {
            durationText.setText(String.valueOf(recordingLength / 1000 + ("'")));
            // The max is in milliseconds, the same unit as MediaPlayer.getDuration used in the
            // download path.
            playButton.setMax((int) recordingLength);
            // The player is released and dropped so that the next play creates one for the
            // current recordingPath.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = null;
            recordingLayout.setVisibility(View.GONE);
            playLayout.setVisibility(View.VISIBLE);
        }
    }

    public void refreshContextMenu() {
        if (statusText != null) {
            actionText.showContextMenu();
            actionText.performClick();
        }

    }

    public void clickList() {
        if (videoView != null) {
            listView.performClick();
        }


    }

    public void pausePlayback() {
        // Any player that exists is paused and kept, not released, so play can resume it.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes.activity_recording);

        listView = (ListView)this.findViewById(this.getResources().getIdentifier("jzacfgmnjiru", null, this.getPackageName()));
        videoView = (VideoView)this.findViewById(this.getResources().getIdentifier("mahewdeopnrc", null, this.getPackageName()));
        statusText = (TextView)this.findViewById(this.getResources().getIdentifier("sdhtgihoqopa", null, this.getPackageName()));
        actionText = (TextView)this.findViewById(this.getResources().getIdentifier("jmvijjtjzwjc", null, this.getPackageName()));
        cancelText = (TextView) this.findView(AppResources.IdRes.f_activity_recording_cancel_recording);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordingActivity.this.finish();
            }
        });

        recordingLayout = (RelativeLayout) this.findView(AppResources.IdRes.f_activity_recording_recording_layout);
        playLayout = (RelativeLayout) this.findView(AppResources.IdRes.f_activity_recording_play_pause_layout);

        pressText = (TextView) this.findView(AppResources.IdRes.f_recording_press_to_recording);
        durationArea = (TextView) this.findView(AppResources.IdRes.f_activity_recording_audio_duration_text_area);
        durationText = (TextView) this.findView(AppResources.IdRes.f_recording_audio_duration);
        playButton = (PlayerButton) this.findView(AppResources.IdRes.f_recording_play_pause);
        resetText = (TextView) this.findView(AppResources.IdRes.f_recording_reset_button);
        confirmText = (TextView) this.findView(AppResources.IdRes.f_recording_confirm_button);

        voiceIcon = (android.widget.ImageView) this.findView(AppResources.IdRes.recording_voice_area_right_icon);

        // The download is started before the listeners are bound, but its callback arrives later
        // on the UI thread, after onCreate has finished.
        loadExistingRecording();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is reset and released here and the field set to null, so no player is held
        // after the activity is destroyed.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
