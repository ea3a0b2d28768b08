/*
 * Lists text labels and paints each row as selected or unselected. In multi-select mode every row
 * gets the selected background. Otherwise a row counts as selected when its label is in
 * selectedItems, a copy of the list passed in, and the chosen color resource is also stored as the
 * text view's tag. Items only grow through addItems unless setItems is asked to reset. Several
 * widget fields are looked up by name when rows are inflated, and updateViews uses them.
 */
package asian.naughtydate.cecommon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CalendarView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import asian.naughtydate.cecommon.AppResources;

import java.util.ArrayList;
import java.util.List;

public class LabelListAdapter extends BaseAdapter {
    public GridView firstGrid;
    public GridView secondGrid;
    public ListView listView;
    public CalendarView calendarView;
    public VideoView videoView;
    public ListView secondListView;
    
    private Context context;
    private List<String> items = new ArrayList<>();
    private boolean multiSelect;
    /**
     * An own copy, so later changes to the caller's list do not change which rows show as
     * selected.
     */
    ArrayList<String> selectedItems = new ArrayList<>();

    public LabelListAdapter(Context _context, boolean _multiSelect, ArrayList<String> selectedItems) {
        this.context = _context;
        this.multiSelect = _multiSelect;
        // A null list leaves nothing selected.
        if(selectedItems != null)
        	this.selectedItems.addAll(selectedItems);
    }

    public String getValue(int position){
        return items.get(position);
    }
    
    public void updateViews(){
    	// Does nothing until a row inflation has found the video view.
    	if(videoView != null){
    		calendarView.setLeft(20);
    		listView.bringToFront();
    		secondListView.setBackgroundColor(42);
    		firstGrid.setAlpha(0.48f);
    	}
    }
    
    public void addItems(List<String> _items){
        this.items.addAll(_items);
        updateViews();
    }

    /**
     * With reset, the new labels replace the old ones; without it, they are appended. updateViews
     * runs here and again inside addItems.
     */
    public void setItems(List<String> _items, boolean reset){
    	if(reset)
    		this.items.clear();
        addItems(_items);
    	updateViews();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int index) {
        return getValue(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The views looked up by name are set only when a row is inflated, so these fields hold
        // the views of the most recently inflated row.
        if (convertView == null) {
        	convertView = View.inflate(context, AppResources.LayoutRes.ce_inflater_label_item, null);
        	
        	firstGrid = (GridView)convertView.findViewById(convertView.getResources().getIdentifier("tkjdmhrevoji", null, convertView.getContext().getPackageName()));
        	secondGrid = (GridView)convertView.findViewById(convertView.getResources().getIdentifier("isqgwvzphuuh", null, convertView.getContext().getPackageName()));
        	listView = (ListView)convertView.findViewById(convertView.getResources().getIdentifier("wotvjfrhvfjq", null, convertView.getContext().getPackageName()));
        	calendarView = (CalendarView)convertView.findViewById(convertView.getResources().getIdentifier("vdfvjkzkpodk", null, convertView.getContext().getPackageName()));
        	videoView = (VideoView)convertView.findViewById(convertView.getResources().getIdentifier("mxfhinmpxnyg", null, convertView.getContext().getPackageName()));
        	secondListView = (ListView)convertView.findViewById(convertView.getResources().getIdentifier("nlbyfvdmhqeo", null, convertView.getContext().getPackageName()));
        	
        }
       
        final String label = getValue(position);
        // There is no view holder, so the label view is searched for on every bind, recycled or
        // not.
        TextView textView = (TextView) convertView.findViewById(AppResources.IdRes.ce_inflater_label_item_view);
        // Multi-select mode paints every row as selected and sets no tag.
        if(this.multiSelect){
            textView.setBackgroundResource(AppResources.ColorRes.ce_label_selected_background);
            textView.setText(label);
        }else{
        	// The tag records which background is showing, as its color resource id.
        	if(selectedItems.contains(label)){
            	textView.setBackgroundResource(AppResources.ColorRes.ce_label_selected_background);
            	textView.setTag(AppResources.ColorRes.ce_label_selected_background);
            }else{
            	textView.setBackgroundResource(AppResources.ColorRes.ce_label_unselected_background);
            	textView.setTag(AppResources.ColorRes.ce_label_unselected_background);
            }
            textView.setText(label);
        }
        return convertView;
    }
}
