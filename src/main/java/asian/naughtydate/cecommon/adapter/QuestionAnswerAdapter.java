/*
 * List adapter for one survey question's choices: each row shows a choice's ShortChoiceContent,
 * and a row's position doubles as its item id.
 */
package asian.naughtydate.cecommon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.data.QuestionChoice;
import asian.naughtydate.cecommon.data.SurveyQuestion;

import java.util.List;

public class QuestionAnswerAdapter extends BaseAdapter{
	
	private Context context;
	private List<QuestionChoice> choices;


    public VideoView answerVideo;
    public TextView answerText;
    private ScrollView answerScroll;
	public QuestionAnswerAdapter(Context context,SurveyQuestion question){
		this.context=context;
		// The question's list is kept by reference, and a null Choices makes getCount return 0.
		this.choices=question.Choices;
	}

	public QuestionChoice getChoice(int index){
		// An index outside the list throws IndexOutOfBoundsException.
		return choices.get(index);
	}
	
	@Override
	public int getCount() {
		
		return choices==null?0:choices.size();
	}

	@Override
	public Object getItem(int position) {
		return getChoice(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // The extra views are looked up only for newly inflated rows and kept in shared fields, so
        // they refer to the last row inflated.
        if (convertView == null) {
            convertView = android.view.View.inflate(context,
                    AppResources.LayoutRes.loixddqcitqi, null);
            answerVideo = (VideoView) convertView.findViewById(convertView.getResources().getIdentifier("lmbipieoswtj",null,convertView.getContext().getPackageName()));
            answerText = (TextView) convertView.findViewById(convertView.getResources().getIdentifier("lwawreflpjxc",null,convertView.getContext().getPackageName()));
            answerScroll = (ScrollView) convertView.findViewById(convertView.getResources().getIdentifier("jdnfhzvvbzfy",null,convertView.getContext().getPackageName()));

        }
        // The content text is found and set on every call, so a recycled row always shows the
        // current choice.
        TextView contentView = (TextView) convertView.findViewById( AppResources.IdRes.ce_inflater_single_question_answer_item_content);

        contentView.setText(getChoice(position).ShortChoiceContent);

        return convertView;
	}
}
