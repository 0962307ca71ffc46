// Stand-in for the MultiContactPicker library (com.wafflecopter.multicontactpicker), written for
// this app: only the members the app calls, written from its caller. Not the library's code.
package com.wafflecopter.multicontactpicker;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Opens {@link MultiContactPickerActivity} for a result and reads the picked contacts back.
 * Settings without effect in this plain stand-in (colours, scrollbar, animations, loading type,
 * column limit, choice mode: a tap always returns that one contact) are accepted and ignored.
 */
public final class MultiContactPicker {
    public static final int CHOICE_MODE_SINGLE = 1;
    public static final int LOAD_ASYNC = 1;

    static final String EXTRA_TITLE = "com.wafflecopter.multicontactpicker.TITLE";
    static final String EXTRA_RESULT = "com.wafflecopter.multicontactpicker.RESULT";

    private MultiContactPicker() {
    }

    /** The contacts picked, from the result Intent; empty when there are none. */
    @SuppressWarnings({"unchecked", "deprecation"})
    public static ArrayList<ContactResult> obtainResult(Intent data) {
        Serializable result = data == null ? null : data.getSerializableExtra(EXTRA_RESULT);
        if (result instanceof ArrayList) {
            return (ArrayList<ContactResult>) result;
        }
        return new ArrayList<>();
    }

    public static class Builder {
        private final Activity activity;
        private String titleText;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder hideScrollbar(boolean hide) {
            return this;
        }

        public Builder showTrack(boolean show) {
            return this;
        }

        public Builder searchIconColor(int color) {
            return this;
        }

        public Builder setChoiceMode(int choiceMode) {
            return this;
        }

        public Builder handleColor(int color) {
            return this;
        }

        public Builder bubbleColor(int color) {
            return this;
        }

        public Builder bubbleTextColor(int color) {
            return this;
        }

        /** The picker screen's title. */
        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setLoadingType(int loadingType) {
            return this;
        }

        public Builder limitToColumn(LimitColumn column) {
            return this;
        }

        public Builder setActivityAnimations(int openEnter, int openExit, int closeEnter, int closeExit) {
            return this;
        }

        public void showPickerForResult(int requestCode) {
            Intent intent = new Intent(activity, MultiContactPickerActivity.class);
            if (titleText != null) {
                intent.putExtra(EXTRA_TITLE, titleText);
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
