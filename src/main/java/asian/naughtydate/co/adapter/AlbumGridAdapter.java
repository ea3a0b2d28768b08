/*
 * Supplies up to three album thumbnails, one row per photo URL, to an adapter-backed view. The
 * caller replaces the URL list with setPhotoUrls, and getCount caps the rows at three. For each
 * row getView inflates or reuses a view and has the shared ImageLoader load the URL at that
 * position into the row's image, using the album image options. Items are the URL strings
 * themselves, and their ids are their positions.
 */
package asian.naughtydate.co.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.co.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AlbumGridAdapter extends BaseAdapter {

    private Context appContext;
    private Activity hostActivity;

    /**
     * Starts as an empty list, so getCount returns 0 until setPhotoUrls is called.
     */
    List<String> photoUrls = new ArrayList<>();

    public AlbumGridAdapter(Activity hostActivity) {
        this.appContext = hostActivity.getApplicationContext();
        this.hostActivity = hostActivity;
    }

    public String getPhotoUrl(int position) {
        return photoUrls.get(position);
    }

    public void setPhotoUrls(List<String> photoUrls) {
        // Keeps the caller's list object, so later changes the caller makes to it show up on the
        // next getCount or getView. A null list makes getCount throw a NullPointerException.
        this.photoUrls = photoUrls;
    }

    @Override
    public int getCount() {
        // Example: with five URLs this returns 3, so only positions 0 to 2 are requested; with two
        // URLs it returns 2.
        return Math.min(photoUrls.size(), 3);
    }

    @Override
    public Object getItem(int position) {
        return getPhotoUrl(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private Button headerButton;
    private ListView photoList;
    public Button actionButton;
    private CheckBox selectBox;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        if (convertView == null) {
            // New rows are inflated with the application context taken in the constructor, not the
            // activity.
            v = View.inflate(appContext, R.layout.ce_horizontal_image_album, null);

            headerButton = v.findViewById(v.getResources().getIdentifier("acpxoaehmaiw", null, v.getContext().getPackageName()));

            photoList = v.findViewById(v.getResources().getIdentifier("quczinfdtmre", null, v.getContext().getPackageName()));

            actionButton = v.findViewById(v.getResources().getIdentifier("eiqbesapdcgg", null, v.getContext().getPackageName()));

            selectBox = v.findViewById(v.getResources().getIdentifier("fgqjqxtxixli", null, v.getContext().getPackageName()));

        } else {
            v = convertView;
        }

        // The image view is looked up on every call, including reused rows, and displayImage
        // replaces whatever picture a reused row was showing.
        ImageView imageView = v.findViewById(R.id.ce_horizontal_image_album_image);
        ImageLoader.getInstance().displayImage(getPhotoUrl(position), imageView, ImageOptions.albumImageOptions);

        return v;
    }
}
