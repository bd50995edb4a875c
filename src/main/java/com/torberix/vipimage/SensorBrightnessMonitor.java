/*
 * Process-wide light sensor listener: getInstance returns one shared object, init must run first
 * to get the SensorManager and note whether a light sensor exists, and register then subscribes it
 * with the given ScreenControl and Activity. Each light reading sets darkMode, and
 * OwnerCancelClickListener reads screenControl from it.
 */
package com.torberix.vipimage;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.torberix.util.Logger;
import com.torberix.widget.ScreenControl;

import java.util.List;

public class SensorBrightnessMonitor implements SensorEventListener {

	private static final Object lock = new Object();
	private static SensorBrightnessMonitor instance;
	private static Context appContext;

	private SensorManager sensorManager;
	private List sensors;// 获取传感器列表
	private boolean hasLightSensor = false;

	private Boolean darkMode;
	private final Float threshold = 8.0f;

	private SensorBrightnessMonitor() {
	}

	public static SensorBrightnessMonitor getInstance() {

		if (instance == null)
			synchronized (lock) {

				// Checked again under the lock so a caller that waited does not create another
				// instance.
				if (instance == null)
					instance = new SensorBrightnessMonitor();
			}
		return instance;
	}

	private void notifyChanged() {
		
	}

	public void init(Context context) {

		appContext = context;
		sensorManager = (SensorManager) appContext
				.getSystemService(Context.SENSOR_SERVICE);

		// hasLightSensor comes from a scan of every sensor; register also needs getDefaultSensor
		// to return one.
		sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);

		for (Sensor sensor : (List<Sensor>) sensors) {
			if (Sensor.TYPE_LIGHT == sensor.getType()) {

				hasLightSensor = true;
				Logger.debug("mSensorManager  is mIsContains");
				break;
			}

		}
	}

	ScreenControl screenControl;
	Activity activity;

	public void register(ScreenControl screenControl, Activity activity) {
		// Without init this does nothing; screenControl and activity are stored only when a light
		// sensor gets subscribed.
		if (sensorManager == null)
			return;

		Sensor mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

		if (mSensor != null && hasLightSensor) {
			Logger.debug("mSensorManager.registerListener");

			this.screenControl = screenControl;
			this.activity = activity;

			sensorManager
					.registerListener(this, mSensor,
							SensorManager.SENSOR_DELAY_FASTEST);
		}
	}

	public void unregister() {
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_LIGHT) {

			Logger.debug("LightProbe is " + event.values[0]);
			// Readings above 8.0 give true: 12.5 gives true, 8.0 gives false.
			darkMode = (event.values[0] > threshold);

			notifyChanged();
		}

	}

	/**
	 * Null until the first light reading arrives.
	 */
	public Boolean isDarkMode() {
		return darkMode;
	}

}
