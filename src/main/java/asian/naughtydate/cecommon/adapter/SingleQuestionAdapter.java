/*
 * List adapter for the root survey questions from QuestionCache. Each row shows a question title
 * with one background when its position is the selected one and another otherwise. Tapping a row
 * marks the adapter answered, selects that position, gives any view passed to setSelectedView a
 * third background and redraws the list so the highlight moves.
 */
package asian.naughtydate.cecommon.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.GridView;
import android.widget.TextView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.data.SurveyQuestion;
import asian.naughtydate.cecommon.message.QuestionCache;

import java.util.List;

public class SingleQuestionAdapter extends BaseAdapter{

    private Context context;
    private List<SurveyQuestion> questions;
    /**
     * -1 means nothing is selected yet; no position equals it, so every row starts with the
     * unselected background.
     */
    private int selectedPosition=-1;
    private boolean answered=false;
    private View selectedView;
    private CalendarView calendarView;
    public GridView gridView;
    private Button optionButton1;
    private Button optionButton2;

    public SingleQuestionAdapter(Context context){
        this.context=context;
        // The question list is fetched once here; getCount treats a null list as empty.
        this.questions= QuestionCache.getRootQuestions();
    }

    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition=selectedPosition;
    }

    public void setSelectedView(View view){
        this.selectedView=view;
    }

    public void setAnswered(boolean answered){
        this.answered=answered;
    }

    public boolean isAnswered(){
        return answered;
    }

    /**
     * Returns 0 while nothing is selected, so an untouched list looks the same as a pick of the
     * first question: -1 gives 0, while 2 gives 2.
     */
    public int getSelectedPosition(){
        return this.selectedPosition==-1?0:this.selectedPosition;
    }

    public SurveyQuestion getQuestion(int index){
        return questions.get(index);
    }

    @Override
    public int getCount() {
        return questions==null?0:questions.size();
    }

    @Override
    public Object getItem(int position) {
        return getQuestion(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = android.view.View.inflate(context,
                    AppResources.LayoutRes.fciorjcjxoes, null);
             gridView = (GridView) convertView.findViewById(convertView.getResources().getIdentifier("xwbqithaybpe",null,convertView.getContext().getPackageName()));
            calendarView = (CalendarView) convertView.findViewById(convertView.getResources().getIdentifier("fraudmctnawg",null,convertView.getContext().getPackageName()));
            optionButton1 = (Button) convertView.findViewById(convertView.getResources().getIdentifier("kjvoepwbgrbi",null,convertView.getContext().getPackageName()));
            optionButton2 = (Button) convertView.findViewById(convertView.getResources().getIdentifier("czbxtsdhdxmv",null,convertView.getContext().getPackageName()));
        }

        TextView contentView = (TextView) convertView.findViewById(AppResources.IdRes.ce_inflater_single_question_item_content);
        contentView.setText(getQuestion(position).QuestionTitle);

        if(selectedPosition==position){
            contentView.setBackgroundResource(AppResources.DrawableRes.erbqfcgswfdg);
        }else{
            contentView.setBackgroundResource(AppResources.DrawableRes.lnmeeqddciyv);
        }


        // The row's listener is replaced on every bind so that it captures the position now shown.
        if(convertView.hasOnClickListeners()){
            convertView.setOnClickListener(null);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("SingleQuestion", "Title: " + getQuestion(position).QuestionTitle);
                setAnswered(true);
                setSelectedPosition(position);
                // selectedView is set only through setSelectedView; while it is null, a tap just
                // updates the state and redraws.
                if(selectedView!=null){
                    selectedView.setBackgroundResource(AppResources.DrawableRes.bebiqfewique);
                }
                // Every visible row calls getView again, which gives the tapped row the selected
                // background and the others the unselected one.
                notifyDataSetChanged();

            }
        });
        return convertView;
    }
}
