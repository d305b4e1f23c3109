package com.fentenix.statistics.tracer;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.fentenix.common.AppEnv;
import com.fentenix.statistics.event.TrackEvent;
import com.fentenix.statistics.exception.ExceptionTracer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileLock;
import java.util.Map;

/** 统计数据的文件logger */
public final class FileTracer extends AbstractTracer implements Handler.Callback {
	private static final int MSG_FLUSH = 1024;//定时保存buffer到磁盘
	private static final int MSG_UPLOAD = 1025;//上传日志
	static final int MSG_UPLOAD_SUCCESS = 1026;//上传成功
	static final int MSG_UPLOAD_FAIL = 1027;//上传失败
	
	private volatile LogBuffer bufferA,bufferB;//两个缓存区域<br/>
	private volatile LogBuffer activeBuffer,inactiveBuffer;//当前活动的buffer 其中一个为当前活动的buffer，另一个为备用，当前活动的buffer记录日志，备用的buffer定时保存到磁盘<br/>
	private char[] chars;//存放日志字符序列<br/>
	private volatile boolean flushing = false;//标志是否正在定时保存buffer到磁盘<br/>
	boolean uploading = false;//是否正在上传日志<br/>
	private TracerConfig config;//文件logger配置接口<br/>
	private File file;//当前日志文件<br/>
	private FileOutputStream stream;//日志文件的输出流<br/>
	private HandlerThread thread;//消息循环线程
	private Handler handler;//在handler中触发保存缓存buffer到磁盘和上传日志<br/>
	
	public FileTracer(TracerConfig logConfig) {
		this(LogTarget.DEFAULT, logConfig);
	}
	
	private FileTracer(LogTarget target,TracerConfig logConfig) {
		super(target);
		this.config = logConfig;
		this.bufferA = new LogBuffer();
		this.bufferB = new LogBuffer();
		this.activeBuffer = this.bufferA;
		this.inactiveBuffer = this.bufferB;
		this.chars = new char[logConfig.getBufferSize()];
		openLogStream();
		thread = new HandlerThread(logConfig.getThreadName(), logConfig.getThreadPriority());
		if (thread != null) {
			thread.start();
		}
		if (thread.isAlive()) {
			handler = new Handler(thread.getLooper(), this);
		}
		scheduleFlush();
		scheduleUpload();
	}
	private void scheduleFlush() {
		// Queues the next periodic flush; the handler re-arms it after each run, so this sets only
		// the first delay.
		handler.sendEmptyMessageDelayed(MSG_FLUSH, config.getFlushInterval());
	}
	private void scheduleUpload() {
		handler.sendEmptyMessageDelayed(MSG_UPLOAD, config.getUploadInterval());
	}
	/**
	 * 在消息循环线程中调用<br/>
	 * 定时把buffer日志保存到本地<br/>
	 * @see #handleMessage(Message)
	 */
	private void flush() {
		//在当前消息循环中处理,并在当前flushing为false也就是上次定时已经执行完得情况下执行
		if ((Thread.currentThread() == thread) && !flushing) {
			// Set before the swap so a flush message arriving while this one is still writing is
			// ignored rather than writing the same buffer twice.
			flushing = true;
			FileLock fileLock = null;
			try {
				// The swap runs under the object lock so callers of track either append to the old
				// buffer before the switch or to the new one after it.
				synchronized (this) {
					//切换缓存区域
					if (activeBuffer == bufferA) {
						activeBuffer = bufferB;
						inactiveBuffer = bufferA;
					} else {
						activeBuffer = bufferA;
						inactiveBuffer = bufferB;
					}
				}
				// Reopening here picks up a moved or deleted log file; a null result means the
				// file is over its size limit or free space is below the threshold, and the
				// swapped-out events are then dropped.
				FileOutputStream fos = openLogStream();
				if (fos != null) {
					// Holds an exclusive lock on the whole file while writing so another process
					// appending to the same log does not interleave with this write.
					fileLock = fos.getChannel().lock();//获取日志文件的文件锁
					OutputStreamWriter writer = new OutputStreamWriter(fos);
					inactiveBuffer.writeTo(writer, chars);// 保存日志到文件
				}
			} catch (Exception e) {
				Log.e("FileTracer", "flushBuffer fail!", e);
			} finally {
				if (fileLock != null) {
					try {
						fileLock.release();
					} catch (Exception e) {
					}
				}
				// Runs even when writing failed, so a failed flush discards those events instead
				// of retrying them.
				inactiveBuffer.clear();
			}
			flushing = false;
		}
	}
	/**
	 * 打开用于写日志的文件流<br/>
	 * @return FileOutputStream, 文件超过限定大小或空间不足时为null
	 */
	private FileOutputStream openLogStream() {
		File tempFile = null;
		boolean reopen = false;
		//获取当前文件路径，如果当前SD卡的状态发生变化那么会导致当前日志的路径变化
		tempFile = config.getCurrentFile();
		if (file != null) {
			//看当前保存的文件是否已经出现问题或者已经删除,则需要重新写日志文件
			if (!file.exists() || !file.canWrite()) {
				// Below API 23 the permission is granted at install time, and internal storage
				// needs none, so only external storage on API 23 and up is checked.
				int permissionCheck = PackageManager.PERMISSION_GRANTED;
				//判断是否有SD卡写权限
				if (BaseTracer.isUseExternal() && Build.VERSION.SDK_INT >= 23) {
					permissionCheck = AppEnv.getContext().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
				if ((BaseTracer.isUseExternal() && (null == BaseTracer.getExternalStatFs())) || permissionCheck != PackageManager.PERMISSION_GRANTED) {
					//SD没装载或者没有SD卡的权限就把日志路径指向本地路径
					config.setRootFolder(AppEnv.getInternalDir());
					tempFile = config.getCurrentFile();
					// 重新判断磁盘容量
					BaseTracer.resetUseExternal();
				}
				// Forces the stream to reopen even if the path is unchanged, because the old file
				// is gone or unwritable.
				reopen = true;
			}
		}
		// 判断文件大小是否已经超越限定值
		if (file == null || file.length() <= config.getMaxFileSize()) {
			// 判断可用空间是否低于阀值
			if (BaseTracer.isUseExternal()) {
				StorageInfo info = BaseTracer.getExternalStatFs();
				if (null != info && info.getAvailableBytes() < BaseTracer.minFreeBytes){
					return null;
				}	
			} else {
				StorageInfo info = BaseTracer.getDataStatFs();
				if (null != info && info.getAvailableBytes() < BaseTracer.minFreeBytes){
					return null;
				}	
			}
			if (reopen || (tempFile != null && !tempFile.equals(file))) {
				// 文件指向改变之后，重新初始化stream
				file = tempFile;
				try {
					if (stream != null) {
						stream.flush();
						stream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Opens in append mode so records already on disk are kept when the stream is
					// reopened.
					stream = new FileOutputStream(file, true);
				} catch (IOException e) {
					return null;
				}
			}
			return stream;
		}
		return null;
	}
	/**
	 * 获取当前的日志配置<br/>
	 */
	public final TracerConfig getConfig() {
		return config;
	}
	/**
	 * 记录日志事件并转换成对应的字符序列
	 * @param eid         事件ID
	 * @param label       标签
	 * @param p           事件发生时所携带参数的Map type 参数列表
	 * @see Handler
	 */
	@Override
	protected final void track(String eid, String label, Map p) {
		//获取事件对应的日志字符
		String str = new TrackEvent(eid, label, p).format();
		// Runs on the caller's thread, under the lock that guards the buffer swap in flush, so the
		// event never lands in the buffer that flush is writing and clearing.
		synchronized (this) {
			activeBuffer.append(str);
		}
		if (activeBuffer.size() >= config.getBufferSize()) {
			// Drops any pending delayed flush so a full buffer is written at once instead of
			// waiting for the timer.
			if (handler.hasMessages(MSG_FLUSH)) {
				handler.removeMessages(MSG_FLUSH);
			}
			handler.sendEmptyMessage(MSG_FLUSH);//在handler中触发保存操作
		}
	}
	/**
	 * 立即触发上传日志<br/>
	 * @see Handler
	 */
	public final void requestUpload() {
		//如果handler中有MSG_UPLOAD消息,那么移除掉
		if (handler.hasMessages(MSG_UPLOAD)) {
			handler.removeMessages(MSG_UPLOAD);
		}
		//向handler中发送MSG_UPLOAD消息
		handler.sendEmptyMessage(MSG_UPLOAD);
	}
	/**
	 * 此方法执行在handler所在的looper中<br/>
	 * 定时保存文件或者上传统计日志, 始终返回true
	 */
	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_FLUSH:
			// While an upload is running, nothing is flushed, since the upload handler calls flush
			// itself and deletes the uploaded file; the flush timer is still re-armed.
			if (!uploading) {//正在上传的话不触发保存的定时任务
				flush();
			}
			scheduleFlush();
			break;
		case MSG_UPLOAD:
			if(uploading)  {//如果正在上传则不上传
				Log.i("FileTracer", "uploading the statistics log");
				scheduleUpload();//定时日志上传
				break;
			}
			uploading = true;//表明状态为正在上传
			// Flushes first so events still in memory are included in the file about to be
			// uploaded.
			flush();//立即保存当前缓存日志
			File lf = ExceptionTracer.getInstance().getLogFile();
			//如果从FileTracer和从ExceptionTracer的log文件的长度>0则上传这些文件
			if ((file != null && file.length() > 0) || (lf != null && lf.length() > 0)) {
				// Passes this handler so the upload result comes back as MSG_UPLOAD_SUCCESS or
				// MSG_UPLOAD_FAIL on the same thread.
				UploadManager.startUpload(UploadManager.STATISTICS_LOG,handler);
			} else {//如果log文件的长度=0则清除uploading标志位
				uploading = false;
			}
			scheduleUpload();//定时日志上传
			break;
		case MSG_UPLOAD_SUCCESS:
			Log.i("FileTracer", "upload the statistics log success!!!");
			uploading = false;
			if (file != null) {
				// Clearing file makes the next openLogStream treat the path as new and open a
				// fresh stream.
				file.delete();
				file = null;
			}
			//删除上传成功的ExceptionLog
			lf = ExceptionTracer.getInstance().getLogFile();
			if (lf != null) {
				lf.delete();
			}
			break;
		case MSG_UPLOAD_FAIL:
			Log.e("FileTracer", "upload the statistics fail!!!");
			// Files are kept on failure so the next scheduled upload sends them again.
			uploading = false;
			break;
		default:
			break;
		}
		return true;
	}
}
