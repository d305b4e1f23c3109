/*
 * Static entry point for recording statistics events through one lazily created StatisticsTracer.
 * init must run first: it sets up AppEnv, whose log directory name and internal dir the BaseTracer
 * constructor reads. It also starts the exception tracer, stores the callbacks and registers a
 * screen on/off receiver. trackEvent, requestUpload and getLogFile act only while AppEnv reports
 * statistics enabled. Events go through BaseTracer.track into FileTracer's buffer, and uploads are
 * posted to FileTracer's handler thread.
 */
package com.fentenix.statistics.tracer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.fentenix.common.AppEnv;
import com.fentenix.statistics.event.TrackCallback;
import com.fentenix.statistics.event.TrackListener;
import com.fentenix.statistics.event.TrackManager;
import com.fentenix.statistics.event.TrackProcessor;
import com.fentenix.statistics.exception.ExceptionTracer;

import java.io.File;
import java.util.Map;

public final class StatisticsTracer extends BaseTracer {
	public static TrackListener trackListener = null;
	public static TrackProcessor trackProcessor = null;
	public static TrackCallback trackCallback = null;
	//BaseTracer的子对象，单例模式
	private static volatile StatisticsTracer instance = null;
	//广播接收器
	private static final BroadcastReceiver receiver = new StatisticsReceiver();
	
	protected StatisticsTracer() {
		// Runs after BaseTracer's constructor has built tracerConfig; creating the FileTracer
		// starts its handler thread and schedules the first flush and upload.
		tracer = new FileTracer(tracerConfig);
		setInstance(this);
	}

	/**
	 * 立即上传已有日志<br/>
	 */
	public static void requestUpload() {
		//统计未开启时不进行下面的处理
		if (AppEnv.isEnabled() && getInstance().tracer != null) {
			getInstance().tracer.requestUpload();
		}
	}
	/**
	 * 初始化统计模块<br/>
	 * @param context       上下文环境
	 * @param listener      统计事件监听器
	 * @param processor     统计事件处理器
	 * @param callback      统计事件回调
	 */
	public static void init(Activity context, TrackListener listener, TrackProcessor processor, TrackCallback callback) {
		AppEnv.init(context);
		// 开启异常日志打印
		ExceptionTracer exceptionTracer = ExceptionTracer.getInstance();
		exceptionTracer.init(context);
		exceptionTracer.start();
		trackListener = listener;
		trackProcessor = processor;
		trackCallback = callback;
		TrackManager.init();
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		// The receiver is registered on the application context, so it is not tied to this
		// Activity's lifetime.
		context.getApplicationContext().registerReceiver(receiver, screenFilter);
		//统计开启时立即上传已有日志
		if (AppEnv.isEnabled() && getInstance().tracer != null) {
			// When statistics are enabled, this getInstance call builds the tracer if none exists
			// yet, after the AppEnv.init above.
			getInstance().tracer.requestUpload();
		}
	}
	/**
	 * 记录统计事件<br>
	 * @param eid         事件ID
	 * @param label       标签
	 * @param p           事件发生时所携带参数的Map type 参数列表
	 * @see BaseTracer#track(String, String, Map)
	 */
	public static void trackEvent(String eid, String label, Map p) {
		//统计开启时才记录
		if (AppEnv.isEnabled()) {
			getInstance().track(eid, label, p);
		}
	}
	/**
	 * 获取FileTracer对应的log文件
	 * @return File
	 */
	public static File getLogFile() {
		//统计开启时才返回日志文件
		if (AppEnv.isEnabled() && getInstance().tracer != null) {
			return getInstance().tracer.getConfig().getCurrentFile();
		}
		return null;
	}
	/**
	 * 记录暂停时间
	 */
	static void savePauseTime() {
		Context context = AppEnv.getContext();
		// Before AppEnv has a context, nothing is stored.
		if (context != null) {
			// Pause and resume times share one preferences file under separate keys.
			SharedPreferences.Editor editor = context.getSharedPreferences("statistics_run_time", Context.MODE_PRIVATE).edit();
			editor.putLong("pause_time", System.currentTimeMillis());
			// commit writes to disk synchronously on the calling thread; its result is ignored.
			editor.commit();
		}
	}
	/**
	 * 记录恢复时间
	 */
	static void saveResumeTime() {
		Context context = AppEnv.getContext();
		if (context != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences("statistics_run_time", Context.MODE_PRIVATE).edit();
			editor.putLong("resume_time", System.currentTimeMillis());
			editor.commit();
		}
	}
	/**
	 * 获取当前的StatisticsTracer对象
	 * @return StatisticsTracer
	 */
	private static StatisticsTracer getInstance() {
		// Double-checked locking: the volatile instance makes the constructed object visible to
		// other threads, and the second check under the class lock keeps two threads from each
		// building a tracer with its own FileTracer thread.
		if (instance == null) {
			synchronized(StatisticsTracer.class) {
				if (instance == null) {
					instance = new StatisticsTracer();
				}
			}
		}
		return instance;
	}
}
