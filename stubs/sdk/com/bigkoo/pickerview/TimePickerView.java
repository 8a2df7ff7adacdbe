/*
 * Stand-in for bigkoo Android-PickerView's TimePickerView in this project: a small working
 * replacement, not the library's code. show() opens a date dialog (android.app.DatePickerDialog)
 * limited to the years given, starting at the time set with setTime (default: now); its OK
 * button calls OnTimeSelectListener.onTimeSelect with the chosen day (at 00:00).
 * setCyclic has nothing to do here (the platform picker does not wrap).
 */
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private Context context;
    private int startYear;
    private int endYear;
    private boolean cancelable = true;
    private Date time;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type, int startYear, int endYear) {
        this.context = context;
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public void setCyclic(boolean cyclic) {
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setTime(Date date) {
        this.time = date;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        Calendar calendar = Calendar.getInstance();
        if (time != null) {
            calendar.setTime(time);
        }
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar chosen = Calendar.getInstance();
                chosen.clear();
                chosen.set(year, month, dayOfMonth);
                time = chosen.getTime();
                if (listener != null) {
                    listener.onTimeSelect(time);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        Calendar bound = Calendar.getInstance();
        bound.clear();
        bound.set(startYear, Calendar.JANUARY, 1);
        dialog.getDatePicker().setMinDate(bound.getTimeInMillis());
        bound.set(endYear, Calendar.DECEMBER, 31);
        dialog.getDatePicker().setMaxDate(bound.getTimeInMillis());
        dialog.setCancelable(cancelable);
        dialog.show();
    }
}
