/*
 * Stand-in for the MuPDF viewer library (com.artifex.mupdfdemo.MuPDFPageAdapter): the list
 * adapter of the page views. It gives one plain page view per page of the MuPDFCore: a white
 * page with the text "第 n 页", 1.414 times as tall as it is wide (A4), so that a contract of
 * several pages scrolls.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MuPDFPageAdapter extends BaseAdapter {

    private static final int FALLBACK_HEIGHT = 1100;

    private final Context context;
    private final FilePicker.FilePickerSupport filePickerSupport;
    private final MuPDFCore core;

    public MuPDFPageAdapter(Context context, FilePicker.FilePickerSupport filePickerSupport, MuPDFCore core) {
        this.context = context;
        this.filePickerSupport = filePickerSupport;
        this.core = core;
    }

    @Override
    public int getCount() {
        return core.countPages();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PageView page = convertView instanceof PageView ? (PageView) convertView : new PageView(context);
        page.setText("第 " + (position + 1) + " 页");
        return page;
    }

    /** A white page, 1.414 × its width tall (a fixed height when it has no width yet). */
    private static class PageView extends TextView {

        PageView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            setTextColor(Color.GRAY);
            setGravity(Gravity.CENTER);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = getMeasuredWidth();
            int height = width > 0 ? (int) (width * 1.414f) : FALLBACK_HEIGHT;
            setMeasuredDimension(width, height);
        }
    }
}
