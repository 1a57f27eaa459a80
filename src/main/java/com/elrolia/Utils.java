/*
 * Static helpers for alarm scheduling, dialog and toast building, package and task checks, file
 * copying, bitmap sample sizing and posting signed device fields to the server. Storage detection
 * is lazy and stateful: getStoragePath, getExtStoragePath and hasExternalStorage call getPaths
 * while their field is null. getPaths runs the mount scan once, with reloadMountFiles and then
 * addFatMounts filling mountFiles and isFat, and from that result sets storagePath,
 * myExtStoragePath, hasExternal and hasInternal. Server posts go through GetFromServer, an
 * AsyncTask that form-posts the fields and hands the response text to a MyRunnable on the UI
 * thread.
 */
package com.elrolia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Utils {

	/**
	 * 1000 * 60 * 60 * 2 = 7,200,000 ms, which is two hours; setAlarm uses it as the repeat
	 * period.
	 */
	public static final int ALARM_INTERVAL = 1000 * 60 * 60 * 2;
	public static final String PACKAGE = "com.elrolia";
	public static final String AD_CODE = "YOUR_AD_CODE";
	public static final String APP_FOLDER = "fb";
	public static final String FB_FOLDER = "Facebook photos";
	public static final String APP_CODE = "FB";
	public static final String AD_URL = "http://www.appmaker.example/newad.php";
	public static final String ACTION_URL = "http://www.appmaker.example/action.php";
	public static final String ERROR_URL = "http://www.appmaker.example/error.php";
	public static final String DEFAULT_AD_PACKAGE = "com.ghostfilesplus";
	/**
	 * Set while a custom toast is on screen so that overlapping calls are dropped; a background
	 * thread clears it.
	 */
	private static boolean currentToast = false;
	/**
	 * These codes are sent as the "act" field; only ACTION_ADS also adds a "pkg" field.
	 */
	public static final int ACTION_INSTALL = 1;
	public static final int ACTION_ADS = 2;
	public static final int ACTION_NOTIF = 3;
	/**
	 * Both stay null until getPaths fills them, and the getters use that null to trigger it.
	 */
	private static String storagePath = null;
	private static String myExtStoragePath = null;
	public static boolean hasExternal = false;
	public static boolean hasInternal = true;

	/**
	 * A listener that does nothing; passing it still gives a dialog its No button, and an
	 * AlertDialog button click dismisses the dialog anyway.
	 */
	public static DialogInterface.OnClickListener getCancelBtn(){
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		};
	}
 

	public static void setAlarm(Context context)
	{
		Intent intent = new Intent(context, TimeAlarm.class);
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so a non-null result
		// means the alarm is already scheduled and the call does nothing.
		boolean alarmUp = (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null);

		if (!alarmUp)
		{
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// The first broadcast fires now and then every ALARM_INTERVAL, waking the device if
			// needed.
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), Utils.ALARM_INTERVAL, pendingIntent);
		}
	}
	
	public static boolean IsMediaWritable()
	{
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED yields true; read-only and every other state yield false.
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			mExternalStorageWriteable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			mExternalStorageWriteable = false;
		}
		return mExternalStorageWriteable;
	}
	
	public static HashSet<String> getExternalMounts()
	{
	    final HashSet<String> out = new HashSet<String>();
	    // Case-insensitive: a line must contain vold, then one of the listed file systems, then
	    // rw.
	    String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
	    String s = "";
	    try 
	    {
	        final Process process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
	        process.waitFor();
	        final InputStream is = process.getInputStream();
	        final byte[] buffer = new byte[1024];
	        int read;
	        while ((read = is.read(buffer)) != -1) {
	            s = s + new String(buffer, 0, read);
	        }
	        is.close();
	    } 
	    catch (final Exception e) 
	    {
	    	ErrorReporter.getInstance().sendToServer(e, "FB.getExternalMounts");  
	        e.printStackTrace();
	    }

	    // parse output
	    final String[] lines = s.split("\n");
	    if (lines != null && lines.length > 0)
	    {
	    	for (String line : lines) 
	    	{
	    		// Lines mentioning asec are skipped before the pattern is tried.
	    		if (!line.toLowerCase(Locale.US).contains("asec"))
	    		{
	    			if (line.matches(reg)) 
	    			{
	    				// Every space-separated token that starts with "/" and lacks vold is kept,
	    				// so a device path containing vold is dropped and the mount point after it
	    				// is kept.
	    				String[] parts = line.split(" ");
	    				for (String part : parts) 
	    				{
	    					if (part.startsWith("/"))
	    					{
	    						if (!part.toLowerCase(Locale.US).contains("vold"))
	    						{
	    							out.add(part);
	    						}
	    					}
	    				}
	    			}
	    		}
	    	}
	    }
	    return out;
	}
	
	/**
	 * Set by addFatMounts when the primary external directory shows up as a fat mount; getPaths
	 * reads it on older SDKs.
	 */
	private static boolean isFat = false;
	/**
	 * Null until the first scan; getPaths runs its scan only while this is null.
	 */
	private static HashSet<File> mountFiles = null;
	
	public static void reloadMountFiles()
	{
		HashSet<String> pathSet = Utils.getExternalMounts();
		// The primary external directory is always a candidate, even if the mount output listed
		// nothing.
		pathSet.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		HashSet<File> newMountFiles = new HashSet<File>();
		Iterator<String> pathIterator = pathSet.iterator();
		while (pathIterator.hasNext()) 
		{
			File pathFile = new File(pathIterator.next());
			// Only paths this process can write to are kept.
			if (pathFile.canWrite()) 
			{
				newMountFiles.add(pathFile);
			}
		}
		// mountFiles must be assigned before addFatMounts runs, since that call adds into
		// the same set and sets isFat, which getPaths reads next.
		mountFiles = newMountFiles;
		Utils.addFatMounts();
	}
	
	public static void showCustomToast(Activity context, String message, int resid, int length)
	{
		// While a toast is pending, further calls are ignored, not queued.
		if(!currentToast )
		{
			currentToast = true;
			LayoutInflater inflater = context.getLayoutInflater();
			View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) context.findViewById(R.id.toast_layout_root));

			TextView text = (TextView) layout.findViewById(R.id.toastText);
			// A non-empty message wins; otherwise the string resource resid is shown.
			if (message != null && !message.equals(""))
			{
				text.setText(message);
			}
			else {
				text.setText(resid);
			}

			Toast t = new Toast(context);
			t.setDuration(Toast.LENGTH_SHORT);
			t.setView(layout);
			t.show();

			// After sleeping 2000 ms the thread clears the flag, so the next toast is accepted
			// about two seconds later.
			Thread background = new Thread(new Runnable()
			{

				public void run() {
					try
					{
						Thread.sleep(2000);
						currentToast = false;
					}
					catch (Exception e)
					{
						ErrorReporter.getInstance().sendToServer(e, "FB.showCustomToast");
					}
				}
			});
			background.start();
		}
	}
	
	public static boolean isRunning(Context ctx) 
	{
	    ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
	    // True when any task's base activity belongs to this app's package.
	    List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

	    for (ActivityManager.RunningTaskInfo task : tasks) 
	    {
	        if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName()))
	            return true;
	    }

	    return false;
	}
	
	public static boolean doesPackageExist(Context ctx, String targetPackage){
	    PackageManager pm = ctx.getPackageManager();
	    try {
	        // NameNotFoundException means the package is not installed.
	        pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	    return true;
	}
	
	/**
	 * Yes and No buttons are added only for listeners that are given, and the image is loaded
	 * through ImageLoader into imgPro.
	 */
	public static Dialog getAdDialog(Activity context, ImageLoader loader, String title, String des, String imgurl, DialogInterface.OnClickListener okBtn, DialogInterface.OnClickListener cancelBtn)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.fbprodialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setCancelable(true);
		if(okBtn != null)
		{
			builder.setPositiveButton(R.string.yes, okBtn);
		}

		if(cancelBtn != null)
		{
			builder.setNegativeButton(R.string.no, cancelBtn);
		}
		
		TextView txtTitle = (TextView) view.findViewById(R.id.txtProTitle);
		TextView txtDes = (TextView) view.findViewById(R.id.txtProDes);
		ImageView img = (ImageView) view.findViewById(R.id.imgPro);
		
		txtTitle.setText(title);
		txtDes.setText(des);
		
		loader.DisplayImage(imgurl, img, true);
		builder.setView(view);

		return builder.create();
	}
	
	/**
	 * The Yes button is always added, a neutral button labelled nRes only with nButton, and No
	 * only with cancelBtn. The text is smsg when it is non-null, otherwise the resource msg.
	 */
	public static Dialog getGhostDialog(Activity context, int title, String smsg, int msg, int draw, DialogInterface.OnClickListener okBtn, DialogInterface.OnClickListener cancelBtn, DialogInterface.OnClickListener nButton, int nRes){
		View view = LayoutInflater.from(context).inflate(R.layout.customdialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);
		builder.setIcon(draw);
		builder.setPositiveButton(R.string.yes, okBtn);

		if(nButton != null)
		{
			builder.setNeutralButton(nRes, nButton);
		}

		if(cancelBtn != null)
		{
			builder.setNegativeButton(R.string.no, cancelBtn);
		}
		TextView text = (TextView) view.findViewById(R.id.textDialog);
		if(smsg == null){
			text.setText(context.getString(msg));
		}else{
			text.setText(smsg);
		}
		builder.setView(view);

		return builder.create();
	}

	/**
	 * keepscreen sets the keep-screen-on flag on the activity's window, not on the dialog. The
	 * message is msg when it is non-null, otherwise the resource resmsg.
	 */
	public static ProgressDialog getProgressDialog(Activity context, String msg, int resmsg, boolean cancelable, boolean keepscreen, int max){
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setCancelable(cancelable);
		if(keepscreen){
			context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if(msg != null){
			dialog.setMessage(msg);
		}else{
			dialog.setMessage(context.getString(resmsg));
		}

		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setProgress(0);
		dialog.setMax(max);
		return dialog;
	}
	

	/**
	 * Reads the mount output line by line, keeping lines containing fat (which also catches vfat
	 * and exfat) and skipping secure or asec lines. The second column is taken as the mount point,
	 * and each writable one is added to mountFiles. For example, a line "dev /mnt/sdcard vfat rw"
	 * gives /mnt/sdcard.
	 */
	public static void addFatMounts()
	{

		if (mountFiles == null) 
		{
			mountFiles = new HashSet<File>();
		} 
		BufferedReader br = null;
		Process proc = null;
		try 
		{
			proc = Runtime.getRuntime().exec("mount");
			br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line;
			while ((line = br.readLine()) != null) {
				// Ignore secured containers mounted by "asec".
				if (line.contains("secure") || line.contains("asec"))
					continue;
				if (line.contains("fat"))
				{
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1) 
					{

						File f = new File(columns[1]);
						if(f.canWrite())
						{
							if(columns[1].equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()))
							{
								isFat = true;
							}
							mountFiles.add(f);
						}
					}
				}
			}
		}
		catch (Exception e) 
		{
			ErrorReporter.getInstance().sendToServer(e, "FB.getExternalMounts2");
		}   
		finally
		{
			try
			{
				if (br != null) br.close();
			}
			catch (IOException e) {}
			// The process is destroyed whether reading ended normally or by an exception.
			if (proc != null) proc.destroy();
		}
	}
	
	/**
	 * A non-static inner class, so it needs an enclosing Utils instance, as in sendAction's new
	 * Utils().new GetFromServer(...).
	 */
	public class GetFromServer extends AsyncTask<String, Void, String>
	{
		
		List<NameValuePair> nvps;
		MyRunnable action = null;
		
		
		public GetFromServer(List<NameValuePair> _nvps, MyRunnable _action){
			nvps = _nvps;
			action = _action;
		}
		
		@Override
		protected String doInBackground(String... args) 
		{
			// Only the first argument, the URL, is used.
			return getFromServer(args[0]);
		}
		private String getFromServer(String url){
			HttpClient httpClient = new DefaultHttpClient();
	        HttpPost httpPost = new HttpPost(url);
	        HttpResponse r;
	        HttpEntity httpEntity;
	        String s;
	        try {
				// The fields are sent as a UTF-8 form body. On an IOException the result is null,
				// and the callback receives that null.
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				r = httpClient.execute(httpPost);
				httpEntity = r.getEntity();
			    s = EntityUtils.toString(httpEntity);
			} catch (IOException e) {
				s = null;
				e.printStackTrace();
			}
			return s;
		}
		
		@Override
		protected void onPostExecute(String str){
			
			// A null action makes the post fire-and-forget, as sendAction uses it.
			if(action != null)
			{
				action.run(str);
			}
		}
		
	}

	/**
	 * Copies the whole source through file channels from offset 0. It returns true on success and
	 * otherwise throws, so the result carries no failure case.
	 */
	public static boolean copyFile(File sourceFile, File destFile) throws IOException 
	{
		FileInputStream sourceStream = new FileInputStream(sourceFile);
		FileOutputStream destinationStream;
		try
		{
			destinationStream = new FileOutputStream(destFile);
		}
		catch (IOException e)
		{
			// When the destination cannot be opened, the source stream is closed before
			// rethrowing.
			sourceStream.close();
			throw e;
		}
		FileChannel source = null;
		FileChannel destination = null;
		try
		{
			source = sourceStream.getChannel();
			destination = destinationStream.getChannel();
			source.transferTo(0, source.size(), destination);
		} 
		finally 
		{
			if (source != null) 
			{
				try
				{
					source.close();
				} 
				catch (Throwable e)
				{
					if (destination != null) {
						destination.close();
					}
					throw e;
				}
			}
			if (destination != null)
			{
				destination.close();
			}
		}
		sourceStream.close();
		destinationStream.close();
		return true;
	}
	
	@SuppressLint("NewApi") public static void getPaths()
	{
		
		try
		{
			// The mount scan runs only once; later calls just reapply the fallback check below.
			if(mountFiles == null)
			{
				storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
				hasInternal = true;
				Utils.reloadMountFiles();
				Iterator<File> it = mountFiles.iterator();
				ArrayList<String> paths = new ArrayList<String>();
				while(it.hasNext())
				{
					String filePath = it.next().getAbsolutePath();
					paths.add(filePath);
				}
				
				// The first scanned path that differs from the primary directory becomes the
				// external path.
				for(String p : paths)
				{
					if(!p.equalsIgnoreCase(storagePath))
					{
						hasExternal =  true;
						myExtStoragePath = p;
						break;
					}
				}
				
				try
				{
					// isExternalStorageRemovable exists only above SDK 8. If the primary storage
					// is removable, it is treated as the external path and internal is turned off;
					// older SDKs use isFat as the same signal.
					if(Build.VERSION.SDK_INT > 8)
					{
						if(Environment.isExternalStorageRemovable())
						{
							hasInternal = false;
							hasExternal =  true;
							myExtStoragePath = storagePath;
						}
					}
					else if(isFat)
					{
						hasInternal = false;
						hasExternal =  true;
						myExtStoragePath = storagePath;
					}
				}
				catch (Exception ex)
				{
					ErrorReporter.getInstance().sendToServer(ex, "FB.NoSuchMethod");
				}
			}
			
			// Guarantees at least one location, falling back to the primary directory as internal.
			if(!hasExternal && !hasInternal)
			{
				hasInternal = true;
				storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			}
		}
		catch (Exception ex)
		{
			ErrorReporter.getInstance().sendToServer(ex, "FB.getPaths");
			// Any failure in the scan falls back to primary storage as internal.
			hasInternal = true;
			storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
	}
	
	public static String getStoragePath()
	{
		if(storagePath == null)
		{
			Utils.getPaths();
		}
		return storagePath;
	}
	
	public static String getExtStoragePath()
	{
		if(myExtStoragePath == null)
		{
			Utils.getPaths();
		}
		return myExtStoragePath;
	}
	
	public static boolean hasExternalStorage()
	{
		// Called only so that getPaths runs if needed, which fills hasExternal.
		Utils.getExtStoragePath();
		return hasExternal;
	}

	/**
	 * Decodes only the bounds and returns the larger ratio rounded up. For example, 4000x3000 into
	 * 1024x768 gives max(3.906, 3.906), which becomes 4.
	 */
	public static int computeSampleSize(String file, int maxW, int maxH) 
	{
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(file, options);

	    double w = options.outWidth;
	    double h = options.outHeight;

	    return (int) Math.ceil(Math.max(w / maxW, h / maxH));

	}

	public static void sendAction(Context ctx, int action, String pkg)
	{
		// Refreshes ErrorReporter's device information first, so that getDeviceParams reads
		// current values.
		ErrorReporter.getInstance().RecoltInformations(ctx);
		List<NameValuePair> nvps = getDeviceParams();
		nvps.add(new BasicNameValuePair("act", "" + action));
		if(action == ACTION_ADS && pkg != null)
		{
			nvps.add(new BasicNameValuePair("pkg", pkg));
		}
		
		// Posts asynchronously with no callback; the response is discarded.
		new Utils().new GetFromServer(nvps, null).execute(ACTION_URL);
	}
	
	// The app and device fields, signed, that every post to the server carries. They come from
	// what ErrorReporter collected last.
	static List<NameValuePair> getDeviceParams()
	{
		ErrorReporter er = ErrorReporter.getInstance();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("app", APP_CODE));
		nvps.add(new BasicNameValuePair("id", er.androidId));
		nvps.add(new BasicNameValuePair("ctry", er.tCountry));
		nvps.add(new BasicNameValuePair("loc", er.sLocale));
		nvps.add(new BasicNameValuePair("android", er.AndroidVersion));
		nvps.add(new BasicNameValuePair("version", er.VersionName));
		nvps.add(new BasicNameValuePair("model", er.PhoneModel));
		
		// The signature covers these fields, joined with pipes in this order; act and pkg are
		// not part of it.
		String myHash = APP_CODE + "|" + er.androidId + "|" + er.tCountry + "|" + er.sLocale + "|" + er.AndroidVersion + "|" + er.VersionName + "|" + er.PhoneModel;
		nvps.add(new BasicNameValuePair("sign",  md5(myHash)));
		return nvps;
	}
	
	/**
	 * Returns the lowercase hex digest, two digits per byte, for 32 characters in all; the bytes
	 * come from the platform default charset.
	 */
	public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {e.printStackTrace();}
        return "";
    }
	
	@SuppressWarnings("deprecation")
	public static final boolean isWebViewProbablyCorrupt(Context context)
	{
		ErrorReporter er = ErrorReporter.getInstance();
		long space = er.getAvailableInternalMemorySize();
	    try
	    {
	        SQLiteDatabase cacheDb = context.openOrCreateDatabase("webviewCache.db", Context.MODE_PRIVATE, null);

	        if (cacheDb != null)
	        {
	            cacheDb.close();

	            if (space > 100000)
	            {
	            	return false;
	            }
	        }
	    }
	    catch (Throwable t)
	    {
	    	er.sendToServer(t, "FB.WebViewCorrupt"); 
	    }
	    return true;
	}
}
