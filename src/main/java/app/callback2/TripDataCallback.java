/*
 * Callback that passes one trip summary: count, distance, times, speed, start and end.
 */
package app.callback2;

/**
 * 多参数回调，传递多个值
 */
public interface TripDataCallback {
    void onTripData(String tripCount, int distance, int driveTime, int idleTime, int maxSpeed, String startTime, String endTime);
}
