/*
 * Shows emojis as swipeable pages. createPage builds each page as a 7-column grid of 21 cells: up
 * to 20 emojis from the shared list, null padding, and a delete key in the last cell. The pager
 * asks getCount for the number of pages, calls instantiateItem to build and attach a page, and
 * calls destroyItem to detach it, while pageViews tracks the live pages. Taps go to the
 * EmojiSelectListener, which receives either the chosen emoji or a delete signal. The page count
 * follows the emoji list, so addEmojis has to run before the pager asks for pages.
 */
package asian.naughtydate.cecommon.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.ImageOptions;
import asian.naughtydate.cecommon.data.EmojiItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter {
    private static final String TAG = EmojiPagerAdapter.class.getSimpleName();
    private Context context;
    private List<EmojiItem> emojis = new ArrayList<EmojiItem>();
    private List<View> pageViews = new ArrayList<View>();
    private EmojiSelectListener listener;
    /**
     * With 21 cells per page, 7 columns give 3 full rows.
     */
    private final int emojiColumns = 7;
    private final int emojiRows = 3;
    
    private CheckBox checkBox;
    public GridView emojiGrid;
    public CheckBox selectAllCheckBox;
    private TextView label;
    public TextView titleText;
    
    public EmojiPagerAdapter(Context _context) {
        this.context = _context;
    }

    /**
     * item is the page index. Page i takes emojis from i*20 up to (i+1)*20, clipped to the list
     * size.
     */
    private View createPage(int item, List<EmojiItem> data) {
        View mainView = View.inflate(context, AppResources.LayoutRes.ce_chat_emoji_page, null);
        
        // Looked up by resource name on every page. Each call overwrites these fields with the
        // newest page's views.
        checkBox = (CheckBox)mainView.findViewById(mainView.getResources().getIdentifier("lwwfqisngwng", null, mainView.getContext().getPackageName()));
        emojiGrid = (GridView)mainView.findViewById(mainView.getResources().getIdentifier("zmhwdvojakpz", null, mainView.getContext().getPackageName()));
        selectAllCheckBox = (CheckBox)mainView.findViewById(mainView.getResources().getIdentifier("gjlxauwmlwcy", null, mainView.getContext().getPackageName()));
        label = (TextView)mainView.findViewById(mainView.getResources().getIdentifier("himgqjjksacu", null, mainView.getContext().getPackageName()));
        titleText = (TextView)mainView.findViewById(mainView.getResources().getIdentifier("crzgotzwrjnp", null, mainView.getContext().getPackageName()));
        
        GridView grid = (GridView) mainView.findViewById(AppResources.IdRes.chart_face_gv);
        // each page shows 20 emojis, padded with nulls, followed by the delete key
        final List<EmojiItem> itemList = new ArrayList<EmojiItem>();
        // Example: with 45 emojis, page 2 gives subList(40, 45), which is five emojis; 15 nulls
        // then fill cells 5 to 19.
        itemList.addAll(data.subList(item * 20, (item + 1) * 20 > data.size() ? data.size() : (item + 1) * 20));
        if(itemList.size() < 20){
            for (int i = itemList.size(); i < 20; i++) {
                itemList.add(null);
            }
        }
        // A fresh EmojiItem with only ResId set serves as the delete key in cell 20.
        EmojiItem di = new EmojiItem();
        di.ResId = AppResources.DrawableRes.ce_emoji_delete;
        itemList.add(di);
        grid.setAdapter(new EmojiPageAdapter(itemList, context));
        grid.setNumColumns(emojiColumns);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cell 20 is the delete key. Any other cell passes its entry, which is null for a
                // padding cell, so listeners must accept null.
                if(position == 20){
                    if(listener != null)
                        listener.onDeleteSelected();
                }else{
                    if(listener != null)
                        listener.onEmojiSelected(itemList.get(position));
                }
            }
        });
        // The grid is recorded in pageViews and returned as the page object that destroyItem later
        // removes.
        pageViews.add(grid);
        return grid;
    }
    
    public interface EmojiSelectListener {
        void onEmojiSelected(EmojiItem item);
        void onDeleteSelected();
    }

    private class EmojiPageAdapter extends BaseAdapter {

        private List<EmojiItem> emojis;
        private Context context;

        public EmojiPageAdapter(List<EmojiItem> _emojis, Context _context) {
            this.emojis = _emojis;
            this.context = _context;
        }

        public EmojiItem getEmoji(int position) {
            return emojis.get(position);
        }

        @Override
        public int getCount() {
            return emojis.size();
        }

        @Override
        public Object getItem(int position) {
            return getEmoji(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmojiViewHolder holder = null;
            if (convertView == null) {
                holder = new EmojiViewHolder();
                convertView = View.inflate(context, AppResources.LayoutRes.ce_inflater_chat_emoji, null);
                holder.emojiImage = (ImageView) convertView.findViewById(AppResources.IdRes.ce_inflater_chat_emoji_view);
                convertView.setTag(holder);
            } else {
                holder = (EmojiViewHolder)convertView.getTag();
            }
            // Padding cells are null and get no image. For the final cell, the delete key, the
            // drawable ResId is set after the load call.
            if(getEmoji(position) != null){
                ImageLoader.getInstance().displayImage(getEmoji(position).Url, holder.emojiImage, ImageOptions.emojiOptions);
                if(position == emojis.size() - 1)
                    holder.emojiImage.setImageResource(getEmoji(position).ResId);
            }
            return convertView;
        }
        class EmojiViewHolder {
            ImageView emojiImage;
        }
    }

    /**
     * Storing the listener also triggers refreshLabel, which returns at once while no page has
     * been built.
     */
    public void setListener(EmojiSelectListener _listener) {
        this.listener = _listener;
        refreshLabel();
    }

    /**
     * Appends to the shared list; the page count and page contents are derived from it when pages
     * are built.
     */
    public void addEmojis(List<EmojiItem> _emojis) {
        this.emojis.addAll(_emojis);
    }

    /**
     * Rounds up: 40 emojis give 2 pages, 41 give 3, and none give 0.
     */
    private int countPages(List<EmojiItem> data) {
        if (data.size() % 20 == 0) {
            return data.size() / 20;
        } else {
            return data.size() / 20 + 1;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    @Override
    public int getCount() {
        return countPages(emojis);
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View mainView = createPage(position, emojis);
        view.addView(mainView);
        return mainView;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView((View) object);
        pageViews.remove(object);
    }

    public void refreshLabel() {
        if(label == null) return;
    }
}
