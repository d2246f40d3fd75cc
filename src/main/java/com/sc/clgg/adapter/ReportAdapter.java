/*
 * Backs a ListView of daily mileage rows. setData either replaces or appends the reports and
 * stores the month's largest mileage, and getView shows each day's share of that maximum as a
 * percentage. Row views are reused when the list passes one back.
 */
package com.sc.clgg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sc.clgg.R;
import com.sc.clgg.bean.Report;

import java.util.ArrayList;

/** Rows of the old monthly report (vehiclemanager MileageActivity): a day and its working mileage, against the month's largest. */
public class ReportAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<Report> reports = new ArrayList<>();
    private int maxWorkingMileage;

    public ReportAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<Report> reports, boolean refresh, int maxWorkingMileage) {
        // With refresh, a new list is started; otherwise rows are appended. A null list adds
        // nothing, but the maximum is still updated.
        if (refresh) this.reports = new ArrayList<>();
        if (reports != null) this.reports.addAll(reports);
        this.maxWorkingMileage = maxWorkingMileage;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Report getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_report, parent, false);
        // The percentage is the day's mileage times 100 divided by the maximum, cut to a whole
        // number, so 45 km against 120 gives 37%. A maximum of 0 or less leaves that field empty.
        Report report = reports.get(position);
        ((TextView) view.findViewById(R.id.tv_report_date)).setText(report.getDate());
        ((TextView) view.findViewById(R.id.tv_report_mileage)).setText(report.getWorkingmileage() + "km");
        ((TextView) view.findViewById(R.id.tv_report_working)).setText(
                maxWorkingMileage > 0 ? (int) (report.getWorkingmileage() * 100 / maxWorkingMileage) + "%" : "");
        return view;
    }
}
