/*
 * Abstract editor for a member's public introduction: a text, one required photo and an optional
 * voice recording. The photo path comes back from PhotoCropActivity under request 9, and the
 * recording from RecordingActivity under request 6. onActivityResult stores them in imagePath and
 * recordingPath, and the delete buttons clear them. Submitting uploads all three through
 * CdnUploader and, on success, finishes with result code 10. Subclasses configure the title bar
 * and may adjust the two delete icons.
 */
package asian.naughtydate.cecommon.ui.activity.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.StackView;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.AudioPlayerView;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.data.BodyShow;
import asian.naughtydate.cecommon.server.CdnUploader;
import asian.naughtydate.cecommon.server.ResponseCallback;
import com.makeramen.roundedimageview.RoundedImageView;
import asian.naughtydate.cecommon.ui.activity.photo.PhotoCropActivity;
import asian.naughtydate.cecommon.utils.StringUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.List;

/**
 * Page for user to edit her public introduction.
 */
public abstract class BodyShowEditActivity extends BaseActivity {
    private static final String TAG = BodyShowEditActivity.class.getSimpleName();

    /**
     * Called once near the end of onCreate, after every view is found and the title bar's left and
     * right click handlers are already bound.
     */
    protected abstract void configureTitleBar(TitleBarView title);

    /**
     * Optional hook, empty by default, called last in onCreate with the photo and recording delete
     * buttons.
     */
    protected void setupImageViews(ImageView photoDeleteImageView, ImageView recordingDeleteImageView) {}

    public ScrollView scrollView;
    private EditText bodyTextInput;
    private RelativeLayout photoArea;
    private LinearLayout selectPhotoButton;
    private RoundedImageView photoView;
    private ImageView photoDeleteButton;
    private RelativeLayout recordingArea;
    private LinearLayout audioPlayerArea;
    private ImageView recordingDeleteButton;
    private AudioPlayerView audioPlayer;
    private StackView pageStack;
    private TextView recordingDurationText;
    private LinearLayout recordingButton;
    private TitleBarView titleBar;

    public CalendarView focusTarget;
    public CalendarView toggleView;
    public StackView stackView;
    public Button submitButton;
    /**
     * Path of the picked photo; a null or empty value blocks submission. It is set from the crop
     * result and cleared by the photo delete button.
     */
    private String imagePath;
    /**
     * Path of a kept recording; it stays null when none is recorded and is passed to the upload as
     * is.
     */
    private String recordingPath;
    private String bodyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.zhmxcwngzwer);

        // These views are resolved by resource name at run time. getIdentifier returns 0 for a
        // name that does not resolve, and findViewById then returns null, so the helper methods
        // below check for null before acting.
        scrollView = (ScrollView) findViewById(getResources().getIdentifier("fryzpgmzyajb", null, getPackageName()));
        submitButton = (Button) findViewById(getResources().getIdentifier("mastxcitdurf", null, getPackageName()));
        pageStack = (StackView) findViewById(getResources().getIdentifier("pagixbhkbybh", null, getPackageName()));
        focusTarget = (CalendarView) findViewById(getResources().getIdentifier("ycuziegmjizq", null, getPackageName()));
        toggleView = (CalendarView) findViewById(getResources().getIdentifier("avxehsakwokc", null, getPackageName()));
        stackView = (StackView) findViewById(getResources().getIdentifier("cngsfmhsbllf", null, getPackageName()));

        titleBar = (TitleBarView) findView(AppResources.IdRes.f_activity_edit_body_show_title_bar);
        bodyTextInput = (EditText) findView(AppResources.IdRes.f_activity_edit_body_show_text);
        photoArea = (RelativeLayout) findView(AppResources.IdRes.f_activity_edit_body_show_photo_area);
        recordingArea = (RelativeLayout) findView(AppResources.IdRes.f_activity_edit_body_show_recording_area);
        recordingButton =(LinearLayout) findView(AppResources.IdRes.f_activity_edit_body_show_recording_button);
        selectPhotoButton = (LinearLayout) findView(AppResources.IdRes.f_activity_edit_body_show_selected_photo_button);
        photoView = (RoundedImageView) findView(AppResources.IdRes.f_activity_edit_body_show_photo);
        audioPlayerArea = (LinearLayout) findView(AppResources.IdRes.f_activity_edit_body_show_audio_player_area);
        photoDeleteButton = (ImageView) findView(AppResources.IdRes.f_activity_edit_body_show_photo_delete);
        audioPlayer = (AudioPlayerView) findView(AppResources.IdRes.f_activity_edit_body_show_audio_player);
        recordingDeleteButton = (ImageView) findView(AppResources.IdRes.f_activity_edit_body_show_recording_delete);
        recordingDurationText = (TextView) findView(AppResources.IdRes.f_activity_edit_body_show_recording_duration);

        bindClickListeners();
        configureTitleBar(titleBar);
        setupImageViews(photoDeleteButton, recordingDeleteButton);
    }

    private void bindClickListeners() {
        titleBar.getRightAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBodyShow();
            }
        });
        titleBar.getLeftAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });
        // to go the recording page
        recordingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 6 is matched in onActivityResult together with result code 100.
                Intent intent = new Intent(BodyShowEditActivity.this, RecordingActivity.class);
                startActivityForResult(intent, 6);
            }
        });
        // Listen to click event, letting user re-pick intro photo.
        photoDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the path makes the next submit stop at the photo-required toast until
                // another photo is picked.
                imagePath = null;
                photoArea.setVisibility(View.GONE);
                selectPhotoButton.setVisibility(View.VISIBLE);
            }
        });
        recordingDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the path is cleared and the area hidden; the player keeps its last audio
                // path until a new recording sets one.
                recordingPath = null;
                recordingArea.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens the crop screen with request code 9. startActivityForResult returns at once, so both
     * toggle clicks happen before any result arrives.
     */
    private void pickPhoto() {
        Intent intent = new Intent(this, PhotoCropActivity.class);
        triggerToggle();
        startActivityForResult(intent, 9);
        triggerToggle();
    }

    /**
     * The photo is required, while the recording may be null and the text may be empty. On failure
     * the dialog closes and a toast is shown. The page stays open with its inputs kept, so the
     * user can submit again.
     */
    private void submitBodyShow() {
        // submit button
        bodyText = bodyTextInput.getText().toString();
        prepareInput();

        if (StringUtils.isEmpty(imagePath)) {
            showToastResId(AppResources.StringRes.afwvypxxazmc);
        } else {

            final ProgressDialog pDialog = new ProgressDialog(this);
            triggerToggle();
            pDialog.setMessage(getString(AppResources.StringRes.pbojrdmhqodn).replace("syuselwdgryw", "").replace("znxmvpvsdnhx", "").replace("vastqtahirxk", ""));
            resetLayout();
            pDialog.setCancelable(false);
            pDialog.show();
            triggerToggle();

            // Each callback posts the dialog dismissal to the main thread, while finishWithSuccess
            // runs directly on the callback's own thread.
            CdnUploader.uploadBodyShow(imagePath, recordingPath, bodyText, new ResponseCallback<List<BodyShow>>() {
                @Override
                public void onFailure(Request request, Response response, Exception e) {
                    Log.e(TAG, "Upload fail, error=" + StringUtils.getStackTraceText(e));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                        }
                    });
                    showToastResId(AppResources.StringRes.twfjiqkkfdjc);
                }

                @Override
                public void onSuccess(List<BodyShow> list) {
                    Log.d(TAG, "body show length is:" + list.size());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                        }
                    });
                    finishWithSuccess();
                }
            });
        }
    }
    /**
     * Result code 10 tells the caller the upload succeeded. The application-wide profile-changed
     * flag is set before the page closes.
     */
    private void finishWithSuccess() {
        setResult(10);
        triggerToggle();
        DatingApplication.getInstance().setProfileChanged(true);
        hideScrollContent();
        finish();
    }
    public void hideScrollContent() {
        if (scrollView != null) {
            submitButton.onHoverChanged(false);
        }
    }

    /**
     * Performs a click on toggleView when it was found, running whatever listener it has.
     */
    public void triggerToggle() {
        if (toggleView != null) {
            toggleView.performClick();
        }
    }

    /**
     * Runs on every submit attempt before the photo check, including attempts that end at the
     * photo-required toast.
     */
    public void prepareInput() {
        if (pageStack != null) {
            toggleView.setLeft(74);
            focusTarget.requestFocus();
            stackView.animate();
        }
    }

    /**
     * Called for every activity result and again while the upload dialog is being set up.
     */
    public void resetLayout() {
        if (focusTarget != null) {
            submitButton.onHoverChanged(true);
            toggleView.showContextMenu();
            stackView.setMinimumHeight(42);
            stackView.requestFocus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resetLayout();

        if (requestCode == 9 && resultCode == RESULT_OK ) {
            imagePath = data.getStringExtra("imagePath");
            Log.d(TAG, "path: " + imagePath);

            // Load scaled photo.
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            // The first pass reads only the size: with inJustDecodeBounds set, decodeFile fills
            // outWidth and outHeight and returns no bitmap.
            bmpFactoryOptions.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(imagePath, bmpFactoryOptions);

            // The sample size is the larger of the two dimensions divided by 158, using integer
            // division. Example: 1600x1200 gives 10 and 7, so 10, which BitmapFactory rounds down
            // to the power of two 8. A 100x120 photo gives 0 and 0, which becomes 1, full size.
            int widthRatio = bmpFactoryOptions.outWidth / 158;
            int heightRatio = bmpFactoryOptions.outHeight / 158;

            if (widthRatio <= heightRatio) {
                widthRatio = heightRatio;
            }

            bmpFactoryOptions.inSampleSize = widthRatio <= 0 ? 1 : widthRatio;

            // The second pass decodes the pixels at the reduced size for the thumbnail, while
            // imagePath still points to the full file used for the upload.
            bmpFactoryOptions.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(imagePath, bmpFactoryOptions);

            photoView.setImageBitmap(bmp);
            photoArea.setVisibility(View.VISIBLE);
            selectPhotoButton.setVisibility(View.GONE);
        }

        // Recording results
        if (requestCode == 6 && resultCode == 100) {
            // A missing extra reads as 0, which fails the length check below and leaves any
            // earlier recordingPath in place.
            long recordingLength = data.getLongExtra("recordingLength", 0);
            // The length is in milliseconds. Only recordings longer than one second are kept and
            // show the player.
            if (recordingLength > 1000) {
                recordingPath = data.getStringExtra("recordingPath");
                recordingArea.setVisibility(View.VISIBLE);
                audioPlayer.setIsLocalRecording(true);
                audioPlayer.setAudioPath(recordingPath);
                audioPlayer.setAudioAnimBackgroundRes(AppResources.DrawableRes.onuqhiykfsbk);
                audioPlayer.setPlayAnimation(true);
                // Shows whole seconds, truncated, with a trailing apostrophe: 2500 ms shows as 2'.
                recordingDurationText.setText(String.valueOf((int)recordingLength/1000 + "'"));
            }
            // Logs whichever path is current, which is the earlier one or null when a short
            // recording was discarded.
            Log.d(TAG, "audioPath: " + recordingPath);
        }
    }
}
