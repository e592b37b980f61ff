/*
 * Stores objects as JSON text files named by the MD5 of a cache key, under a general cache
 * directory and a separate help directory. initializeInstance chooses both directories once and
 * creates them: on external storage when it is mounted, and otherwise the app cache directory for
 * both. refreshCache serializes an object and overwrites its file; getObjectFromCache and
 * getListObjectFromCache read the file back line by line and parse it, returning null when the
 * file is missing or unreadable. Clearing and size reporting go through CacheUtil on the general
 * directory only.
 */
package com.torsazo.wenwen.core.manager;

import android.content.Context;
import android.os.Environment;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.WenwenApplication;
import com.torsazo.wenwen.core.entity.be.BEResponse;
import com.torsazo.wenwen.core.util.CacheUtil;
import com.torsazo.wenwen.core.util.FileKeyUtil;
import com.torsazo.wenwen.core.util.JSONUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

/*********************************
 * 
 * 缓存入口控制类
 * 
 **********************************/
public class CacheManager {

	private final static String TAG = "CacheManager";
	private final static String ENCODING = "UTF-8";
	
	private File cacheDir = null;
	private File helpDir = null;
	private static CacheManager instance = null;

	private CacheManager() {
	}
	
	/**
	 * Lazily creates the instance from the application context if initializeInstance has not run.
	 */
	public static CacheManager getInstance() {
		if(instance==null) {
			initializeInstance(WenwenApplication.AppContext);
		}
		return instance;
	}
	
	public static synchronized CacheManager initializeInstance(Context context) {
		LogUtil.i(TAG, "initialize cache manager");
		if (instance == null) {
			instance = new CacheManager();
			// 如果SD卡存在的话，使用SD卡上的目录
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File sdcardDir = Environment.getExternalStorageDirectory();
				instance.cacheDir = new File(sdcardDir, "wenwen/cache");
				instance.helpDir=new File(sdcardDir,"wenwen/help");
			} else {
				// 如果SD卡不存在的话，将获得应用的cacheDir目录
				// /data/data/<package.name>/cache
				instance.cacheDir = context.getCacheDir();
				instance.helpDir=context.getCacheDir();
			}
			// mkdirs on the cache directory also creates the shared wenwen parent, which the plain
			// mkdir of the help directory below needs on external storage.
			if (!instance.cacheDir.exists()) {
				boolean result = instance.cacheDir.mkdirs();
				LogUtil.d(TAG, "Create the cache directory " + result);
			}
			// In the fallback case both fields point to the same existing directory, so nothing is
			// created here.
			if(!instance.helpDir.exists()){
				boolean result=instance.helpDir.mkdir();	
				LogUtil.d(TAG, "Create the help directory "+result);
			}
		}
		return instance;
	}

	public static synchronized void destoryInstance() {
		LogUtil.i(TAG, "destory cache manager");
		if(instance!=null) {
			// Only the subscription entry is removed on teardown; other cache files stay on disk.
			CacheUtil.clearTheCache("subscription", instance.cacheDir);
			instance = null;
		}
	}
	
	/**
	 * 清除所有的缓存
	 */
	public void clearAllCache() {
		CacheUtil.clearAllCache(cacheDir);
	}
	
	public void clearCache(String key) {
		CacheUtil.clearTheCache(key, cacheDir);
	}
	
	/**
	 * 获取所有缓存的大小
	 * @return 缓存大小
	 */
	public long getCacheSize() {
		return CacheUtil.getAllCacheSize(cacheDir);
	}

	public void refreshCache(String key, Object object) {
		refreshCache(key, object, false);
	}

	public void refreshCache(String key, Object object, boolean isHelpCache) {
		try {
			// A null object writes nothing and leaves any existing file untouched.
			if (object != null) {
				String fileName = FileKeyUtil.md5(key);
				File cacheFile;
				if(isHelpCache){
					cacheFile=new File(helpDir,fileName);					
				}else{
					cacheFile = new File(cacheDir, fileName);				
				}
				if (!cacheFile.exists()) {
					cacheFile.createNewFile();
				}
				// FileOutputStream truncates the file, so the new JSON replaces earlier content.
				writeStringToCache(cacheFile, JSONUtil.toJSONString(object));
			}
		} catch (IOException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Checks the general directory only, so help entries written with isHelpCache true are not
	 * seen here.
	 */
	public boolean hasCache(String key){
		String fileName = FileKeyUtil.md5(key);
		File cacheFile = new File(cacheDir, fileName);
		return cacheFile.exists();
	}

	/**
	 * 
	 * @param key: 缓存的ID
	 * @param clazz: 缓存的类
	 * @return 缓存的对象
	 */
	public <T> T getObjectFromCache(String key, Class<T> clazz) {
		return getObjectFromCache(key,clazz,cacheDir);
	}
	
	public <T> T getObjectFromCache(String key, Class<T> clazz,File directory){
		String fileName = FileKeyUtil.md5(key);
		String content = getStringFromCache(new File(directory, fileName));
		// Null content from a missing or unreadable file short-circuits to null without calling
		// the parser; an empty file yields an empty string, which is still parsed.
		return (content != null) ? JSONUtil.objectFromJSONString(content, clazz) : null;
	}
	
	public BEResponse getHelpBeResponse(){
		// Reads from helpDir, matching an entry stored with refreshCache under the key public.help
		// and isHelpCache true.
		return getObjectFromCache("public.help", BEResponse.class,helpDir);
	}

	/**
	 * 
	 * @param key: 缓存的ID
	 * @param clazz: 缓存的类
	 * @return 缓存的对象列表
	 */
	public <T> List<T> getListObjectFromCache(String key, Class<T> clazz){
		String fileName = FileKeyUtil.md5(key);
		String content = getStringFromCache(new File(cacheDir, fileName));
		return (content != null) ? JSONUtil.arrayFromJSONString(content, clazz) : null;
	}

	private String getStringFromCache(File file) {
		String strMessage = null;
		try {
			if (file != null && file.exists()) {
				FileInputStream inputStream = new FileInputStream(file.getAbsolutePath());
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, ENCODING));
				String lineStr = bufferedReader.readLine();
				// Each line gets a newline prefix and the first one is cut off afterwards, e.g.
				// lines "a" and "b" build "\na\nb", which becomes "a\nb"; line endings come out as
				// \n and a final one is dropped.
				strMessage = "";
				while (lineStr != null) {
					strMessage += ("\n" + lineStr);
					lineStr = bufferedReader.readLine();
				}
				if (strMessage.length() != 0) {
					strMessage = strMessage.substring(1);
				}
				bufferedReader.close();
			}
		} catch (FileNotFoundException e) {
			// Any read failure is logged and reported as null, the same as a missing file.
			LogUtil.e(TAG, e.getMessage(), e);
			strMessage = null;
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(TAG, e.getMessage(), e);
			strMessage = null;
		} catch (IOException e) {
			LogUtil.e(TAG, e.getMessage(), e);
			strMessage = null;
		}
		return strMessage;
	}

	private void writeStringToCache(File file, String content) throws IOException {
		FileOutputStream outputStream = new FileOutputStream(file.getAbsolutePath());
		BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, ENCODING));
		bufferedWriter.write(content);
		bufferedWriter.close();
	}

}
