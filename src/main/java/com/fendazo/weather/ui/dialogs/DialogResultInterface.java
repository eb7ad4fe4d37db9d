/*
 * Callback a host activity implements to receive a dialog's outcome, tag and list position.
 */
package com.fendazo.weather.ui.dialogs;

public interface DialogResultInterface {

    public static final int RESULT_DELETE = 1;

    void onFinishDialog(String tag, int result, int position);
}
