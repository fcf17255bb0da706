/*
 * Builds the app's modal dialogs from layouts: a two-button, three-button, one-button, check-in
 * text entry and edit dialog, each a static nested class that holds its listener and creates a new
 * Dialog on every showDialog call. Each removes the title bar, makes the window background
 * transparent so the layout draws its own frame, and turns off cancelling, so back presses and
 * outside touches do not close it. Button handlers call the listener first and then dismiss. The
 * two text-entry dialogs also open the soft keyboard on show and close it through hideKeyboard
 * after dismiss.
 */
package com.synemex.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synemex.R;
import com.synemex.interfaces.CheckInListener;
import com.synemex.interfaces.DialogInterfaces;
import com.synemex.interfaces.DialogThreeButtonListener;
import com.synemex.interfaces.DialogTwoButtonListener;

public class CustomDialog {
    private static final String TAG = "CustomDialog";

    public static class ViewDialogTwoButton {
        private DialogTwoButtonListener dialogInterfaces;

        /**
         * Every button handler calls this listener without a null check, so it must be set.
         */
        public ViewDialogTwoButton(DialogTwoButtonListener dialogInterfaces) {
            this.dialogInterfaces = dialogInterfaces;
        }
        public Dialog showDialog(final Activity activity, String msg, String strButton1,
                                 String strButton2, final boolean isStayOnFree, final String tag) {
            // Same dialog with no extra close callback.
            return showDialog(activity, msg, strButton1, strButton2, isStayOnFree, tag, null);
        }
         public Dialog showDialog(final Activity activity, String msg, String strButton1,
                                 String strButton2, final boolean isStayOnFree, final String tag, final OnClickListener closeListener) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_two_button);

            TextView mTxtContent = (TextView) dialog.findViewById(R.id.text_dialog_two_button_content);
            mTxtContent.setText(msg);
            ScrollView scrollContent = (ScrollView) dialog.findViewById(R.id.scroll_dialog_two_content);
            // Messages over 400 characters get their scroll view capped at 400 pixels high, so
            // long text scrolls inside the dialog instead of stretching it; shorter messages keep
            // the layout's own height.
            if (msg.length() > 400) {
                scrollContent.getLayoutParams().height = 400;
            }
            Button btnButton1 = (Button) dialog.findViewById(R.id.btn_dialog_two_button1);
            btnButton1.setText(strButton1);
            Button btnButton2 = (Button) dialog.findViewById(R.id.btn_dialog_two_button2);
            btnButton2.setText(strButton2);
            btnButton1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isStayOnFree and tag are passed back untouched, so the listener can tell
                    // which case the click came from.
                    dialogInterfaces.TwoBtn1Clicked(isStayOnFree, tag);
                    dialog.dismiss();
                }
            });
            btnButton2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogInterfaces.TwoBtn2Clicked(isStayOnFree, tag);
                    dialog.dismiss();
                    // Only the second button fires closeListener, after the listener and the
                    // dismiss, and it is handed a null view.
                    if (closeListener != null) {
                        closeListener.onClick(null);
                    }
                }
            });
            dialog.show();
            // Returned so the caller can dismiss it from outside, the only close path besides the
            // buttons since the dialog is not cancelable.
            return dialog;
        }
    }

    public static class ViewDialogThreeButton {
        private DialogThreeButtonListener dialogThreeButtonListener;

        public ViewDialogThreeButton(DialogThreeButtonListener dialogThreeButtonListener) {
            this.dialogThreeButtonListener = dialogThreeButtonListener;
        }

        /**
         * Every button passes the same endAlarm flag to its own listener method. Nothing is
         * returned, so only the three buttons can close this dialog.
         */
        public void showDialog(Activity activity, String message, String strBtn1,
                               String strBtn2, String strBtn3, final boolean endAlarm) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_three_button);

            TextView mTxtContent = (TextView) dialog.findViewById(R.id.text_dialog_three_button_content);
            mTxtContent.setText(message);
            Button btnCall = (Button) dialog.findViewById(R.id.btn_dialog_three_button_call);
            btnCall.setText(strBtn1);
            Button btnSMS = (Button) dialog.findViewById(R.id.btn_dialog_three_button_sms);
            btnSMS.setText(strBtn2);
            Button btnNothing = (Button) dialog.findViewById(R.id.btn_dialog_three_button_nothing);
            btnNothing.setText(strBtn3);

            btnCall.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogThreeButtonListener.Threebtn1Clicked(endAlarm);
                    dialog.dismiss();
                }
            });

            btnSMS.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogThreeButtonListener.Threebtn2Clicked(endAlarm);
                    dialog.dismiss();
                }
            });

            btnNothing.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogThreeButtonListener.Threebtn3Clicked(endAlarm);
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * dialog one button custom
     */
    public static class ViewDialogOneButton {

        private DialogInterfaces dialogInterfaces;

        /**
         * set listener for dialog
         *
         * @param dialogInterface interface dialog
         */
        public ViewDialogOneButton(DialogInterfaces dialogInterface) {
            this.dialogInterfaces = dialogInterface;
        }

        /**
         * show dialog one button
         *
         * @param activity       parent activity
         * @param title          title dialog, kept as is if null
         * @param text           content dialog
         * @param button         button text
         * @param isAllCap       show button text in all caps
         * @param enterNameAgain passed back to the listener
         * @param isFull10       passed back to the listener
         */
        public void showDialog(final Activity activity, String title, final String text,
                               final String button, final boolean isAllCap, final boolean enterNameAgain,
                               final boolean isFull10) {
            final Dialog mDialog = new Dialog(activity);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            mDialog.setCancelable(false);
            mDialog.setContentView(R.layout.dialog_one_button);
            //init and show content
            TextView txtContent = (TextView) mDialog.findViewById(R
                    .id.text_dialog_one_button_content);
            txtContent.setText(text);
            ScrollView scrollContent = (ScrollView) mDialog.findViewById(R.id.scroll_dialog_one_content);
            // Same 400-character scroll cap as the two-button dialog.
            if (text.length() > 400) {
                scrollContent.getLayoutParams().height = 400;
            }

            // to change title if needed
            if (title != null) {
                // With a null title the layout's own title text stays as it is.
                TextView txtTitle = (TextView) mDialog.findViewById(R
                        .id.text_dialog_one_button_title);
                txtTitle.setText(title);
            }

            //init and show button
            Button dialogButton = (Button) mDialog.findViewById(R.id
                    .btn_dialog_one_button);
            dialogButton.setText(button);
            // Caps are applied on each call, overriding whatever the layout sets.
            dialogButton.setAllCaps(isAllCap);
            dialogButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // enterNameAgain and isFull10 are not read here; they only travel back to the
                    // listener on click.
                    dialogInterfaces.btnOneButtonClicked(enterNameAgain, isFull10);
                    mDialog.dismiss();
                }

            });
            mDialog.show();
        }
    }

    public static class CheckInDialog {

        private CheckInListener dialogInterfaces;

        public CheckInDialog(CheckInListener dialogInterfaces) {
            this.dialogInterfaces = dialogInterfaces;
        }

        public void showDialog(final Activity activity) {
            final Dialog mDialog = new Dialog(activity);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            mDialog.setCancelable(false);
            mDialog.setContentView(R.layout.dialog_checkin);
            //init and show content
            final EditText editText = (EditText) mDialog.findViewById(R.id.edit);
            // toggleSoftInput flips the keyboard state, so together with the focus request it
            // brings the keyboard up when it is hidden as the dialog opens, without waiting for a
            // tap on the field.
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            // This layout reuses the two-button ids for its OK and Cancel buttons.
            Button btnOK = (Button) mDialog.findViewById(R.id.btn_dialog_two_button1);
            Button btnCancel = (Button) mDialog.findViewById(R.id.btn_dialog_two_button2);
            btnOK.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is read at click time and may be empty. Cancel below never calls
                    // the listener, so the listener hears only about sends.
                    dialogInterfaces.onSend(editText.getText().toString());
                    mDialog.dismiss();
                    // The keyboard is hidden after dismiss, using the edit field's window token.
                    CustomDialog.hideKeyboard(activity, editText);
                }
            });
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    CustomDialog.hideKeyboard(activity, editText);
                }
            });
            mDialog.show();
        }
    }

    public static class ViewDialogEdit {
        private DialogInterfaces dialogInterfaces;

        public ViewDialogEdit(DialogInterfaces dialogInterfaces) {
            this.dialogInterfaces = dialogInterfaces;
        }

        public void showDialog(final Activity activity, String msg) {
            final Dialog mDialog = new Dialog(activity);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setCancelable(false);
            mDialog.setContentView(R.layout.dialog_edit);

            final EditText editText = (EditText) mDialog.findViewById(R.id.edt_dialog_edit);
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            TextView mTextContent = (TextView) mDialog.findViewById(R.id.text_dialog_edit_content);
            mTextContent.setText(msg);
            Button btnSave = (Button) mDialog.findViewById(R.id.btn_dialog_edit_save);
            Button btnCancel = (Button) mDialog.findViewById(R.id.btn_dialog_edit_cancel);
            btnSave.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Save passes the raw text, possibly empty, while Cancel reports through
                    // btnCancelDialogEdit, so this listener hears about both outcomes.
                    dialogInterfaces.btnSaveClicked(editText.getText().toString());
                    mDialog.dismiss();
                    CustomDialog.hideKeyboard(activity, editText);
                }
            });
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogInterfaces.btnCancelDialogEdit();
                    mDialog.dismiss();
                    CustomDialog.hideKeyboard(activity, editText);
                }
            });
            mDialog.show();
        }
    }

    /**
     * Takes focus away from the field so it cannot take input again, then asks for an implicit
     * toggle and finally hides the soft input for the field's window, so the keyboard ends hidden
     * whichever state the toggle left it in.
     */
    public static void hideKeyboard(Activity activity, EditText mEditText) {
        Log.v(TAG, "hideKeyboard");
        mEditText.setFocusable(false);
        final InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        input.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        input.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }
}
