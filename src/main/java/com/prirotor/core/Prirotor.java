package com.prirotor.core;

import android.content.Context;
import android.media.AudioManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * SDK接口
 */
public class Prirotor extends PrirotorCallback {
	public static int HEADPHONE = 1;
	public static int SPEAKER = 2;
	public static int BLUETOOTH = 3;
	private static volatile Prirotor mInstance;
	private AudioManager mAudioManager;
	/**
	 * -100 means the verification result has not arrived yet; any other value is the last code
	 * delivered by the native side.
	 */
	private int mCode = -100;
	/**
	 * Holds callbacks registered before verification finishes; they are notified once
	 * verifiedCallback arrives, and access is guarded by synchronizing on this list.
	 */
	private ArrayList<PrirotorCallback> mCallbackList;

	static {
		// The native methods below resolve against this library, so it must load before any Prirotor
		// method runs.
		System.loadLibrary("prirotor-core");
	}

	private Prirotor() {
		mCallbackList = new ArrayList<PrirotorCallback>();
	}

	/**
	 * Double-checked lazy singleton; mInstance is volatile, so a thread passing the first check
	 * sees the instance whole, and the second null check inside the lock prevents two instances.
	 */
	public static Prirotor getInstance() {
		if (mInstance == null) {
			synchronized (Prirotor.class) {
				if (mInstance == null) {
					mInstance = new Prirotor();
				}
			}
		}
		return mInstance;
	}

	/**
	 * A callback added after verification is answered at once with the stored code instead of
	 * being queued, so late callers still get exactly one result.
	 */
	public void init(Context c, String appKey, PrirotorCallback callback) {
		synchronized (mCallbackList) {
			if (mCode == -100) {
				mCallbackList.add(callback);
			} else {
				callback.verifiedCallback(mCode);
			}
			mAudioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
		}
		// The native address returned here is written by reflection into the handle field of each
		// optional engine singleton; a module missing from the build throws and is skipped
		// silently.
		long engineAddress = initVenago(appKey, c, new PrirotorNet(), this);
		try {
			Class<?> s = Class.forName("com.prirotor.music.VeanAudioEngine");
			Method m = s.getDeclaredMethod("getInstance");
			m.setAccessible(true);
			Object ins = m.invoke(null);
			Field fd = s.getDeclaredField("nativeHandle");
			fd.setAccessible(true);
			fd.set(ins, engineAddress);
		} catch (Exception e) {
		}
		try {
			Class<?> s = Class.forName("com.prirotor.score.VeanScoreEngine");
			Method m = s.getDeclaredMethod("getInstance");
			m.setAccessible(true);
			Object ins = m.invoke(null);
			Field fd = s.getDeclaredField("nativeHandle");
			fd.setAccessible(true);
			fd.set(ins, engineAddress);
		} catch (Exception e) {
		}
		try {
			Class<?> s = Class.forName("com.prirotor.talk.VeanTalkEngine");
			Method m = s.getDeclaredMethod("getInstance");
			m.setAccessible(true);
			Object ins = m.invoke(null);
			Field fd = s.getDeclaredField("a");
			fd.setAccessible(true);
			fd.set(ins, engineAddress);
		} catch (Exception e) {
		}
	}

	public void removeObserver(PrirotorCallback callback) {
		synchronized (mCallbackList) {
			mCallbackList.remove(callback);
		}
	}

	/**
	 * Stores the code before notifying, under the same lock as init, so a concurrent init either
	 * gets queued and notified here or reads the new code directly.
	 */
	@Override
	protected void verifiedCallback(int code) {
		synchronized (mCallbackList) {
			mCode = code;
			for (PrirotorCallback callback : mCallbackList) {
				callback.verifiedCallback(mCode);
			}
		}
	}

	/**
	 * Requires init to have run first, because mAudioManager is null until then. A route matching
	 * none of the three constants changes nothing.
	 */
	public void routeAudioTo(int route, boolean shift) {
		if (HEADPHONE == route) {
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
			mAudioManager.stopBluetoothSco();
			mAudioManager.setBluetoothScoOn(false);
			mAudioManager.setSpeakerphoneOn(false);
		} else if (SPEAKER == route) {
			// With shift false, speaker routing leaves the current audio mode as it is.
			if (shift) {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
			mAudioManager.stopBluetoothSco();
			mAudioManager.setBluetoothScoOn(false);
			mAudioManager.setSpeakerphoneOn(true);
		} else if (BLUETOOTH == route) {
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
			mAudioManager.startBluetoothSco();
			mAudioManager.setBluetoothScoOn(true);
			mAudioManager.setSpeakerphoneOn(false);
		}
	}

	private static native long initVenago(String appkey, Context context, PrirotorNet prirotorNet, PrirotorCallback callback);

	public static native int setNetContent(int rc, String content);
}
