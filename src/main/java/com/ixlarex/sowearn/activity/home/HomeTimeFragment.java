/*
 * Shows a month grid and a year spinner for picking a year and month, writing the choices into
 * MyHome.Month and MyHome.Year. The grid lists months 12 down to 01 and highlights the one equal
 * to MyHome.Month. Tapping a month stores it, calls the listener set through setOnClickListener
 * and pops the back stack. The spinner offers years from 2015 up, preselects MyHome.Year and
 * writes any selection back at once, without calling the listener. Tapping the grey area pops the
 * back stack with no callback.
 */
package com.ixlarex.sowearn.activity.home;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlarex.sowearn.R;

import java.util.ArrayList;

public class HomeTimeFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private View view;
    /**
     * Descending, so grid position p stands for month 12 - p: position 0 is "12", position 11 is
     * "01".
     */
    private static final String[] Months = {"12", "11", "10", "09", "08", "07", "06", "05", "04", "03", "02", "01"};
    private ArrayAdapter<String> adapter;
    /** The last year the picker offers; the spinner's choice is written to MyHome.Year. */
    private int lastYear;
    /**
     * Typed by the package-level OnClickListener, not the nested interface declared at the end of
     * this class; it must be set before a month is tapped.
     */
    private com.ixlarex.sowearn.activity.home.OnClickListener onClickListener;

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        view = inflater.inflate(R.layout.fragment_home_time, container, false);
        finId(view);
        return view;
    }

    private void finId(View view) {
        Spinner year = (Spinner) view.findViewById(R.id.choice_year);
        GridView month = (GridView) view.findViewById(R.id.month_view);
        RelativeLayout grey = (RelativeLayout) view.findViewById(R.id.home_grey);
        action(year, month,grey);
    }

    private void action(Spinner year, GridView month,RelativeLayout grey) {
        month.setAdapter(new MyAdapter());
        month.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 4 stores 8, matching Months[4] "08".
                MyHome.Month = 12 - position;
                onClickListener.onClick();
                getFragmentManager().popBackStack();
            }
        });
        ArrayList<String> yearList = new ArrayList<>();
        // Offers every year from 2015 through the latest MyHome.Year seen inclusive, so 2017 gives
        // 2015, 2016 and 2017, also after an earlier year was picked. A year before 2015 leaves
        // the list empty and num at -1.
        lastYear = Math.max(lastYear, MyHome.Year);
        int yearSpan = lastYear - 2015;
        for (int i = 0; i <= yearSpan; i++) {
            int years = 2015 + i;
            yearList.add("" + years);
        }

        // ArrayAdapter gets a plain array copied from the list, in ascending year order.
        String[] yearArray = new String[yearList.size()];
        for (int i = 0; i < yearList.size(); i++) {
            yearArray[i] = yearList.get(i);
        }
        adapter = new ArrayAdapter<String>(activity, R.layout.activity_textview_spinner, yearArray);
        adapter.setDropDownViewResource(R.layout.activity_check_spinner);
        year.setAdapter(adapter);
        // Index into the ascending list that starts at 2015, e.g. 2016 gives 1.
        int num = MyHome.Year - 2015;
        // Preselects MyHome.Year, the year picked last.
        year.setSelection(num);
        year.setOnItemSelectedListener(new SpinnerSelectedListener());
        year.setVisibility(View.VISIBLE);
        grey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Labels are year numbers, so parsing the selected label gives the year back, e.g.
            // "2016" becomes 2016.
            MyHome.Year = Integer.parseInt(parent.getItemAtPosition(pos).toString());

        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private class MyAdapter extends BaseAdapter {
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            return Months.length;
        }

        /**
         * No item objects back the grid; the click handler works from the position alone.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and caches the month label only for a fresh cell; a recycled cell reuses
            // the holder stored in its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(activity, R.layout.gridview_month, null);
                viewHolder.text = (TextView) convertView.findViewById(R.id.month_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Both branches set background, color and text, so a recycled cell never keeps the
            // highlight from another month; background 0 clears it.
            if (MyHome.Month == 12 - position) {
                viewHolder.text.setBackgroundResource(R.mipmap.sel_day_btn);
                viewHolder.text.setTextColor(getResources().getColor(R.color.font_white));
                viewHolder.text.setText(Months[position]);
            } else {
                viewHolder.text.setBackgroundResource(0);
                viewHolder.text.setTextColor(getResources().getColor(R.color.font_dark));
                viewHolder.text.setText(Months[position]);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView text;
        }
    }

    public void setOnClickListener(com.ixlarex.sowearn.activity.home.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick();
    }
}
