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
    public void a(Context context) {
        super.a(context);
        if (context instanceof FragmentHost) {
            host = (FragmentHost) context;
        }
    }

    protected int findIdByName(String name) {
        return e().getIdentifier(name, "id", d().getPackageName());
    }

    protected View findView(int id) {
        return j().findViewById(id);
    }

    protected ImageView findImageView(int id) {
        return (ImageView) j().findViewById(id);
    }

    protected TextView findTextView(int id) {
        return (TextView) j().findViewById(id);
    }

    protected void showToast(final int resId) {
        d().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(d(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void l() {
        super.l();
        Log.d(getClass().getSimpleName(), "onResume");
        com.d.a.b_2.a(getClass().getSimpleName());
    }

    @Override
    public void m() {
        super.m();
        Log.d(getClass().getSimpleName(), "onPause");
        com.d.a.b_2.b(getClass().getSimpleName());
    }
}
