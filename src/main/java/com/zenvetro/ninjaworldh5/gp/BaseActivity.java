package com.zenvetro.ninjaworldh5.gp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

/**
 * Common base of the app's screens: logging, alerts and the exit path that Back takes.
 */
public class BaseActivity extends Activity {

    protected void debugLog(String msg) {
        Log.d("TheGameLog", msg);
    }

    protected void errorLog(String msg) {
        Log.e("TheGameLog", msg);
    }

    /**
     * A blocking alert: it can't be cancelled, and OK exits the screen.
     */
    protected void showAlert(Context context, String title, String msg) {
        showAlert(context, title, msg, false);
    }

    /**
     * With justShow true, OK only dismisses the alert.
     */
    protected void showAlert(Context context, String title, String msg, final boolean justShow) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!justShow) {
                            doExit();
                        }
                    }
                })
                .create();
        dialog.setCancelable(justShow);
        dialog.show();
    }

    protected void doExit() {
        finish();
    }

    @Override
    public void onBackPressed() {
        doExit();
    }
}
