/*
 * Inflates a layout, binds its child views and turns a click on the bottom layout into one "say
 * hi" request for the user given to setUserId. The loved set in LocalCache is the shared state: a
 * successful request adds the id, and both setUserId and sendSayHi check it. An id of 0, or one
 * already in the set, sends nothing and gets the done background, and setUserId also marks this
 * view not clickable. Control runs from onClick to sendSayHi to UserRequests.sayHi, whose success
 * callback records the id, shows a toast and swaps the background.
 */
package asian.naughtydate.co.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.StackView;

import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.ServerClient;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.cecommon.utils.DialogUtils;
import asian.naughtydate.co.R;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class SayHiView extends RelativeLayout implements View.OnClickListener {

    public ScrollView scrollView;
    public ListView listView;
    private StackView stackView;
    private Button sayHiButton;
    private EditText nameEdit;
    private EditText messageEdit;
    private Context context;
    /**
     * 0 stands for no user; sendSayHi sends nothing while it holds 0.
     */
    private long userId = 0;
    private RelativeLayout sayHiLayout;

    public SayHiView(Context context) {
        super(context);
        initViews(context);
    }

    public SayHiView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    public SayHiView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.nsyoknaivnhl, this);

        scrollView = this.findViewById(SayHiView.this.getResources().getIdentifier("guubmjzcqdxr", null, getContext().getPackageName()));
        stackView = this.findViewById(SayHiView.this.getResources().getIdentifier("jcrfdpajtpzp", null, getContext().getPackageName()));
        sayHiButton = this.findViewById(SayHiView.this.getResources().getIdentifier("ycfinmiluilh", null, getContext().getPackageName()));
        messageEdit = this.findViewById(SayHiView.this.getResources().getIdentifier("vkomhfyxjhpp", null, getContext().getPackageName()));
        nameEdit = this.findViewById(SayHiView.this.getResources().getIdentifier("kwphqpkrwifk", null, getContext().getPackageName()));
        listView = this.findViewById(SayHiView.this.getResources().getIdentifier("elqgefabtpfp", null, getContext().getPackageName()));

        this.context = context;

        // Unlike the other children, this layout is found by a compiled id, and it carries the
        // click listener, so onClick fires for taps on it.
        this.sayHiLayout = this.findViewById(R.id.c_bottom_say_hi_button_layout);
        this.sayHiLayout.setOnClickListener(this);
    }

    private void sendSayHi() {
        // After a success the id is in the loved set, so a repeated tap sends no second request.
        if (userId != 0 && !LocalCache.getInstance().containsLoved(userId)) {
            // Captured in a final local so the callback records the id that was actually sent,
            // even if setUserId changes userId before the response.
            final long greetedId = userId;

            UserRequests.sayHi(userId, new ResponseCallback<ServerClient.EmptyResult>() {
                @Override
                public void onSuccess(ServerClient.EmptyResult result) {
                    // Recorded first, so a later setUserId with the same id shows the done state
                    // straight away.
                    LocalCache.getInstance().addToLovedSet(greetedId);
                    SayHiView.this.setClickable(false);

                    DialogUtils.showToastResource(SayHiView.this.getContext(), R.string.nnpghzfdyvnk);

                    // Callback may arrive on a thread without a looper; update the view on the main thread then
                    if (Looper.myLooper() == null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                sayHiLayout.setBackgroundResource(R.drawable.jaodrxtnfuba);
                            }
                        });

                    } else {
                        sayHiLayout.setBackgroundResource(R.drawable.jaodrxtnfuba);
                    }
                }

                // Failures are ignored: the set, background and clickability stay unchanged, so
                // another tap sends the request again.
                @Override
                public void onFailure(Request request, Response response, Exception e) {
                }
            }, null);
        }
    }

    public void updateState() {
        if (sayHiButton != null) {

        }
    }

    public void shiftButton() {
        if (stackView != null) {
            // setLeft moves the button's left edge to 50 px within its parent, and the parent's
            // next layout pass can reset it.
            sayHiButton.setLeft(50);
        }
    }

    @Override
    public void onClick(View v) {
        sendSayHi();
        shiftButton();
    }

    /**
     * Needs initViews to have run, since sayHiLayout is used below. Example: setUserId(0) gives
     * the done background and a non-clickable view; an id not in the loved set changes neither.
     */
    public void setUserId(long userId) {
        this.userId = userId;
        updateState();

        if (userId == 0 || LocalCache.getInstance().containsLoved(userId)) {
            this.sayHiLayout.setBackgroundResource(R.drawable.jaodrxtnfuba);
            this.setClickable(false);
        }
    }
}
