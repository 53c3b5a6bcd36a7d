/*
 * Static helpers for the app's dialogs: a single loading spinner and update notices. The two
 * theme-wrapper methods pick a Holo theme from Honeycomb onward and an older no-title theme before
 * it, falling back to the older theme if building the wrapper throws. The spinner lives in one
 * static field, so showProgressDialog replaces any earlier one and dismissProgressDialog closes
 * whichever is current. Both update notices are built by the String createDialog, where a null
 * message or button text leaves that part out, and neither can be closed with the back key.
 */
package com.cydara.tvbweekly.zone.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;
import android.view.ContextThemeWrapper;

import com.cydara.tvbweekly.zone.R;

public class TvbZoneDialog {
    /**
     * Sentinel for the int overload of createDialog, meaning that part is left out.
     */
    public final static int DONOT_SHOW = -100;
    /**
     * Shared by every caller and context; holds the last spinner made, or null after a successful
     * dismiss.
     */
    private static ProgressDialog progressDialog = null; 
    
    public static ContextThemeWrapper getProgressDialogContextThemeWrapper(Context context) {
        ContextThemeWrapper contextThemeWrapper;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                contextThemeWrapper = new ContextThemeWrapper(context,
                        android.R.style.Theme_Holo_Light);
            } else {
                contextThemeWrapper = new ContextThemeWrapper(context,
                        android.R.style.Theme_NoTitleBar);
            }
        } catch (Exception e) {
            contextThemeWrapper = new ContextThemeWrapper(context,
                    android.R.style.Theme_NoTitleBar);
        }
        return contextThemeWrapper;
    }

    public static ContextThemeWrapper getDialogContextThemeWrapper(Context context) {
        ContextThemeWrapper contextThemeWrapper;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                contextThemeWrapper = new ContextThemeWrapper(context,
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            } else {
                contextThemeWrapper = new ContextThemeWrapper(context,
                        android.R.style.Theme_Light_NoTitleBar);
            }
        } catch (Exception e) {
            contextThemeWrapper = new ContextThemeWrapper(context,
                    android.R.style.Theme_Light_NoTitleBar);
        }
        return contextThemeWrapper;
    }

    public static void showProgressDialog(Context context, boolean cancelable) {
        try {
            // Closing the earlier spinner first means repeat calls replace it rather than stack
            // windows.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            
            progressDialog = new ProgressDialog(getProgressDialogContextThemeWrapper(context));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.loading));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(cancelable);
            
            progressDialog.show();
        } catch (Exception e) {
            // Any failure while building or showing is printed and swallowed, so callers carry on
            // without a spinner.
            e.printStackTrace();
        }
    }
    
    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            // The reference is cleared only when the spinner was showing. A spinner closed some
            // other way, for example cancelled by the user when cancelable, stays in the field
            // until the next showProgressDialog dismisses and replaces it.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    public static void showDEVNeedUpdateDialog(
            Context context, OnClickListener updateListener, OnClickListener cancelReportBugListener,
            String notifyMsg) {
        
        // The cancel listener goes in createDialog's first listener slot. The negative button
        // therefore shows the cancel text and calls cancelReportBugListener, while the positive
        // button shows the update text and calls updateListener.
        AlertDialog updateNotifyDialog = createDialog(context, cancelReportBugListener,
                updateListener, notifyMsg,
                context.getString(R.string.exit_dialog_cancel),
                context.getString(R.string.update), false);
        updateNotifyDialog.show();
    }

    public static void showPRODNeedUpdateDialog(Context context, OnClickListener updateListener,
            String notifyMsg) {
        // With null negative text the dialog gets only the update button, and with cancelable
        // false the back key does not close it.
        AlertDialog updateNotifyDialog = createDialog(context, null,
            updateListener, notifyMsg,
            null,
            context.getString(R.string.update), false);
        updateNotifyDialog.show();
    }
    
    /**
     * Works like the String overload but takes string resource ids, where DONOT_SHOW marks a
     * left-out part instead of null.
     */
    private static AlertDialog createDialog(Context context,
            OnClickListener cancelReportBugListener, OnClickListener updateListener, int notifyMsg,
            int negativeButtonText, int positiveButtonText, boolean cancelable){
        AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContextThemeWrapper(getDialogContextThemeWrapper(context)));
        if(notifyMsg != DONOT_SHOW){
            builder.setMessage(notifyMsg);
        }
        if(negativeButtonText != DONOT_SHOW){
            // Callers pass the cancel text first and the update text second.
            builder.setNegativeButton(negativeButtonText, cancelReportBugListener);
        }
        if(positiveButtonText != DONOT_SHOW){
            builder.setPositiveButton(positiveButtonText, updateListener);
        } 
        builder.setCancelable(cancelable);
        
        return builder.create();
    }
    
    private static AlertDialog createDialog(Context context,
            OnClickListener cancelReportBugListener, OnClickListener updateListener, String notifyMsg,
            String negativeButtonText, String positiveButtonText, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getDialogContextThemeWrapper(getDialogContextThemeWrapper(context)));

        // Null means leave out; for example, showPRODNeedUpdateDialog passes null negative text,
        // so no negative button is added and its null listener is never attached.
        if (notifyMsg != null) {
            builder.setMessage(notifyMsg);
        }

        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, cancelReportBugListener);
        }

        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText, updateListener);
        }

        builder.setCancelable(cancelable);

        return builder.create();
    }
}
