// Stand-in for the Getui increment module's progress dialog: no dialog is shown here, so a progress update is
// only logged.
package com.igexin.increment.view;

import android.util.Log;

public class IncrementDialogView {

    private static final String TAG = "IncrementDialogView";

    public static void updateProcessBarStatus(int downloadId, int progress, String filePath) {
        Log.d(TAG, "download " + downloadId + ": " + progress + "% " + filePath);
    }
}
