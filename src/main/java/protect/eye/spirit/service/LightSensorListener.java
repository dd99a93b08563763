/*
 * Maps ambient light readings to filter levels for automatic mode, with a stronger filter in
 * darker surroundings. Each band applies its level through applyFilterLevel only when the level
 * differs from the last one applied and the state preference is on, so unchanged readings don't
 * re-save.
 */
package protect.eye.spirit.service;

import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

class LightSensorListener implements SensorEventListener {

    final FloatWindowService service;
    int lastFilterCount;
    SharedPreferences prefs;

    LightSensorListener(FloatWindowService service) {
        this.service = service;
        // Starts from the saved level, so a first reading in the same band doesn't save it again.
        lastFilterCount = service.getFilterCount();
        prefs = service.getSharedPreferences("user_info", 0);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent e) {
        Log.d("MySensorListener", "onSensorChanged");
        // values[0] is illuminance in lux. Below 100 gives 70, 100–200 gives 65, 200–400 gives 55,
        // 400–1000 gives 40, 1000–3000 gives 36, and above 3000 gives 15. A reading exactly on a
        // boundary, such as 100 or 3000, matches no band and leaves the level unchanged. Example:
        // 250 lux applies 55.
        float x = e.values[0];
        if (x < 100 && lastFilterCount != 70 && prefs.getBoolean("state", true)) {
            service.applyFilterLevel(70);
            lastFilterCount = 70;
        }
        if (100 < x && x < 200 && lastFilterCount != 65 && prefs.getBoolean("state", true)) {
            service.applyFilterLevel(65);
            lastFilterCount = 65;
        }
        if (200 < x && x < 400 && lastFilterCount != 55 && prefs.getBoolean("state", true)) {
            service.applyFilterLevel(55);
            lastFilterCount = 55;
        }
        if (400 < x && x < 1000 && lastFilterCount != 40 && prefs.getBoolean("state", true)) {
            service.applyFilterLevel(40);
            lastFilterCount = 40;
        }
        if (1000 < x && x < 3000 && lastFilterCount != 36 && prefs.getBoolean("state", true)) {
            service.applyFilterLevel(36);
            lastFilterCount = 36;
        }
        if (3000 < x && lastFilterCount != 15 && prefs.getBoolean("state", true)) {
            service.applyFilterLevel(15);
            lastFilterCount = 15;
        }
    }

}
