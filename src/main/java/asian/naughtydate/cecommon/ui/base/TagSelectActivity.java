/*
 * Lets the user pick profile tags from two groups, character and body type, with at most 6 picked
 * across both. initViews fills each TagFlowLayout from ProfileOptions keys and preselects the
 * user's current Labels. It also keeps each layout's maximum at 6 minus the other layout's
 * selection count, and onTagClick shows a tip once the total reaches 6. Tapping the title bar's
 * right area runs onClick, which maps the selected positions back to tag strings. With nothing
 * picked the screen just closes; otherwise the tags are saved through
 * UserRequests.setProfileLabels and the returned profile is cached before closing.
 */
package asian.naughtydate.cecommon.ui.base;

import android.view.View;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.customview.TitleBarView;
import asian.naughtydate.cecommon.customview.flowlayout.TagAdapter;
import asian.naughtydate.cecommon.customview.flowlayout.TagFlowLayout;
import asian.naughtydate.cecommon.customview.flowlayout.TagViewHolder;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.DialogUtils;
import asian.naughtydate.cecommon.utils.Pair;
import asian.naughtydate.cecommon.utils.ProfileOptions;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


public class TagSelectActivity extends BaseViewActivity implements View.OnClickListener, TagFlowLayout.OnTagClickListener {

    private TagFlowLayout characterTagLayout;
    private TagFlowLayout bodyTypeTagLayout;
    private TextView maxSelectTip;
    private List<String> characterTags;
    private List<String> bodyTypeTags;

    /**
     * Adds up both layouts' selections. For example, 4 character plus 2 body-type tags gives 6 and
     * shows the tip, while 3 plus 2 gives 5 and hides it.
     */
    @Override
    public boolean onTagClick(View view, int position, TagViewHolder parent) {
        int selectedCount = characterTagLayout.getSelectedList().size() + bodyTypeTagLayout.getSelectedList().size();
        if (selectedCount >= 6) {
            maxSelectTip.setVisibility(View.VISIBLE);
        } else {
            maxSelectTip.setVisibility(View.INVISIBLE);
        }
        return false;
    }

    /**
     * Copies both selected-position sets and looks each index up in its own group's list,
     * character tags first. Within a group, the order follows the set returned by getSelectedList.
     */
    private List<String> getSelectedTags() {
        List<String> list = new ArrayList<>();
        List<Integer> tag = new ArrayList<>(characterTagLayout.getSelectedList());
        List<Integer> body = new ArrayList<>(bodyTypeTagLayout.getSelectedList());
        for (Integer index : tag) {
            list.add(characterTags.get(index));
        }
        for (Integer index : body) {
            list.add(bodyTypeTags.get(index));
        }
        return list;
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.zlugjetxnsyu;
    }

    @Override
    protected void initViews() {
        TitleBarView titleBarView = (TitleBarView) findViewById(AppResources.IdRes.title_bar_view);
        characterTagLayout = (TagFlowLayout) findViewById(AppResources.IdRes.labels_character_layout);
        bodyTypeTagLayout = (TagFlowLayout) findViewById(AppResources.IdRes.labels_body_type_layout);
        maxSelectTip = (TextView) findViewById(AppResources.IdRes.label_select_act_max_select_tip_view);
        titleBarView.getRightAreaView().setOnClickListener(this);
        // Tag texts are the keys of the option pairs; their list indices are the positions used by
        // the selection sets.
        characterTags = Pair.keysOf(ProfileOptions.getLabelOptions());
        bodyTypeTags = Pair.keysOf(ProfileOptions.getOtherLabelOptions());

        characterTagLayout.setAdapter(new TagAdapter<String>(characterTags) {
            @Override
            public View getView(TagViewHolder parent, int position, String t) {
                // Each tag view is inflated from the same item layout and shows the key text.
                TextView view = (TextView) View.inflate(TagSelectActivity.this, AppResources.LayoutRes.hxvllkexfkkp, null);
                view.setText(t);
                return view;
            }
        });

        // both layouts share a combined limit of 6 selected tags
        characterTagLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // Example: after 4 character tags are selected, the body-type layout may hold at
                // most 2.
                bodyTypeTagLayout.setMaxSelectCount(6 - characterTagLayout.getSelectedList().size());
            }
        });
        bodyTypeTagLayout.setAdapter(new TagAdapter<String>(bodyTypeTags) {
            @Override
            public View getView(TagViewHolder parent, int position, String t) {
                TextView view = (TextView) View.inflate(TagSelectActivity.this, AppResources.LayoutRes.hxvllkexfkkp, null);
                view.setText(t);
                return view;
            }
        });
        bodyTypeTagLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                characterTagLayout.setMaxSelectCount(6 - bodyTypeTagLayout.getSelectedList().size());
            }
        });
        bodyTypeTagLayout.setOnTagClickListener(this);
        characterTagLayout.setOnTagClickListener(this);
        // 初始化tag选中
        String[] labels = CurrentUser.getUser().Labels;
        if (labels != null && labels.length > 0) {
            Set<Integer> characterTagPositions = new HashSet<>();
            Set<Integer> bodyTypeTagPositions = new HashSet<>();
            // A label found in both lists counts only as a character tag, and labels in neither
            // list are dropped. Positions go into sets, so a repeated label selects its tag only
            // once.
            for (String label : labels) {
                if (characterTags.contains(label)) {
                    characterTagPositions.add(characterTags.indexOf(label));
                } else if (bodyTypeTags.contains(label)) {
                    bodyTypeTagPositions.add(bodyTypeTags.indexOf(label));
                }
            }
            characterTagLayout.getAdapter().setSelectedList(characterTagPositions);
            bodyTypeTagLayout.getAdapter().setSelectedList(bodyTypeTagPositions);
            // Limits are computed after both adapters receive their selections. For example, 2
            // character tags and 3 body-type tags set the character maximum to 3 and the body-type
            // maximum to 4.
            characterTagLayout.setMaxSelectCount(6 - bodyTypeTagLayout.getSelectedList().size());
            bodyTypeTagLayout.setMaxSelectCount(6 - characterTagLayout.getSelectedList().size());
        }
    }

    /**
     * An empty selection closes the screen without a request, so the stored labels stay unchanged.
     */
    @Override
    public void onClick(View v) {
        List<String> labels = getSelectedTags();
        if (labels.isEmpty()) {
            finish();
        } else {
            UserRequests.setProfileLabels(labels, new ResponseCallback<MemberProfile>() {
                @Override
                public void onSuccess(MemberProfile data) {
                    // The server's returned profile replaces the cached one before the screen
                    // closes.
                    LocalCache.getInstance().setProfile(data);
                    finish();
                }

                @Override
                public void onFailure(Request request, Response response, Exception error) {
                    // On failure only a toast appears and the screen stays open with the selection
                    // intact, so the user can tap again.
                    DialogUtils.showToastResource(TagSelectActivity.this, AppResources.StringRes.requestFailed);
                }
            }, this);
        }
    }
}
