/*
 * Classifies each accelerometer reading by the axis that carries most of gravity and passes the
 * resulting code to the listener given at construction. That listener is called without a null
 * check, so it must be non-null, and readings from any other sensor type are ignored.
 */
package com.pritarel.alphaeggprinter.widget.cameranew;

import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Accelerometer listener that reports how the phone is held, as an ActivityInfo screen-orientation
 * code: 1 portrait, 9 reverse portrait, 0 landscape, 8 reverse landscape, or -1 when it lies flat
 * (as when photographing a page on a desk). Only changes are reported.
 */
public class OrientationListener implements SensorEventListener {

    public interface OnOrientationChangedListener {
        void onOrientationChanged(int orientation);
    }

    private final OnOrientationChangedListener listener;
    /**
     * Starts at a value no code uses, so the first reading is always reported; after that,
     * repeated readings with the same code are dropped.
     */
    private int lastOrientation = Integer.MIN_VALUE;

    public OrientationListener(OnOrientationChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        int orientation;
        // Gravity mostly along z means the screen faces up or down; ties go to z, then to y.
        if (Math.abs(z) >= Math.abs(x) && Math.abs(z) >= Math.abs(y)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } else if (Math.abs(y) >= Math.abs(x)) {
            // Example: an upright phone reads about x 0, y 9.8, z 0, so y dominates and is
            // positive: portrait. Held upside down, y is negative: reverse portrait.
            orientation = y > 0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else {
            orientation = x > 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        if (orientation != lastOrientation) {
            lastOrientation = orientation;
            listener.onOrientationChanged(orientation);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
