/*
 * Stand-in for the image selector fragment of the multi-image selector (me.nereo.multi_image_selector,
 * obfuscated names kept), which no registry serves. It shows the device's images (the MediaStore's,
 * or the files in the public Pictures and DCIM folders when the MediaStore lists none) in a grid,
 * newest first, with a camera cell in front, and reports to its host activity through a_3 and b_2:
 * a tap picks an image (or hands it on at once with "single_select"), a long press opens the
 * images for a closer look, and the camera cell takes a new photo.
 * Arguments: "max_select_count", "select_count_mode" (0: a new pick replaces the old one; 1: picks
 * add up to the maximum), "show_camera", "single_select", "CAMERA_BACKGROUND" (drawable id or 0).
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class a_2 extends Fragment {

    /** Picks in the grid. */
    public interface a_3 {
        /** A long press: the image at position among all listed images, and the name of its folder. */
        void a(int position, String name, List<me.nereo.multi_image_selector.b.b_2> images);

        /** An image was added to the picks. */
        void a(me.nereo.multi_image_selector.b.b_2 image);

        /** The last pick was taken back; nothing is picked now. */
        void v();
    }

    /** Image files. */
    public interface b_2 {
        /** A photo taken from the camera cell. */
        void a(File imageFile);

        /** The tapped image in "single_select" mode. */
        void b(String path);

        /** An image was added to the picks. */
        void c(String path);

        /** An image was taken out of the picks. */
        void i(String path);
    }

    private static final int REQUEST_CAMERA = 100;
    private static final int COLUMNS = 3;
    private static final String STATE_CAMERA_URI = "camera_uri";
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".webp", ".gif", ".bmp"};

    private a_3 pickListener;
    private b_2 fileListener;
    private int maxSelectCount = 1;
    private int selectCountMode;
    private boolean showCamera;
    private boolean singleSelect;
    private int cameraBackground;

    private final List<me.nereo.multi_image_selector.b.b_2> images = new ArrayList<>();
    private final List<String> picked = new ArrayList<>();
    private final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>(
            (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private GridAdapter adapter;
    private Uri cameraUri;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        pickListener = context instanceof a_3 ? (a_3) context : null;
        fileListener = context instanceof b_2 ? (b_2) context : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        maxSelectCount = Math.max(1, args.getInt("max_select_count", 1));
        selectCountMode = args.getInt("select_count_mode", 0);
        showCamera = args.getBoolean("show_camera", true);
        singleSelect = args.getBoolean("single_select", false);
        cameraBackground = args.getInt("CAMERA_BACKGROUND", 0);
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One grid lists the images from every folder, with no way to choose a folder. The nereo
        // library's fragment offers a folder list that narrows the grid to one folder.
        GridView grid = new GridView(getContext());
        grid.setNumColumns(COLUMNS);
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showCamera && position == 0) {
                    takePhoto();
                } else {
                    tap(images.get(position - (showCamera ? 1 : 0)));
                }
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - (showCamera ? 1 : 0);
                if (index < 0 || pickListener == null) {
                    return false;
                }
                String folder = new File(images.get(index).a).getParentFile().getName();
                pickListener.a(index, folder, new ArrayList<>(images));
                return true;
            }
        });
        V();
        return grid;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAMERA_URI, cameraUri);
    }

    /** Lists the images again (e.g. once storage may be read), keeping the picks that still exist. */
    public void V() {
        images.clear();
        images.addAll(findImages());
        List<String> paths = new ArrayList<>();
        for (me.nereo.multi_image_selector.b.b_2 image : images) {
            paths.add(image.a);
        }
        picked.retainAll(paths);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || cameraUri == null) {
            return;
        }
        Uri shot = cameraUri;
        cameraUri = null;
        String path = resultCode == Activity.RESULT_OK ? pathOf(shot) : null;
        if (path == null || !new File(path).isFile()) {
            getContext().getContentResolver().delete(shot, null, null);
            return;
        }
        V();
        if (fileListener != null) {
            fileListener.a(new File(path));
        }
    }

    private void tap(me.nereo.multi_image_selector.b.b_2 image) {
        if (singleSelect) {
            if (fileListener != null) {
                fileListener.b(image.a);
            }
            return;
        }
        if (picked.remove(image.a)) {
            if (fileListener != null) {
                fileListener.i(image.a);
            }
            if (picked.isEmpty() && pickListener != null) {
                pickListener.v();
            }
        } else {
            if (selectCountMode == 0) {
                for (String old : new ArrayList<>(picked)) {
                    picked.remove(old);
                    if (fileListener != null) {
                        fileListener.i(old);
                    }
                }
            } else if (picked.size() >= maxSelectCount) {
                Toast.makeText(getContext(), "At most " + maxSelectCount + " images", Toast.LENGTH_SHORT).show();
                return;
            }
            picked.add(image.a);
            if (fileListener != null) {
                fileListener.c(image.a);
            }
            if (pickListener != null) {
                pickListener.a(image);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getContext().getPackageManager()) == null) {
            Toast.makeText(getContext(), "No camera app found", Toast.LENGTH_SHORT).show();
            return;
        }
        // the camera app writes into a new MediaStore entry, so no file of ours leaves the process
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        cameraUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (cameraUri == null) {
            Toast.makeText(getContext(), "No storage for the photo", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private String pathOf(Uri uri) {
        Cursor cursor = getContext().getContentResolver().query(uri,
                new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private List<me.nereo.multi_image_selector.b.b_2> findImages() {
        List<me.nereo.multi_image_selector.b.b_2> found = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
        } catch (SecurityException e) {
            // storage may not be read yet; the folders below are tried instead
        }
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).isFile()) {
                        found.add(new me.nereo.multi_image_selector.b.b_2(path));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        if (found.isEmpty()) {
            List<File> files = new ArrayList<>();
            collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files, 3);
            collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files, 3);
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File left, File right) {
                    return Long.compare(right.lastModified(), left.lastModified());
                }
            });
            for (File file : files) {
                found.add(new me.nereo.multi_image_selector.b.b_2(file.getAbsolutePath()));
            }
        }
        return found;
    }

    private static void collectImages(File dir, List<File> into, int depth) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                if (depth > 0 && !child.getName().startsWith(".")) {
                    collectImages(child, into, depth - 1);
                }
            } else {
                String name = child.getName().toLowerCase();
                for (String suffix : IMAGE_SUFFIXES) {
                    if (name.endsWith(suffix)) {
                        into.add(child);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The thumbnail is decoded from the file right here, inside getView, on the thread that builds
     * the grid. The nereo library loads its thumbnails through an image-loading library instead.
     */
    private Bitmap thumbnail(String path, int size) {
        Bitmap bitmap = thumbnails.get(path);
        if (bitmap != null) {
            return bitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= size
                && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            thumbnails.put(path, bitmap);
        }
        return bitmap;
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return showCamera && position == 0 ? null : images.get(position - (showCamera ? 1 : 0));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = Math.max(1, parent.getWidth() > 0 ? parent.getWidth() / COLUMNS
                    : getResources().getDisplayMetrics().widthPixels / COLUMNS);
            ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int frame = size / 20;
            if (showCamera && position == 0) {
                cell.setScaleType(ImageView.ScaleType.CENTER);
                cell.setImageResource(android.R.drawable.ic_menu_camera);
                cell.setBackgroundResource(cameraBackground);
                cell.setPadding(0, 0, 0, 0);
                cell.setAlpha(1f);
                return cell;
            }
            String path = ((me.nereo.multi_image_selector.b.b_2) getItem(position)).a;
            boolean isPicked = picked.contains(path);
            cell.setImageBitmap(thumbnail(path, size));
            // a picked image is framed and dimmed
            cell.setBackgroundColor(isPicked ? Color.rgb(0x33, 0x99, 0xFF) : Color.TRANSPARENT);
            cell.setPadding(isPicked ? frame : 0, isPicked ? frame : 0, isPicked ? frame : 0, isPicked ? frame : 0);
            cell.setAlpha(isPicked ? 0.7f : 1f);
            return cell;
        }
    }
}
