// Stand-in for betterpickers' DatePickerDialogFragment: a dialog fragment showing the platform
// DatePickerDialog (starting at today) that hands the picked date to its handlers.
package com.doomonafireball.betterpickers.datepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatePickerDialogFragment extends DialogFragment {
    private final List<DatePickerDialogHandler> handlers = new ArrayList<>();
    /** The reference a builder gives when none is set. */
    private static final int REFERENCE = -1;

    void setHandlers(List<DatePickerDialogHandler> handlers) {
        this.handlers.clear();
        this.handlers.addAll(handlers);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        return new DatePickerDialog(requireContext(), (view, year, monthOfYear, dayOfMonth) -> {
            for (DatePickerDialogHandler handler : handlers) {
                handler.onDialogDateSet(REFERENCE, year, monthOfYear, dayOfMonth);
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    public interface DatePickerDialogHandler {
        /** monthOfYear is zero-based. */
        void onDialogDateSet(int reference, int year, int monthOfYear, int dayOfMonth);
    }
}
