/*
 * Fills a playback summary panel with five rows for name, subtitle, actor, category and publish
 * date, plus a description. setSummary looks up every view again on each call and writes all six
 * values into them.
 */
package com.torvenia.mobiletv.ui.demand.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvenia.mobiletv.R;

public class DemandPlayVedioSummaryView extends LinearLayout {

    private Context context;
    /**
     * These fields are assigned only inside setSummary and stay null until it is first called.
     */
    private RelativeLayout rowOne, rowTwo, rowThree,rowFour,rowFive;
    private TextView nameView, subtitleView, actorView, categoryView, publishView,descriptionView;

    public DemandPlayVedioSummaryView(Context context) {
        super(context);
        this.context = context;
        // Inflates with attachToRoot true so the rows become children of this view; the XML
        // constructor below does the same.
        LayoutInflater.from(context).inflate(R.layout.view_demand_play_vedio_summary, this, true);
    }

    public DemandPlayVedioSummaryView(Context context,AttributeSet attrs){
        super(context,attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_demand_play_vedio_summary, this, true);


    }

    /**
     * A null or empty value hides its row. Rows are only ever hidden here, so a row hidden by an
     * earlier call stays hidden even when a later value is non-empty.
     */
    public void setSummary(String name,String subtitle,String actor,String category,String publish, String description) {

        rowOne = (RelativeLayout)findViewById(R.id.row_1);
        rowTwo = (RelativeLayout)findViewById(R.id.row_2);
        rowThree = (RelativeLayout)findViewById(R.id.row_3);
        rowFour = (RelativeLayout)findViewById(R.id.row_4);
        rowFive = (RelativeLayout)findViewById(R.id.row_5);

        // Rows row_1 to row_5 follow the argument order; a hidden row still gets its text set
        // below.
        if(TextUtils.isEmpty(name)) rowOne.setVisibility(GONE);
        if(TextUtils.isEmpty(subtitle)) rowTwo.setVisibility(GONE);
        if(TextUtils.isEmpty(actor)) rowThree.setVisibility(GONE);
        if(TextUtils.isEmpty(category)) rowFour.setVisibility(GONE);
        if(TextUtils.isEmpty(publish)) rowFive.setVisibility(GONE);

        nameView = (TextView)findViewById(R.id.play_vedio_name);
        nameView.setText(name);

        subtitleView = (TextView)findViewById(R.id.play_vedio_subtitle);
        subtitleView.setText(subtitle);

        actorView = (TextView)findViewById(R.id.play_vedio_actor);
        actorView.setText(actor);

        categoryView = (TextView)findViewById(R.id.play_vedio_category);
        categoryView.setText(category);

        publishView = (TextView)findViewById(R.id.play_vedio_publishday);
        publishView.setText(publish);

        descriptionView = (TextView)findViewById(R.id.play_vedio_summary);
        // Unlike the other fields, the description has no row that can be hidden, and it is
        // prefixed with eight spaces as a first-line indent.
        descriptionView.setText("        "+description);


    }
}
