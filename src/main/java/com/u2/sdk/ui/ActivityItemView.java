/*
 * Turns a list of news entries into one inflated row view each, built once in the constructor and
 * returned by getViews in the same order as the data. Each row shows the entry's post title, and
 * tapping it opens FloatWebActivity with the entry's open URL and a fixed title string.
 */
package com.u2.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.u2.sdk.domain.MainfragmentResult;
import com.u2.sdk.floatwindow.FloatWebActivity;
import com.u2.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class ActivityItemView {
    private final Activity activity;
    private final List<View> views = new ArrayList<View>();
    private final List<MainfragmentResult.CBean.NewsBean> datas;

    public ActivityItemView(Activity activity, List<MainfragmentResult.CBean.NewsBean> datas) {
        this.activity = activity;
        this.datas = datas;
        initView();
    }

    private void initView() {
        for (int i = 0; i < datas.size(); i++) {
            views.add(addView(datas.get(i)));
        }
    }

    private View addView(final MainfragmentResult.CBean.NewsBean data) {
        // Inflated with a null parent, so the caller must attach the view, and layout params from
        // the XML root are not applied.
        View view = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "main_activity_item"), null);
        TextView content = view.findViewById(MResource.getIdByName(activity, "id", "content"));

        content.setText(data.getPost_title());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // data is final, so each listener captures its own row's entry and opens that
                // entry's URL.
                Intent intent_view = new Intent(activity, FloatWebActivity.class);
                intent_view.putExtra("url", data.getOpenurl());
                intent_view.putExtra("title", "活动");
                activity.startActivity(intent_view);
            }
        });
        return view;
    }

    public List<View> getViews() {
        return views;
    }
}
