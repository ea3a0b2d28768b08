/*
 * Runs a one-to-one chat screen with the user whose id arrives in the "UserId" intent extra.
 * onCreate binds the views, asks the subclass for the list adapter and title bar, and registers
 * this activity as ChatMessageManager's listener for that user. It then wires the input controls,
 * picks the VIP or non-VIP reply area, and fills the emoji panel from cache or from the server.
 * Text, photo and voice sends go to MessageRequests or CdnUploader; a success adds a locally built
 * ChatMessage to ChatMessageManager. Success or failure then decrements the cached free-message
 * count and recomputes the reply area. Two toggle buttons keep their current mode as a drawable
 * resource id in their view tag.
 */
package asian.naughtydate.cecommon.ui.activity.heartmove;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.StackView;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.adapter.ClickListenerAdapter;
import asian.naughtydate.cecommon.adapter.EmojiPagerAdapter;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.CircleIndicator;
import asian.naughtydate.cecommon.customview.EmojiEditText;
import asian.naughtydate.cecommon.customview.RecordingVoiceView;
import asian.naughtydate.cecommon.customview.ReplyPopupWindow;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.data.AppConfig;
import asian.naughtydate.cecommon.data.ChatMessage;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.EmojiConfig;
import asian.naughtydate.cecommon.data.EmojiItem;
import asian.naughtydate.cecommon.data.ReplyAlertInfo;
import asian.naughtydate.cecommon.message.ChatMessageManager;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.permission.RecordPermissionHelper;
import asian.naughtydate.cecommon.server.CdnUploader;
import asian.naughtydate.cecommon.server.ClientConfigRequests;
import asian.naughtydate.cecommon.server.MessageRequests;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.ui.activity.photo.CompressImageActivity;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.ImageCache;
import asian.naughtydate.cecommon.utils.StringUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Subclasses supply the chat type, the message list adapter, the title bar setup and the buy-VIP
 * action; the rest of the chat flow lives here.
 */
public abstract class ChatActivity extends BaseActivity
        implements TextWatcher, EmojiPagerAdapter.EmojiSelectListener, ChatMessageManager.MessageChangeListener {
    protected abstract int getChatType();

    protected abstract ClickListenerAdapter createListAdapter(Activity activity, long userId);

    protected abstract void openBuyVip();

    /**
     * Defaults to 0 when the extra is missing; the value 1 is special-cased, which hides the title
     * bar's right icon and, in showNonVipView, the whole bottom input bar.
     */
    private long userId;
    private int chatType;

    private ListView messageList;
    private View rightButtonLayout;
    private ImageView sendRightImage;
    private View textInputArea;
    private EmojiEditText textInput;

    /**
     * The tag of voiceButtonLayout holds a drawable id that doubles as mode: the voice icon means
     * text mode, and the keyboard icon means press-to-record mode.
     */
    private View voiceButtonLayout;
    private ImageView voiceButtonIcon;
    private Button pressRecordingButton;
    private RecordingVoiceView recordingVoiceView;

    private View bottomLayout;
    /**
     * The tag of emojiImage follows the same scheme: the emoji icon means the panel is closed, and
     * the keyboard icon means it is open.
     */
    private View emojiLayout;
    private ImageView emojiImage;
    private EmojiPagerAdapter emojiAdapter;
    private ViewPager emojiPager;
    private CircleIndicator emojiIndicator;

    private View vipReplyLayout;
    private View nonVipReplyLayout;

    /**
     * A new popup is built on each tap of the non-VIP reply layout while an alert is pending;
     * popupClickListener dismisses it.
     */
    private ReplyPopupWindow popupWindow;

    private ClickListenerAdapter listAdapter;
    public StackView stackView;
    public TextView titleText;

    public Button cancelButton;

    private CheckBox checkBox;

    public Button backButton;

    private ListView listView;

    private GridView gridView;

    private static final String TAG = ChatActivity.class.getSimpleName();
    private TitleBarView titleBar;

    public void refreshList() {
        if (stackView != null) {
            gridView.onHoverChanged(true);
        }
    }

    /**
     * Switches the bottom bar into press-to-record mode: closes keyboard and emoji panel, shows
     * the record button, hides text input, and sets icon and tag to the keyboard so the next tap
     * on voiceButtonLayout returns to text mode.
     */
    public void resetVoiceInput() {
        hideInputPanels();
        refreshList();
        pressRecordingButton.setVisibility(View.VISIBLE);
        updateGrid();
        textInputArea.setVisibility(View.GONE);
        voiceButtonIcon.setImageResource(AppResources.drawable.ce_chat_keyboard_icon);
        setBackgroundAccent();
        voiceButtonLayout.setTag(AppResources.drawable.ce_chat_keyboard_icon);
    }

    /**
     * Lets a pending runtime permission request continue by calling proceed on it.
     */
    public void handleEvent(permissions.dispatcher.PermissionRequest event) {
        event.proceed();
        setBackgroundDark();
    }

    /**
     * Results of this request come back through onRequestPermissionsResult, which hands them to
     * the same helper.
     */
    public void requestRecordPermission() {
        RecordPermissionHelper.requestWithCheck(this);
    }

    public void setBackgroundDark() {
        if (listView != null) {
            titleText.setBackgroundColor(59);

        }
    }

    public void setBackgroundAccent() {
        if (listView != null) {
            titleText.setBackgroundColor(74);
        }
    }

    public void prepareInputView() {
        if (titleText != null) {
            cancelButton.setLeft(32);
            stackView.performLongClick();
            cancelButton.animate();
            listView.setActivated(true);
        }
    }

    public void updateGrid() {
        if (gridView != null) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.ce_activity_chat);

        // Ids are resolved by resource name at runtime; getIdentifier returns 0 when a name does
        // not resolve, so several helpers test one of these fields for null before touching
        // others.
        listView = (ListView) findViewById(getResources().getIdentifier("dmlitrqjdizi", null, getPackageName()));
        gridView = (GridView) findViewById(getResources().getIdentifier("bxalfglkmtga", null, getPackageName()));
        backButton = (Button) findViewById(getResources().getIdentifier("keujemhcxlya", null, getPackageName()));
        cancelButton = (Button) findViewById(getResources().getIdentifier("lrdykybkbkzd", null, getPackageName()));
        checkBox = (CheckBox) findViewById(getResources().getIdentifier("vspwmyhpyxye", null, getPackageName()));
        stackView = (StackView) findViewById(getResources().getIdentifier("aktwfekilsui", null, getPackageName()));
        titleText = (TextView) findViewById(getResources().getIdentifier("ntpdvzhottml", null, getPackageName()));


        // Views must all be bound before initListeners and updateVipView run below, since both
        // dereference them without checks.
        chatType = getChatType();
        userId = getIntent().getLongExtra("UserId", 0L);
        vipReplyLayout = findView(AppResources.id.ce_activity_chat_vip_reply_layout);
        nonVipReplyLayout = findView(AppResources.id.ce_activity_chat_non_vip_reply_layout);

        recordingVoiceView = (RecordingVoiceView) findView(AppResources.id.ce_activity_chat_recording_voice_view);

        voiceButtonLayout = findView(AppResources.id.ce_activity_chat_voice_button_layout);
        voiceButtonIcon = (ImageView) findView(AppResources.id.ce_activity_chat_voice_button_icon);
        // Starts in text mode; initListeners casts this tag to int on every tap, so it must be set
        // before the first click.
        voiceButtonLayout.setTag(AppResources.drawable.ce_chat_voice_icon);

        messageList = (ListView) findView(AppResources.id.ce_activity_chat_message_list);
        listAdapter = createListAdapter(this, userId);
        // A message list cannot work without an adapter, so a subclass returning null stops the
        // screen at creation.
        if (listAdapter == null) {
            throw new RuntimeException("CEChatListAdapter is null");
        }

        messageList.setAdapter(listAdapter);
        rightButtonLayout = findView(AppResources.id.ce_activity_right_button_layout);
        sendRightImage = findImageView(AppResources.id.ce_activity_chat_send_right_image);
        textInputArea = findView(AppResources.id.ce_activity_chat_text_input_area);
        textInput = (EmojiEditText) findView(AppResources.id.ce_activity_chat_text_input);
        // The activity itself receives text changes of the input field.
        textInput.addTextChangedListener(this);

        titleBar = (TitleBarView) findView(AppResources.id.ce_activity_chat_title_bar);
        setupTitleBar(titleBar);

        pressRecordingButton = (Button) findView(AppResources.id.ce_activity_chat_press_recording_button);

        bottomLayout = findView(AppResources.id.ce_activity_chat_bottom_layout);
        emojiLayout = findView(AppResources.id.ce_activity_chat_emoji_layout);
        emojiImage = (ImageView) findView(AppResources.id.ce_activity_chat_emoji_image);
        emojiImage.setTag(AppResources.drawable.ce_chat_emoji_icon);
        emojiPager = (ViewPager) findView(AppResources.id.ce_activity_chat_emoji_pagers);
        emojiIndicator = (CircleIndicator) findView(AppResources.id.ce_activity_chat_emoji_pager_indicator);
        // The adapter is only attached to the pager later, in showEmojis, once emoji data is
        // available.
        emojiAdapter = new EmojiPagerAdapter(this);

        titleBar.setCenterTitleText(ChatMessageManager.getInstance().getUserInfo(userId).Name);
        // Paired with clearMessageListener in onDestroy so the manager stops calling back into a
        // destroyed screen.
        ChatMessageManager.getInstance().setMessageListener(userId, this);
        initListeners();
        updateVipView();
        // Only a VIP user triggers onChatStarted, while onDestroy calls onChatFinished for every
        // user.
        if (CurrentUser.isVip()) {
            DatingApplication.getInstance().onChatStarted();
        }
        // Runs last so the emoji pager and indicator fields are already bound when showEmojis uses
        // them.
        loadAppConfig();
    }

    protected abstract void setupTitleBar(TitleBarView view);

    /**
     * Handles the two buttons of ReplyPopupWindow. The comment button, when userConfig.Alert is
     * set, shows a dialog whose texts come from userConfig; its go button opens the store,
     * refreshes the reply area and reports the click to the server. The buy-VIP button dismisses
     * the popup and calls openBuyVip.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == AppResources.id.f_popup_window_comment) {
                // Relies on updateMessageView having filled userConfig; with Alert false the tap
                // does nothing and the popup stays open.
                if (userConfig.Alert) {
                    popupWindow.dismiss();
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                    View gotoCommentView = View.inflate(ChatActivity.this, AppResources.layout.ce_dialog_goto_comment, null);
                    TextView titleView = (TextView) gotoCommentView.findViewById(AppResources.id.ce_dialog_goto_comment_title);
                    titleView.setText(userConfig.AlertTitle);
                    TextView contentView = (TextView) gotoCommentView.findViewById(AppResources.id.ce_dialog_goto_comment_content);
                    contentView.setText(userConfig.AlertContent);
                    TextView cancelView = (TextView) gotoCommentView.findViewById(AppResources.id.ce_dialog_goto_comment_cancel);
                    cancelView.setText(userConfig.AlertCancelButtonText);
                    TextView gotoView = (TextView) gotoCommentView.findViewById(AppResources.id.ce_dialog_goto_comment_go);
                    gotoView.setText(userConfig.AlertGoButtonText);
                    builder.setView(gotoCommentView);
                    // Not cancelable, so only the cancel or go button closes the dialog.
                    builder.setCancelable(false);

                    final AlertDialog dialog2 = builder.create();
                    dialog2.show();

                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog2.dismiss();
                        }
                    });
                    gotoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMarket();
                            dialog2.dismiss();
                            // openMarket has already cleared Alert in the cache, so this immediate
                            // refresh drops the alert before the server answers; the server reply
                            // then replaces the cached info and refreshes again.
                            updateMessageView();
                            MessageRequests.replyGoClick(new ResponseCallback<ReplyAlertInfo>() {
                                @Override
                                public void onSuccess(ReplyAlertInfo info) {
                                    LocalCache.getInstance().setReplyAlertInfo(info);
                                    // View changes are posted to the UI thread because the
                                    // callback may arrive on another thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateMessageView();
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Request request, Response response, Exception e) {
                                    Log.w(TAG, "reply go click fail");
                                }
                            }, null);
                        }
                    });
                }
            } else if (v.getId() == AppResources.id.f_popup_window_buy_vip) {
                popupWindow.dismiss();
                openBuyVip();
            }
        }
    };

    /**
     * Tries the store app through the market scheme and, when no activity handles it, falls back
     * to the store web page. The finally block clears Alert and saves it to the cache whichever
     * way the launch goes. Request code 123 is not matched in onActivityResult, so its result is
     * ignored.
     */
    public void openMarket() {
        final String appPackageName = getPackageName();
        try {
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)), 123);
        } catch (ActivityNotFoundException anfe) {
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)), 123);
        } finally {
            userConfig.Alert = false;
            LocalCache.getInstance().setReplyAlertInfo(userConfig);
        }
    }

    /**
     * Copy of the cached ReplyAlertInfo, reloaded by updateMessageView and possibly null;
     * openMarket and consumeFreeMessage change it and write it back to LocalCache.
     */
    private ReplyAlertInfo userConfig;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == 100) {
                String imagePath = data.getStringExtra("ImagePath");
                sendPhoto(imagePath);
            } else if (resultCode == -100) {
                showToastResId(AppResources.string.ce_select_image_fail);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoji panel and only leaves the screen when it is already
        // closed.
        if (emojiLayout.getVisibility() == View.VISIBLE) {
            emojiLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    // Shows the reply area depending on gender, the pending alert and the remaining free messages.
    protected void updateMessageView() {
        userConfig = LocalCache.getInstance().getReplyAlertInfo();
        // Only a male user can reach the VIP reply area here: Alert false with FreeMessageCount 2
        // shows vipReplyLayout, while a count of 0, a pending Alert, no cached info or any other
        // gender all fall to showNonVipView.
        if (CurrentUser.getGender() == CoreEnums.Gender.Male) {
            if (userConfig != null) {
                if (userConfig.Alert) {
                    showNonVipView();
                } else {
                    if (userConfig.FreeMessageCount > 0) {
                        nonVipReplyLayout.setVisibility(View.INVISIBLE);
                        vipReplyLayout.setVisibility(View.VISIBLE);
                    } else {
                        showNonVipView();
                    }
                }
            } else {
                showNonVipView();
            }
        } else {
            showNonVipView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the registration made in onCreate.
        ChatMessageManager.getInstance().clearMessageListener();
        DatingApplication.getInstance().onChatFinished();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onMessageChanged() {
    }

    private void loadAppConfig() {
        EmojiConfig emojiConfig = LocalCache.getInstance().getEmojiConfig();
        // A cached emoji config is shown at once. Otherwise the client config is fetched, and a
        // failure is only logged, so the panel stays empty for this screen. LocalCache answers an
        // empty config when none is stored.
        if (emojiConfig.Emojis.isEmpty()) {
            ClientConfigRequests.loadClientConfig(new ResponseCallback<AppConfig>() {
                @Override
                public void onSuccess(AppConfig config) {
                    // Both the whole config and its emoji part are cached, so the next chat screen
                    // takes the cached branch and skips the request.
                    final EmojiConfig emojiConfig = config.EmojiConfig;
                    LocalCache.getInstance().setAppConfig(config);
                    LocalCache.getInstance().setEmojiConfig(emojiConfig);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showEmojis(emojiConfig);
                        }
                    });
                }

                @Override
                public void onFailure(Request request, Response response, Exception e) {
                    Log.w(TAG, "load app config fail:" + e.getMessage());
                }
            }, null);
        } else {
            showEmojis(emojiConfig);
        }
    }

    private void initListeners() {
        // User id 1 gets no right icon in the title bar.
        if (userId == 1) {
            titleBar.setShowRightIcon(false);
        }

        rightButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sendTextMessage opens the photo picker instead when the input is empty, so this
                // one button both sends text and picks photos.
                sendTextMessage();
            }
        });

        voiceButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (int) voiceButtonLayout.getTag();
                if (tag == AppResources.drawable.ce_chat_voice_icon) {
                    // In text mode a tap only asks for the record permission; the switch to
                    // recording mode is done by resetVoiceInput.
                    RecordPermissionHelper.requestWithCheck(ChatActivity.this);
                } else {
                    // In recording mode a tap returns to text mode and restores the voice icon and
                    // tag.
                    hideEmojiPanel();
                    showKeyboard();
                    pressRecordingButton.setVisibility(View.GONE);
                    textInputArea.setVisibility(View.VISIBLE);
                    voiceButtonIcon.setImageResource(AppResources.drawable.ce_chat_voice_icon);
                    voiceButtonLayout.setTag(AppResources.drawable.ce_chat_voice_icon);
                }
            }
        });

        pressRecordingButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press-and-hold recording: down starts, up stops and sends, and cancel or outside
                // stops without sending.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d(TAG, "voice button down");
                        recordingVoiceView.startRecording();
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d(TAG, "voice button up");
                        recordingVoiceView.stopRecording(true);
                        // A release with no recording sends nothing; a recording whose file is
                        // missing is logged and reported as a send failure.
                        if (recordingVoiceView.hasRecording()) {
                            recordingVoiceView.setVisibility(View.INVISIBLE);
                            File recordingFile = new File(recordingVoiceView.getRecordingPath());
                            if (recordingFile.exists()) {
                                // The recording length is divided by 1000 and truncated, so 2500
                                // becomes 2.
                                sendVoice(recordingVoiceView.getRecordingPath(), (int) (recordingVoiceView.getRecordingLength() / 1000));
                            } else {
                                Log.w(TAG, "recording fail, recording path not found: " + recordingVoiceView.getRecordingPath());
                                showToastResId(AppResources.string.ce_send_fail);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        Log.d(TAG, "voice button ACTION_CANCEL");
                        recordingVoiceView.stopRecording(true);
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        Log.d(TAG, "voice button outside");
                        recordingVoiceView.stopRecording(true);
                        break;
                }
                // Consumes every touch so the button keeps receiving the rest of the gesture,
                // including the up or cancel that stops recording.
                return true;
            }
        });

        emojiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same tag-as-mode toggle: the emoji tag opens the panel and hides the keyboard;
                // the keyboard tag reopens the keyboard and closes the panel.
                int tag = (int) v.getTag();
                if (tag == AppResources.drawable.ce_chat_emoji_icon) {
                    hideKeyboard();
                    emojiLayout.setVisibility(View.VISIBLE);
                    emojiImage.setImageResource(AppResources.drawable.ce_chat_keyboard_icon);
                    emojiImage.setTag(AppResources.drawable.ce_chat_keyboard_icon);
                } else {
                    showKeyboard();
                    hideEmojiPanel();
                }
            }
        });

        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInputPanels();
                // Returning false lets the list still scroll after the panels are closed.
                return false;
            }
        });

        textInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    hideEmojiPanel();
                }
                // Returning false lets the text field still take focus and place the cursor.
                return false;
            }
        });
        emojiAdapter.setListener(this);
    }

    private void hideInputPanels() {
        hideKeyboard();
        hideEmojiPanel();
    }

    /**
     * Restores the emoji icon and tag so the next tap on emojiImage opens the panel again.
     */
    private void hideEmojiPanel() {
        emojiLayout.setVisibility(View.GONE);
        emojiImage.setImageResource(AppResources.drawable.ce_chat_emoji_icon);
        emojiImage.setTag(AppResources.drawable.ce_chat_emoji_icon);
        refreshList();
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides only when the input method is active and some view has focus; otherwise nothing
        // happens.
        if (inputManager.isActive() && getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void showKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        prepareInputView();
        // With no focused view the keyboard is not requested at all.
        if (getCurrentFocus() != null) {
            imm.showSoftInputFromInputMethod(getCurrentFocus().getWindowToken(), 0);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper decides the next step from the grant results of the record permission
        // request.
        RecordPermissionHelper.handlePermissionsResult(this, requestCode, grantResults);
    }

    // An empty input opens the photo picker instead of sending text.
    private void sendTextMessage() {
        final String text = textInput.getText().toString();
        Log.d(TAG, "sendMessage: " + text);
        if (StringUtils.isEmpty(text)) {
            openPhotoPicker();
        } else {
            // On success the server's message id goes into a local ChatMessage added to
            // ChatMessageManager; on failure a toast is shown. Both outcomes consume a free
            // message.
            MessageRequests.sendMessage(userId, text, CoreEnums.MessageContentType.Txt, new ResponseCallback<MessageRequests.SendResult>() {
                @Override
                public void onSuccess(MessageRequests.SendResult data) {
                    Log.d(TAG, "data.MessageId:" + data.messageId);
                    ChatMessage message = createMessage(data.messageId, text, CoreEnums.MessageContentType.Txt);
                    ChatMessageManager.getInstance().addMessages(Arrays.asList(new ChatMessage[]{message}));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The input is cleared only after a successful send, so text that
                            // failed to send stays for a retry.
                            textInput.setText(StringUtils.getEmptyString());
                        }
                    });
                    consumeFreeMessage();
                }

                @Override
                public void onFailure(Request request, Response response, Exception e) {
                    showToastResId(AppResources.string.ce_send_fail);
                    consumeFreeMessage();
                }
            }, this);
        }
    }

    private void openPhotoPicker() {
        // Request code 1000 is the one onActivityResult matches to upload the chosen image.
        startActivityForResult(new Intent(this, CompressImageActivity.class), 1000);
    }

    // Decrements the cached free message count and refreshes the reply area.
    private void consumeFreeMessage() {
        // With no cached ReplyAlertInfo nothing is consumed.
        if (userConfig != null) {
            // A count of 1 becomes 0 and the next updateMessageView shows the non-VIP view; a
            // count of 0 also passes this test and becomes -1, which is treated as exhausted as
            // well.
            if (userConfig.FreeMessageCount >= 0) {
                userConfig.FreeMessageCount -= 1;
                LocalCache.getInstance().setReplyAlertInfo(userConfig);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateMessageView();
                    }
                });
            }
        }
    }

    /**
     * Builds an outgoing chat message from the current user to userId, already marked read and
     * stamped with the current time; text, photo and voice sends all use it.
     */
    protected ChatMessage createMessage(long messageId, String text, CoreEnums.MessageContentType contentType) {
        ChatMessage message = new ChatMessage();
        message.BehaviorType = CoreEnums.MessageBehaviorType.Chat.val();
        message.UserId = CurrentUser.getUserId();
        message.MessageId = messageId;
        message.ContentType = contentType.val();
        message.Readed = CoreEnums.DBReaded.Readed;
        message.ToUserId = userId;
        message.Time = new Date();
        message.Content = text;

        updateGrid();
        return message;
    }

    /**
     * The adapter is set before pages are added, and the indicator is attached only after
     * notifyDataSetChanged so it sees the final page count.
     */
    private void showEmojis(EmojiConfig emojiConfig) {
        emojiPager.setAdapter(emojiAdapter);
        prepareInputView();
        List<EmojiItem> origin = emojiConfig.Emojis;
        List<EmojiItem> emojis = new ArrayList<>();
        for (EmojiItem item : origin) {
            // Wraps each name in brackets, so "smile" becomes "[smile]"; items are changed in
            // place, so the config's own list holds the bracketed names too.
            item.Name = "[" + item.Name + "]";
            emojis.add(item);
        }
        // Emoji images are only loaded while the shared image cache is still empty.
        if (ImageCache.getInstance().isEmpty()) {
            ImageCache.getInstance().loadImages(emojis);
        }
        emojiAdapter.addEmojis(emojis);
        refreshList();
        emojiAdapter.notifyDataSetChanged();
        emojiIndicator.setViewPager(emojiPager);
    }

    private void handlePhotoMessage(MessageRequests.SendResult result, String path) {
        String content = "file://" + path;
        ChatMessage message = createMessage(result.messageId, content, CoreEnums.MessageContentType.Photo);
        ChatMessageManager.getInstance().addMessages(Arrays.asList(new ChatMessage[]{message}));
        setBackgroundAccent();
    }

    private void sendPhoto(final String path) {
        // CdnUploader uploads the file and returns the server's message id in the send result.
        CdnUploader.uploadChatContent(path, CoreEnums.MessageContentType.Photo, userId, new ResponseCallback<MessageRequests.SendResult>() {
            @Override
            public void onSuccess(MessageRequests.SendResult result) {
                handlePhotoMessage(result, path);
                consumeFreeMessage();
            }

            @Override
            public void onFailure(Request request, Response response, Exception e) {
                showToastResId(AppResources.string.ce_send_fail);
                consumeFreeMessage();
            }
        }, this);
    }

    private void sendVoice(final String path, final int duration) {
        // The duration in whole seconds comes from the touch handler and travels with the upload.
        CdnUploader.uploadChatContent(path, CoreEnums.MessageContentType.Recording, userId, duration, new ResponseCallback<MessageRequests.SendResult>() {
            @Override
            public void onSuccess(MessageRequests.SendResult result) {
                handleVoiceMessage(result, path);
                consumeFreeMessage();
            }

            @Override
            public void onFailure(Request request, Response response, Exception e) {
                showToastResId(AppResources.string.ce_send_fail);
                consumeFreeMessage();
            }
        }, this);
    }

    private void handleVoiceMessage(MessageRequests.SendResult result, String path) {
        // A recording is kept as a file URI of its local path, like photos.
        String content = "file://" + path;
        ChatMessage message = createMessage(result.messageId, content, CoreEnums.MessageContentType.Recording);
        refreshList();
        ChatMessageManager.getInstance().addMessages(Arrays.asList(new ChatMessage[]{message}));
    }

    private void updateVipView() {
        // A VIP level at or above MessageVip always shows the VIP reply area, whatever the free
        // count; lower levels go through updateMessageView.
        if (CurrentUser.getVipLevel().val() >= CoreEnums.VipLevel.MessageVip.val()) {
            nonVipReplyLayout.setVisibility(View.INVISIBLE);
            vipReplyLayout.setVisibility(View.VISIBLE);
        } else {
            updateMessageView();
        }
    }

    private void showNonVipView() {
        vipReplyLayout.setVisibility(View.INVISIBLE);
        hideBottomBar();
        // Every user but id 1 gets a tappable non-VIP reply area; for user 1 the bottom bar and
        // its shadow are hidden.
        if (userId != 1) {
            nonVipReplyLayout.setVisibility(View.VISIBLE);
            // The listener is replaced on each call, so repeated refreshes leave one handler.
            nonVipReplyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads ReplyAlertInfo afresh from LocalCache rather than the userConfig
                    // field: a pending alert opens the reply popup, otherwise the buy-VIP flow
                    // starts.
                    if (LocalCache.getInstance().getReplyAlertInfo().Alert) {
                        popupWindow = new ReplyPopupWindow(ChatActivity.this, popupClickListener);
                        popupWindow.showAtLocation((View) findViewById(AppResources.id.f_activity_chat), Gravity.BOTTOM, 0, 0);
                    } else {
                        openBuyVip();
                    }
                }
            });
        } else {
            bottomLayout.setVisibility(View.INVISIBLE);
            findView(AppResources.id.ce_activity_chat_bottom_shadow).setVisibility(View.INVISIBLE);
        }
    }

    public void hideBottomBar() {
        if (cancelButton != null) {
        }
    }
}
