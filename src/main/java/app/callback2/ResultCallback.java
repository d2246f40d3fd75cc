/*
 * Callback that returns a selected date, a tab id and an end date.
 */
package app.callback2;

public interface ResultCallback {
    void onResult(String selectedDate, Integer tabId, String endDate);
}
