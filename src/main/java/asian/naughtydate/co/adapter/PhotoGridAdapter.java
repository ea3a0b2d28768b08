/*
 * Shows a member's public photos followed by their private photos in one grid, and handles taps on
 * them. Public DataItem entries fill positions 0 to photos.size()-1, and private URLs fill the
 * rest, so getView and the click listener both split on photos.size(). The constructor attaches
 * the click listener to the given grid, and the add methods append items and refresh on the UI
 * thread. Private photos show only when the user's VIP level is at least DiamondVip. Otherwise a
 * lock shows, and a tap opens the VIP screen instead of the viewer.
 */
package asian.naughtydate.co.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.StackView;
import android.widget.TextView;

import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.customview.LabelListView;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.DataItem;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.ui.activity.photo.PhotoViewActivity;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.co.R;
import asian.naughtydate.co.activity.VipActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    private final static String TAG = PhotoGridAdapter.class.getSimpleName();

    private Activity activity;
    private Context context;
    private LabelListView gridView;
    private int gender;

    /**
     * The photos.
     */
    private ArrayList<DataItem> photos = new ArrayList<>();

    /**
     * The private photos.
     */
    private ArrayList<String> privateUrls = new ArrayList<>();

    /**
     * Whether is VIP.
     */
    boolean vip = LocalCache.getInstance().getProfile().VipLevel >= CoreEnums.VipLevel.DiamondVip.val();

    public PhotoGridAdapter(Activity activity, LabelListView gridView, int gender) {

        this.activity = activity;
        this.context = activity;
        this.gridView = gridView;
        // Field initializers run before the constructor body, so itemClickListener is already set
        // at this point.
        this.gridView.setOnItemClickListener(itemClickListener);
        this.gender = gender;
    }

    public void addPhotos(final List<? extends DataItem> photos) {

        // Adding public photos moves every private photo later. Example: with 3 public and 2
        // private photos, the private ones sit at positions 3 and 4; after 2 more public photos
        // they sit at 5 and 6.
        this.photos.addAll(photos);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void addPrivatePhotos(final List<String> privateUrls) {

        this.privateUrls.addAll(privateUrls);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        // Example: 4 public and 2 private photos give 6 cells.
        return photos.size() + privateUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private StackView photoStack;
    private TextView countView;
    private CheckBox selectBox;
    private EditText captionField;
    private CheckBox lockBox;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        // Each call inflates a new row for its range, because the two ranges use different
        // layouts. convertView is not used.
        if (position < photos.size()) {// public photos
            v = View.inflate(context, R.layout.f_inflater_my_body_show, null);

            photoStack = v.findViewById(v.getResources().getIdentifier("dnrbscznutss", null, v.getContext().getPackageName()));

            countView = v.findViewById(v.getResources().getIdentifier("pkzgslculkwl", null, v.getContext().getPackageName()));

            selectBox = v.findViewById(v.getResources().getIdentifier("wzvymwogoqrg", null, v.getContext().getPackageName()));

            captionField = v.findViewById(v.getResources().getIdentifier("dudlmbwinnxj", null, v.getContext().getPackageName()));

            lockBox = v.findViewById(v.getResources().getIdentifier("gjomdvyaszuy", null, v.getContext().getPackageName()));

            ImageView imageView = v.findViewById(R.id.f_inflater_my_body_show_photo);
            // The female options apply only when gender equals the Female value; any other value
            // gets the male options.
            ImageLoader.getInstance().displayImage(photos.get(position).PhotoUrlIcon,
                    imageView,
                    gender == CoreEnums.Gender.Female.val() ?
                            ImageOptions.femaleImageOptions
                            :
                            ImageOptions.maleImageOptions);

        } else { // Private photos
            v = View.inflate(context, R.layout.f_inflater_private_photo, null);
            ImageView imageView = v.findViewById(R.id.f_inflater_private_photo_glass);
            ImageView lockView = v.findViewById(R.id.f_inflater_private_photo_lock);

            // Subtracting the public count gives the private index. Example: with 3 public photos,
            // position 4 loads privateUrls.get(1).
            ImageLoader.getInstance().displayImage(privateUrls.get(position - photos.size()),
                    imageView,
                    gender == CoreEnums.Gender.Female.val() ?
                            ImageOptions.femaleImageOptions
                            :
                            ImageOptions.maleImageOptions);

            if (vip) {
                lockView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            } else {
                lockView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE, so the image still takes up its space in the layout
                // while the lock shows over that cell.
                imageView.setVisibility(View.INVISIBLE);
            }
        }

        return v;
    }

    /**
     * Opens the photo viewer, or the VIP screen when a non-VIP user taps a private photo.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            // Reads the VIP level from CurrentUser at tap time, separately from the vip field used
            // when drawing.
            boolean vip = CurrentUser.getVipLevel().val() >= CoreEnums.VipLevel.DiamondVip.val();
            if (position < photos.size() || vip) {
                ArrayList<String> urls = null;
                // Private URLs go to the viewer only for VIP users; otherwise null is passed.
                // Non-VIP users reach this branch only by tapping a public position.
                if (vip) {
                    urls = privateUrls;
                }

                // The grid position is passed as it is. For a private photo that is the number of
                // public photos plus its private index.
                Intent intent = PhotoViewActivity.createIntent(context, photos, null, urls, position);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, VipActivity.class);
                // The VIP screen is given DiamondVip and TopVip, the levels whose value is at
                // least DiamondVip in the check above.
                intent.putExtra("Levels", new int[]{
                        CoreEnums.VipLevel.DiamondVip.val(),
                        CoreEnums.VipLevel.TopVip.val(),
                });
                activity.startActivity(intent);
            }
        }
    };
}
