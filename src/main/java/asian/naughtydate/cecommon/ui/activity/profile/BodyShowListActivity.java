/*
 * Abstract screen that lists the body shows of the user whose id is held in LocalCache. On create
 * it finds its views and lets the subclass configure the title bar. It routes the title bar's
 * right area to onRightAreaClick, builds the adapter from createAdapter and starts the first load.
 * Every result returned to this activity triggers a reload, so the list is fetched again after any
 * screen opened from here returns.
 */
package asian.naughtydate.cecommon.ui.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.StackView;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.adapter.BodyShowAdapter;
import asian.naughtydate.cecommon.base.BaseActivity;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.data.BodyShow;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.BodyShowApi;
import asian.naughtydate.cecommon.server.ResponseCallback;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.List;

/**
 * Base page ListActivity for body show.
 */
public abstract class BodyShowListActivity extends BaseActivity {

    private BodyShowAdapter adapter;
    private static final String TAG = BodyShowListActivity.class.getSimpleName();
    private CheckBox selectionCheckBox;
    private ScrollView contentScroll;
    public ListView listView;
    private StackView stackView;
    public ImageButton actionButton;
    private ListView secondaryList;
    private TextView emptyText;
    private CalendarView dateView;
    private ListView bodyShowList;

    /**
     * Called once in onCreate before the right-area click listener is set, so any listener a
     * subclass puts on the right area here is replaced.
     */
    protected abstract void configureTitleBar(TitleBarView title);

    /**
     * Called once per onCreate; the returned adapter is reused for every later load.
     */
    protected abstract BodyShowAdapter createAdapter(Context context);

    protected abstract void onRightAreaClick();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.ethmpqxpyaou);

        // Resolved by name at run time; a name that does not resolve leaves the field null, which
        // the helper methods check for.
        contentScroll = (ScrollView) findViewById(getResources().getIdentifier("lcatuhtunowv", null, getPackageName()));
        emptyText = (TextView) findViewById(getResources().getIdentifier("gtrawrpwtrjj", null, getPackageName()));
        selectionCheckBox = (CheckBox) findViewById(getResources().getIdentifier("xdqohrwaivmk", null, getPackageName()));
        dateView = (CalendarView) findViewById(getResources().getIdentifier("mkfjbicjvffq", null, getPackageName()));
        secondaryList = (ListView) findViewById(getResources().getIdentifier("tmiavfpxgfud", null, getPackageName()));
        listView = (ListView) findViewById(getResources().getIdentifier("melwvclsavvd", null, getPackageName()));
        stackView = (StackView) findViewById(getResources().getIdentifier("kizwpnzdydom", null, getPackageName()));
        actionButton = (ImageButton) findViewById(getResources().getIdentifier("wewjfrvahlnt", null, getPackageName()));

        final TitleBarView titleBar = (TitleBarView) findView(AppResources.IdRes.ce_activity_my_body_show_title_bar);

        configureTitleBar(titleBar);

        titleBar.getRightAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightAreaClick();
            }
        });

        bodyShowList = (ListView) findView(AppResources.IdRes.ce_activity_my_body_show_list);
        // The adapter is created here but only attached to the list after the first successful
        // load.
        adapter = createAdapter(this);
        loadBodyShows(false);
    }

    /**
     * Fetches the list for the user id held in LocalCache. On success the items go to the adapter
     * on the main thread, and the adapter is set on the list again each time. A failed request is
     * ignored, so the list keeps what it showed before. isPullData is false for the first load and
     * true for reloads, and it is passed straight to updateItems.
     */
    private void loadBodyShows(final boolean isPullData) {
        BodyShowApi.getBodyShowList(LocalCache.getInstance().getUserId(), 1, new ResponseCallback<List<BodyShow>>() {
            @Override
            public void onFailure(Request request, Response response, Exception error) {
            }

            @Override
            public void onSuccess(final List<BodyShow> bodyShows) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.updateItems(bodyShows, isPullData);
                        bodyShowList.setAdapter(adapter);
                    }
                });
            }
        }, this);
        // Runs regardless of the request's outcome.
        hideEmptyState();
    }

    public void resetListLayout() {
        if (contentScroll != null) {
            listView.performLongClick();
            listView.setBackgroundColor(21);
            emptyText.animate();
        }
    }

    public void hideEmptyState() {
        if (selectionCheckBox != null) {
            listView.setBackgroundColor(88);
            actionButton.setActivated(false);
            dateView.onHoverChanged(true);
            selectionCheckBox.setBackgroundColor(6);
        }
    }

    public void refreshSelection() {
        if (actionButton != null) {
            listView.setActivated(false);
            selectionCheckBox.bringToFront();
            listView.setLongClickable(false);
            selectionCheckBox.bringToFront();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request or result code, including a cancelled one, causes a fresh load.
        super.onActivityResult(requestCode, resultCode, data);

        resetListLayout();
        loadBodyShows(true);
        refreshSelection();
    }

}
