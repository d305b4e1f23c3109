package com.fentenix.statistics.tracer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Notes when the screen goes off (the app pauses) and on again (it resumes).
 */
final class StatisticsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored. Android delivers screen on and off only to receivers
		// registered at run time.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			StatisticsTracer.savePauseTime();
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			StatisticsTracer.saveResumeTime();
		}
	}
}
