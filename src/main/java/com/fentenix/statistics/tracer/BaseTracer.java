/*
 * Picks where statistics logs are stored and holds the FileTracer that writes them. The
 * constructor compares the free space on mounted external storage and on the data partition with
 * minFreeBytes and records the choice in the static useExternal. It then builds the static
 * tracerConfig, which StatisticsTracer passes to its FileTracer. FileTracer later reads
 * useExternal and calls resetUseExternal when it falls back to internal storage. track forwards an
 * event only once a subclass has set tracer.
 */
package com.fentenix.statistics.tracer;

import android.content.SharedPreferences;
import android.os.Environment;

import com.fentenix.common.AppEnv;
import com.fentenix.common.PreferenceObserver;
import com.fentenix.common.config.PreferenceRegistry;

import java.io.File;
import java.util.Map;

public class BaseTracer implements SharedPreferences.OnSharedPreferenceChangeListener,PreferenceObserver {
	private static BaseTracer instance;//BaseTracer的单例
	public static String DIR_NAME = "fentenix" + File.separator + "statistics";//日志目录
	public static int maxFileSize = 8 * 1024 * 1024;//日志文件最大限制
	public static long minFreeBytes = 16 * 1024 * 1024;//可用空间阀值
	public static boolean useExternal = false;//是否使用外部空间
	protected FileTracer tracer;
	protected static TracerConfig tracerConfig;//FileTracer的配置信息
	
	//日志记录级别
	public int logLevel;
	//日志文件生命周期
	public long maxAge;
	//日志文件最大事件个数
	public int maxRecords;
	//标志位
	private volatile boolean enabled;
	private volatile boolean tracking;
	private volatile boolean uploading;
	
	public BaseTracer() {
		logLevel = 1;
		maxAge = 604800;
		maxRecords = 200;
		enabled = true;
		tracking = true;
		uploading = true;
		File dirFile = null;
		boolean onSdCard = true;
		boolean hasSpace = true;
		String dir = BaseTracer.DIR_NAME + File.separator+AppEnv.getLogDirName();
		StorageInfo info = getExternalStatFs();
		StorageInfo data = StorageInfo.fromPath(Environment.getDataDirectory());
		if (null != info) {//如果SD卡存在
			// The comparisons are strict, so a partition with exactly 16777216 bytes (16 MiB) free
			// counts as too full. With 10 MiB free on external storage and 100 MiB on the data
			// partition, the internal directory is chosen.
			if (info.getAvailableBytes() > minFreeBytes) {//而且可用空间比阀值大
				// useExternal is static, so each construction overwrites the value that other code
				// reads through isUseExternal.
				useExternal = true;//优先使用SD卡路径
			} else if ((null != data) && (data.getAvailableBytes() > minFreeBytes)) {
				useExternal = false;
				onSdCard = false;//SD空间不足使用本地路径
			} else {
				// With hasSpace false, dirFile stays null and that null goes into tracerConfig.
				hasSpace = false;//空间都不足则不设置日志目录
			}
		} else if (null != data) {//如果SD卡不存在
			if (data.getAvailableBytes() > minFreeBytes) {//而且默认空间足够
				useExternal = false;
				onSdCard = false;
			} else {
				hasSpace = false;
			}
		} else {
			// With neither partition readable, onSdCard is false but hasSpace stays true, so the
			// internal directory is still used.
			onSdCard = false;
		}
		if (hasSpace) {
			if (onSdCard) {//使用SD卡
				dirFile = new File(Environment.getExternalStorageDirectory(), dir);
			} else {//使用本地路径
				dirFile = new File(AppEnv.getInternalDir(), dir);
			}
		}
		PreferenceRegistry.register(this);
		//初始化FileTracer的配置
		tracerConfig = new TracerConfig(dirFile, logLevel, maxFileSize, maxRecords, "fentenix.statistcs.Tracer", ".log", maxAge);
	}
	/**
	 * StatisticsTracer's constructor passes itself here.
	 */
	public static void setInstance(BaseTracer baseTracer) {
		instance = baseTracer;
	}
	/**
	 * @return SD卡的存储信息, SD卡未装载时为null<br>
	 */
	public static StorageInfo getExternalStatFs() {
		String state = Environment.getExternalStorageState();
		boolean result = false;
		// Read-only media counts as absent, since logs cannot be written there.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			result = true;
		}
		if (!result) {
			return null;
		}
		return StorageInfo.fromPath(Environment.getExternalStorageDirectory());
	}

	/**
	 * @return 数据分区的存储信息<br>
	 */
	public static StorageInfo getDataStatFs() {
		return StorageInfo.fromPath(Environment.getDataDirectory());
	}

	public static boolean isUseExternal() {
		return useExternal;
	}

	public static void resetUseExternal() {
		BaseTracer.useExternal = false;
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
	/**
	 * 添加记录<br>
	 * 
	 * @param eid         事件ID
	 * @param label       标签
	 * @param p           事件发生时所携带参数的Map type 参数列表
	 */
	public final void track(String eid, String label, Map p) {
		// The constructor leaves tracer null, so nothing is recorded until a subclass assigns one.
		if (this.enabled && this.tracking && tracer != null) {
			tracer.trace(eid, label, p);
		}
	}
}
