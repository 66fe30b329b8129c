// Stand-in for betterpickers' DatePickerBuilder: shows a DatePickerDialogFragment (the platform
// DatePickerDialog) through the given androidx FragmentManager. The platform dialog keeps its own
// theme, so the style resource is kept but not applied.
package com.doomonafireball.betterpickers.datepicker;

import android.util.Log;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class DatePickerBuilder {
    private static final String TAG = "DatePickerBuilder";
    private static final String DIALOG_TAG = "date_dialog";

    private final List<DatePickerDialogFragment.DatePickerDialogHandler> handlers = new ArrayList<>();
    private FragmentManager manager;
    private int styleResId;

    public DatePickerBuilder setFragmentManager(FragmentManager manager) {
        this.manager = manager;
        return this;
    }

    public DatePickerBuilder setStyleResId(int styleResId) {
        this.styleResId = styleResId;
        return this;
    }

    public DatePickerBuilder addDatePickerDialogHandler(DatePickerDialogFragment.DatePickerDialogHandler handler) {
        handlers.add(handler);
        return this;
    }

    public void show() {
        if (manager == null) {
            Log.e(TAG, "setFragmentManager must be called before show");
            return;
        }
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.setHandlers(handlers);
        fragment.show(manager, DIALOG_TAG);
    }
}
