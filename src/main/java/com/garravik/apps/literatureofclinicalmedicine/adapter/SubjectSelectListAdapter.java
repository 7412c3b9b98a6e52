/*
 * Lists subjects, each with a name and a checkbox. Every checkbox shares one click listener and
 * carries its row position as a tag, so the listener can find the SubjectInfo that was clicked.
 * The checkbox state is rebuilt from SubjectInfo.getChecked on every bind: 0 means unchecked, any
 * other value checked.
 */
package com.garravik.apps.literatureofclinicalmedicine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garravik.apps.literatureofclinicalmedicine.R;
import com.garravik.apps.literatureofclinicalmedicine.SelectSpecializedSubjectActivity;
import com.garravik.apps.literatureofclinicalmedicine.bean.SubjectInfo;
import com.garravik.apps.literatureofclinicalmedicine.bean.SubjectItemView;

import java.util.List;

public class SubjectSelectListAdapter extends BaseAdapter {

    LayoutInflater inflater;//视图填充器
    private List<SubjectInfo> list;//专科内容列表
    private Context context;

    /**
     * Attached only when a row is inflated, so it must be set before the first getView; rows
     * inflated earlier keep the listener they got then.
     */
    private SelectSpecializedSubjectActivity.MyCheckBoxOclickstener linstener;

    public SubjectSelectListAdapter(List<SubjectInfo> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public SelectSpecializedSubjectActivity.MyCheckBoxOclickstener getLinstener() {
        return linstener;
    }

    public void setLinstener(SelectSpecializedSubjectActivity.MyCheckBoxOclickstener linstener) {
        this.linstener = linstener;
    }

    public List<SubjectInfo> getList() {
        return list;
    }

    @Override
    public int getCount() {
        // A null list shows no rows, and getView is then not called.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int postion) {
        return null;
    }

    @Override
    public long getItemId(int location) {
        return 0;
    }

    @Override
    public View getView(int postion, View contentView, ViewGroup parent) {
        SubjectItemView siv;
        if (contentView == null) {
            siv = new SubjectItemView();
            contentView = inflater.inflate(R.layout.subject_select_list_item, null);
            siv.name = (TextView) contentView.findViewById(R.id.activity_subject_select_list_item_textView2);
            siv.checkbox = (CheckBox) contentView.findViewById(R.id.activity_subject_select_list_item_checkbox);
            // Recycled rows keep the listener they were given at inflation.
            siv.checkbox.setOnClickListener(linstener);
            contentView.setTag(siv);
        } else {
            siv = (SubjectItemView) contentView.getTag();
        }
        SubjectInfo si = list.get(postion);
        siv.name.setText(si.getType_name());
        // The tag is rewritten on every bind because a recycled checkbox may have belonged to
        // another position.
        siv.checkbox.setTag(postion);
        // Setting both states explicitly keeps a recycled checkbox from carrying over the previous
        // row's check.
        if (si.getChecked() == 0)
            siv.checkbox.setChecked(false);
        else
            siv.checkbox.setChecked(true);
        return contentView;
    }

    public void setList(List<SubjectInfo> subjectList) {
        // notifyDataSetChanged redraws the list for the new list; getList returns this same
        // reference.
        this.list = subjectList;
        notifyDataSetChanged();
    }
}
