/*
 * Base for the app's fragments. onAttach keeps the context as host when it implements
 * FragmentHost. The find helpers search the fragment's own view, and showToast posts a short toast
 * on the activity's UI thread. Resume and pause report page start and end to the analytics agent
 * under the class's simple name.
 */
package asian.naughtydate.cecommon.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class BaseFragment extends Fragment {

    private FragmentHost host;
    private boolean active = false;

    public void onViewReady() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentHost) {
            // host stays null when the attaching context does not implement FragmentHost.
            host = (FragmentHost) context;
        }
    }

    protected int findIdByName(String name) {
        return getResources().getIdentifier(name, "id", getActivity().getPackageName());
    }

    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    protected <T extends View> T findView(int id) {
        // Usable only while the fragment has a view; getView() is null before onCreateView returns
        // one and after the view is destroyed.
        return getView().findViewById(id);
    }

    protected ImageView findImageView(int id) {
        return getView().findViewById(id);
    }

    protected TextView findTextView(int id) {
        return getView().findViewById(id);
    }

    protected void showToast(final int resId) {
        // getActivity() is null once the fragment is detached, so this must be called while
        // attached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(getClass().getSimpleName(), "onResume");
        com.umeng.analytics.MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(getClass().getSimpleName(), "onPause");
        com.umeng.analytics.MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
