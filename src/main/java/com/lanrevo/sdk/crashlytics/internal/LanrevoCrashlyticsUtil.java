/*
 * Builds diagnostic text and helper values for crash reporting: it turns a throwable into its
 * printed stack trace and appends device, heap and per-process memory lines to a caller's
 * StringBuilder. It also reports the primary ABI, a hex digest of the signing certificate, Google
 * Play services status and the Application class name, and it saves and reads text files in a
 * cache subfolder. Most methods catch Throwable and fall back to an empty string, -1 or the
 * unchanged builder, and they log only when LanrevoCrashlytics.isDebug() is true. Shared static
 * state is one MemoryInfo reused by GetMemoryInfo and a lazily created main-thread Handler for
 * debug toasts. Neither is synchronized. saveToCacheFile and readFromCacheFile both resolve their
 * folder through GetCacheDir.
 */
package com.lanrevo.sdk.crashlytics.internal;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lanrevo.sdk.tools.ContextUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.List;

public class LanrevoCrashlyticsUtil
{
	/**
	 * Tag used by the one-argument log overloads and by this class's own messages.
	 */
	private static final String TAG = "Util";
	/**
	 * Name of the subfolder under the cache directory that holds the files written and read by
	 * saveToCacheFile and readFromCacheFile.
	 */
	private static final String CACHE_FOLDER = "Lanrevo-Logcats";
	
	/**
	 * These are multipliers, not divisors: a byte count times MB gives megabytes, e.g. 1073741824
	 * * MB = 1024. KB scales by 1/1024, so applied to kilobyte counts it yields megabytes.
	 */
	public static final float KB = 1F / 1024F;
	public static final float MB = 1F / (1024F * 1024F);
	public static final float GB = 1F / (1024F * 1024F * 1024F);
	
	/**
	 * Created on the first debug toast, bound to the main looper, and reused afterwards.
	 */
	private static Handler mDebugHandler = null;
	/**
	 * One instance is shared by all GetMemoryInfo calls and refilled each time, so an object
	 * returned earlier changes when GetMemoryInfo runs again.
	 */
	private static ActivityManager.MemoryInfo mMemoryInfo = null;
	
	/**
	 * Prints the trace, including its cause chain, through printStackTrace into a string. If
	 * printing throws, for example for a null t, the method returns "".
	 */
	public static String getStackTrace(Throwable t)
	{
		String stackTrace = "";
		
		Writer writer = null;
		PrintWriter printWriter = null;
		try
		{
			writer = new StringWriter();
			printWriter = new PrintWriter(writer);
			t.printStackTrace(printWriter);
			
			stackTrace = writer.toString();
		}
		catch (Throwable t1)
		{
			if(LanrevoCrashlytics.isDebug())
			{
				LogError("getStackTrace, Throwable: " + t1.toString());
			}
		}
		
		// The closes run outside the try so they also happen after a failure. stackTrace was
		// captured before either close, so a failed close cannot change the result.
		if (printWriter != null)
		{
			try
			{
				printWriter.close();
			}
			catch (Throwable t1)
			{
				if(LanrevoCrashlytics.isDebug())
				{
					LogError("getStackTrace, close PrintWriter Throwable: " + t1.toString());
				}
			}
		}
		
		if (writer != null)
		{
			try
			{
				writer.close();
			}
			catch (Throwable t1)
			{
				if(LanrevoCrashlytics.isDebug())
				{
					LogError("getStackTrace, close Writer Throwable: " + t1.toString());
				}
			}
		}
		
		return stackTrace;
	}
	
	@SuppressLint("NewApi")
	public static StringBuilder DumpDeviceMemoryInfo(ActivityManager manager, StringBuilder builder)
	{
		// A null builder is returned as is and nothing is appended.
		if(builder == null)
		{
			return builder;
		}
		
		try
		{
			long startTime = System.currentTimeMillis();
			
			// With a null manager, getMemoryInfo throws inside GetMemoryInfo and its fallback
			// values are used, so a line is still produced.
			ActivityManager.MemoryInfo info = GetMemoryInfo(manager);
			float available = info.availMem * MB;
			// totalMem exists only from Jelly Bean on. Below that, total equals available, so the
			// line reads 100% free and 0 MB used. Example: availMem 2147483648 and totalMem
			// 4294967296 give 2048 MB available of 4096 MB, 50% free and 2048 MB used.
			float total = available;
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				total = info.totalMem * MB;
			}
			
			float percent = available * 100 / total;
			float used = total - available;

			builder.append("\n");
			builder.append("device, ");
			builder.append("usedMemory: ");
			builder.append(Math.round(used));
			builder.append(" MB");
			builder.append(", ");
			builder.append("free: ");
			builder.append(Math.round(percent));
			builder.append("%");
			builder.append(" (");
			builder.append(Math.round(available));
			builder.append(" MB");
			builder.append(" / ");
			builder.append(Math.round(total));
			builder.append(" MB");
			builder.append(")");
			builder.append(", ");
			builder.append("threshold: ");
			// threshold is the available-memory level at which the system treats memory as low,
			// and lowMemory is the matching flag.
			builder.append(Math.round(info.threshold * MB));
			builder.append(" MB");
			builder.append(", ");
			builder.append("lowMemory: ");
			builder.append(info.lowMemory);
			
			// The elapsed time covers both the memory query and the formatting.
			long elapsedTime = System.currentTimeMillis() - startTime;
			builder.append("\n");
			builder.append("device memory info elapsedTime: ");
			builder.append(elapsedTime);
			builder.append(" ms");
		}
		catch(Throwable t)
		{
		}
		
		return builder;
	}

	public static StringBuilder DumpRuntimeMemoryInfo(ActivityManager manager, StringBuilder builder)
	{
		if(builder == null)
		{
			return builder;
		}
		
		try
		{
			long startTime = System.currentTimeMillis();
			
			Runtime runtime = Runtime.getRuntime();
			if(runtime == null)
			{
				return builder;
			}
			
			// maxMemory is the heap limit, totalMemory is the heap currently reserved, and
			// freeMemory is the unused part of that reserve. So percent is relative to the
			// reserved heap, not the limit. Example: total 64 MB and free 16 MB give 25% free and
			// 48 MB used.
			long max = runtime.maxMemory();
			long total = runtime.totalMemory();
			long free = runtime.freeMemory();
			
			float max_mb = max * MB;
			float total_mb = total * MB;
			float free_mb = free * MB;
			float percent = free_mb * 100 / total_mb;
			float used = (total - free) * MB;

			builder.append("\n");
			builder.append("runtime, ");
			builder.append("usedMemory: ");
			builder.append(Math.round(used));
			builder.append(" MB");
			builder.append(", ");
			builder.append("free: ");
			builder.append(Math.round(percent));
			builder.append("%");
			builder.append(" (");
			builder.append(Math.round(free_mb));
			builder.append(" MB");
			builder.append(" / ");
			builder.append(Math.round(total_mb));
			builder.append(" MB");
			builder.append(")");
			builder.append(", ");
			builder.append("maxMemory: ");
			builder.append(Math.round(max_mb));
			builder.append(" MB");
			
			// This separate try keeps a failing memory-class lookup, such as one on a null
			// manager, from dropping the elapsed-time line. Text appended before the failure
			// stays.
			try
			{
				builder.append(", ");
				builder.append("memoyClass: ");
				builder.append(manager.getMemoryClass());
				builder.append(" MB");
				
				builder.append(", ");
				builder.append("largeMemoryClass: ");
				builder.append(manager.getLargeMemoryClass());
				builder.append(" MB");
			}
			catch(Throwable t)
			{
			}
			
			long elapsedTime = System.currentTimeMillis() - startTime;
			builder.append("\n");
			builder.append("runtime memory info elapsedTime: ");
			builder.append(elapsedTime);
			builder.append(" ms");
		}
		catch(Throwable t)
		{
		}
		
		return builder;
	}
	
	public static StringBuilder DumpProcessMemoryInfo(Context context, ActivityManager manager, StringBuilder builder)
	{
		if(builder == null)
		{
			return builder;
		}
		
		try
		{
			// A null process list returns the builder untouched.
			List<RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
			if(processInfos == null)
			{
				return builder;
			}
			
			// The loop walks the list backwards, so process lines appear in reverse list order.
			for(int i = processInfos.size() - 1; i >= 0; i--)
			{
				long startTime = System.currentTimeMillis();
				
				// contains() also accepts names with a suffix, such as the package name followed
				// by ":remote", so every process whose name includes the package name is listed.
				RunningAppProcessInfo process = processInfos.get(i);

				//only include self process
				if(!process.processName.contains(context.getPackageName()))
				{
					continue;
				}

				builder.append("\n");
				builder.append("process: ");
				builder.append(process.processName);
				builder.append(", ");
				builder.append("pid: ");
				builder.append(process.pid);
				builder.append(", ");
				builder.append("uid: ");
				builder.append(process.uid);
				
				try
				{
					long startTime_process = System.currentTimeMillis();
					// Only one pid is passed, so index 0 holds its entry. A null result skips the
					// memory fields, but the process header has already been appended.
					Debug.MemoryInfo[] memInfos = manager.getProcessMemoryInfo(new int[]{process.pid});
					if(memInfos == null)
					{
						continue;
					}
					long endTime_process = System.currentTimeMillis();
					
					builder.append(", ");
					builder.append("totalPss: ");
					// PSS and dirty totals are in kilobytes, so multiplying by KB gives megabytes,
					// e.g. 51200 kB becomes 50 MB.
					builder.append(Math.round(memInfos[0].getTotalPss() * KB));
					builder.append(" MB");
					
					builder.append(", ");
					builder.append("totalPrivateDirty: ");
					builder.append(Math.round(memInfos[0].getTotalPrivateDirty() * KB));
					builder.append(" MB");
					
					builder.append(", ");
					builder.append("totalSharedDirty: ");
					builder.append(Math.round(memInfos[0].getTotalSharedDirty() * KB));
					builder.append(" MB");
					
					// The first printed time covers only getProcessMemoryInfo. The second runs
					// from the start of this loop iteration.
					long elapsedTime = System.currentTimeMillis() - startTime;
					builder.append("\n");
					builder.append("process memory info elapsedTime: ");
					builder.append((endTime_process - startTime_process));
					builder.append(" ms");
					
					builder.append(" / ");
					builder.append(elapsedTime);
					builder.append(" ms");
				}
				catch(Throwable t)
				{
				}
			}
		}
		catch(Throwable t)
		{
		}
		
		return builder;
	}
	
	public static ActivityManager.MemoryInfo GetMemoryInfo(Context context)
	{
		// A null context falls back to the application context from ContextUtil.
		if(context == null)
		{
			if (LanrevoCrashlytics.isDebug())
			{
				LogWarn(TAG, "GetMemoryInfo, context is null");
			}
			
			context = ContextUtil.getApplicationContext();
		}
		
		ActivityManager activityManager = null;
		
		try
		{
			activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		}
		catch (Throwable t)
		{
			if (LanrevoCrashlytics.isDebug())
			{
				LogError(TAG, "GetMemoryInfo(Context), Throwable: " + t.toString());
			}
		}
		
		// activityManager stays null if the lookup throws. The overload then fails inside its own
		// try and returns the fallback values.
		return GetMemoryInfo(activityManager);
	}
	
	@SuppressLint("NewApi")
	public static ActivityManager.MemoryInfo GetMemoryInfo(ActivityManager manager)
	{
		// The shared instance is reused without synchronization, so concurrent callers write into
		// the same object.
		if(mMemoryInfo == null)
		{
			mMemoryInfo = new ActivityManager.MemoryInfo();
		}
		
		try
		{
			manager.getMemoryInfo(mMemoryInfo);
		}
		catch(Throwable t)
		{
			if (LanrevoCrashlytics.isDebug())
			{
				LogError(TAG, "GetMemoryInfo(ActivityManager), Throwable: " + t.toString());
			}
			
			// The fallback reports 1073741824 bytes (1 GiB) available, uses the same value for
			// threshold and, from Jelly Bean on, for totalMem, and sets lowMemory to false.
			// DumpDeviceMemoryInfo then shows 1024 MB and 100% free.
			mMemoryInfo.availMem = 1024 * 1024 * 1024;
			mMemoryInfo.threshold = mMemoryInfo.availMem;
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				mMemoryInfo.totalMem = mMemoryInfo.availMem;
			}
			mMemoryInfo.lowMemory = false;
		}
		
		return mMemoryInfo;
	}

	public static String getABI()
	{
		String ABI = "";
		
		try
		{
			// On Lollipop and later, the first entry of the supported list is the primary ABI.
			// Earlier, getSupportedABIs returns null and the legacy single-ABI field is read
			// instead. The result is never null.
			String[] abis = getSupportedABIs();
			if(abis != null && abis.length > 0)
			{
				ABI = abis[0];
			}
			else
			{
				ABI = getCPUABI();
			}
		}
		catch(Throwable t)
		{
			if (LanrevoCrashlytics.isDebug())
			{
				LogError(TAG, "getABI, Throwable: " + t.toString());
			}
		}
		
		return ABI == null ? "" : ABI;
	}
	
	@SuppressLint("NewApi")
	public static String[] getSupportedABIs()
	{
		// Returns null before Lollipop, which getABI takes as the cue to call getCPUABI.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			return Build.SUPPORTED_ABIS;
		}
		else
		{
			return null;
		}
	}
	
	@SuppressWarnings("deprecation")
	public static String getCPUABI()
	{
		// Answers only before Lollipop and returns null otherwise, mirroring getSupportedABIs.
		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			return Build.CPU_ABI;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * These tagged overloads do nothing unless debug mode is on. LogDebug writes at verbose level.
	 */
	public static void LogDebug(String TAG, String MSG)
	{
		if (!LanrevoCrashlytics.isDebug())
		{
			return;
		}

		Log.v(TAG, MSG);
	}

	public static void LogWarn(String TAG, String MSG)
	{
		if (!LanrevoCrashlytics.isDebug())
		{
			return;
		}

		Log.w(TAG, MSG);
	}

	public static void LogError(String TAG, String MSG)
	{
		if (!LanrevoCrashlytics.isDebug())
		{
			return;
		}

		Log.e(TAG, MSG);
	}
	
	/**
	 * These overloads behave like the tagged ones but always use this class's TAG.
	 */
	public static void LogDebug(String MSG)
	{
		if (!LanrevoCrashlytics.isDebug())
		{
			return;
		}

		Log.v(TAG, MSG);
	}

	public static void LogWarn(String MSG)
	{
		if (!LanrevoCrashlytics.isDebug())
		{
			return;
		}

		Log.w(TAG, MSG);
	}

	public static void LogError(String MSG)
	{
		if (!LanrevoCrashlytics.isDebug())
		{
			return;
		}

		Log.e(TAG, MSG);
	}
	
	/**
	 * Needs an exact process-name match plus IMPORTANCE_FOREGROUND, so a name with an extra
	 * ":suffix" does not match. Null lookups and any Throwable return false.
	 */
	public static boolean isAppInForeground(Context ctx, String processName)
	{
		try
		{
			final ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
			if(manager == null)
			{
				if (LanrevoCrashlytics.isDebug())
				{
					LogError(TAG, "isAppInForeground, getSystemService is null");
				}
				
				return false;
			}
			
			final List<RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
			if(processes == null)
			{
				if (LanrevoCrashlytics.isDebug())
				{
					LogError(TAG, "isAppInForeground, getRunningAppProcesses is null");
				}
				
				return false;
			}

			for (final RunningAppProcessInfo process : processes)
			{
				if(process.processName.equals(processName) && process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				{
					return true;
				}
			}
		}
		catch(Throwable t)
		{
			if (LanrevoCrashlytics.isDebug())
			{
				LogError(TAG, "isAppInForeground, Throwable: " + t.toString());
			}
		}
		
		return false;
	}
	
	/**
	 * FileOutputStream is opened without append, so an existing file with the same name is
	 * replaced. getBytes uses the default charset, which is the same one readFromCacheFile decodes
	 * with.
	 */
	public static void saveToCacheFile(Context context, String content, String cacheName)
	{
		FileOutputStream fos = null;
		
		try
		{
			File cacheFile = new File(GetCacheDir(context, LanrevoCrashlyticsUtil.CACHE_FOLDER));
			try
			{
				// mkdir creates only the last level. GetCacheDir has normally created this folder
				// already.
				if(!cacheFile.exists())
				{
					cacheFile.mkdir();
				}
			}
			catch(Throwable t)
			{
				if (LanrevoCrashlytics.isDebug())
				{
					LogWarn(LanrevoCrashlyticsUtil.TAG, "saveToCacheFile, mkdir Throwable: " + t.toString());
				}
			}
			
			File exceptionFile = new File(cacheFile, cacheName);
			// The file is created or truncated before writing, so a null content throws after
			// truncation and leaves an empty file.
			fos = new FileOutputStream(exceptionFile);
			fos.write(content.getBytes());
			fos.flush();
		}
		catch(Throwable t)
		{
			if (LanrevoCrashlytics.isDebug())
			{
				LogWarn(LanrevoCrashlyticsUtil.TAG, "saveToCacheFile, write Throwable: " + t.toString());
			}
		}
		
		// The close sits outside the try so the stream is released even when writing fails.
		if(fos != null)
		{
			try
			{
				fos.close();
			}
			catch(Throwable t)
			{
				if (LanrevoCrashlytics.isDebug())
				{
					LogWarn(LanrevoCrashlyticsUtil.TAG, "saveToCacheFile, close Throwable: " + t.toString());
				}
			}
		}
	}
	
	/**
	 * Returns "" when the file is missing or reading throws.
	 */
	public static String readFromCacheFile(Context context, String cacheName, boolean isDeleteCache)
	{
		FileInputStream fis = null;
		String content = "";
		
		try
		{
			File exceptionFile = new File(GetCacheDir(context, LanrevoCrashlyticsUtil.CACHE_FOLDER), cacheName);
			if(!exceptionFile.exists())
			{
				if (LanrevoCrashlytics.isDebug())
				{
					LogDebug(LanrevoCrashlyticsUtil.TAG, "readFromCacheFile, no exception file at path: " + exceptionFile.getAbsolutePath());
				}
				
				return content;
			}
			
			StringBuilder builder = new StringBuilder();

			fis = new FileInputStream(exceptionFile);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			
			String line;
            while((line = reader.readLine()) != null)
            {
                // readLine strips line terminators and each line gets "\n" back. For example,
                // "a\r\nb" is returned as "a\nb\n".
                builder.append(line).append("\n");
            }
            
            content = builder.toString();
            
            try
            {
            	reader.close();
            }
            catch(Throwable t)
			{
            	if (LanrevoCrashlytics.isDebug())
				{
					LogWarn(LanrevoCrashlyticsUtil.TAG, "readFromCacheFile, close BufferedReader Throwable: " + t.toString());
				}
			}

            try
            {
            	// Deletion happens only after the whole file was read. A read failure jumps past
            	// it and keeps the file.
            	if(isDeleteCache)
            	{
            		if(!exceptionFile.delete())
            		{
            			if (LanrevoCrashlytics.isDebug())
        				{
        					LogWarn(LanrevoCrashlyticsUtil.TAG, "readFromCacheFile, can't delete");
        				}
            		}
            	}
            }
            catch(Throwable t)
			{
            	if (LanrevoCrashlytics.isDebug())
				{
					LogWarn(LanrevoCrashlyticsUtil.TAG, "readFromCacheFile, delete Throwable: " + t.toString());
				}
			}
		}
		catch(Throwable t)
		{
			if (LanrevoCrashlytics.isDebug())
			{
				LogWarn(LanrevoCrashlyticsUtil.TAG, "readFromCacheFile, read Throwable: " + t.toString());
			}
		}
		
		// This close also covers the case where reading threw. After reader.close() it repeats a
		// close, and closing an already closed FileInputStream has no effect.
		if(fis != null)
		{
			try
			{
				fis.close();
			}
			catch(Throwable t)
			{
				if (LanrevoCrashlytics.isDebug())
				{
					LogWarn(LanrevoCrashlyticsUtil.TAG, "readFromCacheFile, close FileInputStream Throwable: " + t.toString());
				}
			}
		}
		
		return content;
	}
	
	/**
	 * Returns the absolute path of the cacheName subfolder and creates the folder if it is absent.
	 */
	public static String GetCacheDir(Context context, String cacheName)
	{
		if(context == null)
		{
			if (LanrevoCrashlytics.isDebug())
			{
				Log.e(TAG, "GetCacheDir, context is null");
			}
			
			context = ContextUtil.getApplicationContext();
		}
		
		String cache_dir = "";
		
		try
		{
			// Uses the external cache when media is mounted or external storage is not removable,
			// and the internal cache otherwise. If getExternalCacheDir returns null, the
			// NullPointerException is caught and "" is returned.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())
			{
				cache_dir = context.getApplicationContext().getExternalCacheDir().getPath();
			}
			else
			{
				cache_dir = context.getApplicationContext().getCacheDir().getPath();
			}

			File cacheFile = new File(cache_dir, cacheName);
			
			try
			{
				if(!cacheFile.exists())
				{
					cacheFile.mkdir();
				}
			}
			catch (Throwable t)
			{
				if (LanrevoCrashlytics.isDebug())
				{
					Log.e(TAG, "GetCacheDir, mkdir Throwable: " + t.toString());
				}
			}
			
			// The path is returned even if mkdir failed.
			cache_dir = cacheFile.getAbsolutePath();
		}
		catch (Throwable t)
		{
			if (LanrevoCrashlytics.isDebug())
			{
				Log.e(TAG, "GetCacheDir, Throwable: " + t.toString());
			}
		}
		
		return cache_dir;
	}
	
	/**
	 * Uses reflection so Play services is not needed at compile time. Returns -1 when the class is
	 * absent or any step throws, and otherwise the returned status code, e.g. 0 for success.
	 */
	public static int isGooglePlayServicesAvailable(Context context)
	{
		int result = -1;
		
		try
		{
			Class<?> clazz = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
			if(clazz != null)
			{
				Method method = clazz.getMethod("getInstance");
				if(method != null)
				{
					Object instance = method.invoke(null);
					if(instance != null)
					{
						Method getGooglePlayServicesAvailability = clazz.getMethod("isGooglePlayServicesAvailable", Context.class);
						if(getGooglePlayServicesAvailability != null)
						{
							Object status = getGooglePlayServicesAvailability.invoke(instance, context);
							// The invoked method returns a boxed int, which is parsed through its
							// string form.
							result = Integer.valueOf(status.toString());
						}
					}
				}
			}
		}
		catch(Throwable t)
		{
			if (LanrevoCrashlytics.isDebug())
			{
				LogError(TAG, "getGoogleApiAvailability, Throwable: " + t.toString());
			}
		}
		
		return result;
	}
	
	// codes follow Google Play services' ConnectionResult values
	public static String getGoogleApiAvailability(int code)
	{
		String result;
		
		// Codes without a case, such as 12 or the -1 from isGooglePlayServicesAvailable, fall to
		// default and come back as "12" or "-1".
		switch (code)
		{
		case 0:
			result = "SUCCESS";
			break;
		case 1:
			result = "SERVICE_MISSING";
			break;
		case 2:
			result = "SERVICE_VERSION_UPDATE_REQUIRED";
			break;
		case 3:
			result = "SERVICE_DISABLED";
			break;
		case 4:
			result = "SIGN_IN_REQUIRED";
			break;
		case 5:
			result = "INVALID_ACCOUNT";
			break;
		case 6:
			result = "RESOLUTION_REQUIRED";
			break;
		case 7:
			result = "NETWORK_ERROR";
			break;
		case 8:
			result = "INTERNAL_ERROR";
			break;
		case 9:
			result = "SERVICE_INVALID"; 
			break;
		case 10:
			result = "DEVELOPER_ERROR";
			break;
		case 11:
			result = "LICENSE_CHECK_FAILED";
			break;
		case 13:
			result = "CANCELED";
			break;
		case 14:
			result = "TIMEOUT";
			break;
		case 15:
			result = "INTERRUPTED";
			break;
		case 16:
			result = "API_UNAVAILABLE";
			break;
		case 17:
			result = "SIGN_IN_FAILED";
			break;
		case 18:
			result = "SERVICE_UPDATING";
			break;
		case 19:
			result = "SERVICE_MISSING_PERMISSION";
			break;
		default:
			result = String.valueOf(code);
			break;
		}
		
		return result;
	}
	
	/**
	 * Runs only in debug mode. Posting to a main-looper handler lets callers on background threads
	 * show a toast.
	 */
	public static void toastMakeText(final Context context, final String msg)
	{
		if (!LanrevoCrashlytics.isDebug())
		{
			return;
		}

		if (context == null)
		{
			return;
		}

		if (msg == null || msg.isEmpty())
		{
			return;
		}

		try
		{
			// The lazy creation is not synchronized.
			if(mDebugHandler == null)
			{
				mDebugHandler = new Handler(Looper.getMainLooper());
			}
			
			mDebugHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
			});
		}
		catch (Throwable t)
		{
			if (LanrevoCrashlytics.isDebug())
			{
				LogError("toastMakeText, Throwable: " + t.toString());
			}
		}
	}
	
	/**
	 * type is a MessageDigest algorithm name such as "SHA-256". An unknown name throws and the
	 * result is "". Only the first signature is digested.
	 */
	public static String getSignature(Context context, String type)
	{
		String sign = "";
		
		try
		{
		    String packagename = context.getPackageName();
		    PackageInfo info = context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_SIGNATURES);
		    Signature[] signatures = info.signatures;

		    if(signatures != null && signatures.length > 0)
		    {
		    	Signature signature = signatures[0];
		    	if(signature != null)
		    	{
		    		StringBuilder signature_strings = new StringBuilder();
		    		
		    	    MessageDigest mesDigest = MessageDigest.getInstance(type);
		    	    if(mesDigest != null)
		    	    {
		    	    	mesDigest.update(signature.toByteArray());
		    	    	byte[] digestBytes = mesDigest.digest();
		    	    	for (byte digestByte : digestBytes) 
		    	    	{
		    	    		// & binds before |, so byte 0x0A becomes 0x0A | 0x100 = 0x10A, whose
		    	    		// hex "10a" is cut to "0a". Each byte yields exactly two lowercase hex
		    	    		// digits, keeping the leading zero.
		    	    		signature_strings.append(Integer.toHexString(digestByte & 0xFF | 0x100).substring(1, 3));
		    	    	}
		    	    	
		    	    	sign = signature_strings.toString();
		    	    }
		    	}
		    }
		}
		catch (Throwable t)
		{
			if (LanrevoCrashlytics.isDebug())
			{
				LogError(TAG, "getSignature, Throwable: " + t.toString());
			}
		}	
		
		return sign;
	}
	
	/**
	 * Returns the fully qualified class name of the Application object, not its visible label, or
	 * "" if the lookup throws.
	 */
	public static String getApplicationName()
	{
		String name = "";
		
		try
		{
			name = ContextUtil.getApplication().getClass().getName();
		}
		catch (Throwable t)
		{
			if (LanrevoCrashlytics.isDebug())
			{
				LogError(TAG, "getApplicationName, Throwable: " + t.toString());
			}
		}
		
		return name;
	}
}
