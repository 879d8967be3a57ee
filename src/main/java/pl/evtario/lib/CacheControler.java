package pl.evtario.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;

/**
 * Keeps downloaded files under the app cache directory. Tracked files are evicted oldest-first
 * once their total would pass MAX_CACHE_SIZE, and the list of tracked files is saved to shared
 * preferences.
 */
public class CacheControler {

	private static final String PER_SESSION_DIRECTORY = "_session/";
	private static final String PERMANENT_DIRECTORY = "_permanent/";

	/**
	 * 1024 * 1024 * 5 = 5,242,880 bytes. Only files stored through cacheFile in a tracked mode
	 * count toward this; permanent files are never counted.
	 */
	private static final long MAX_CACHE_SIZE = 1024 * 1024 * 5; // bytes

	private long totalCacheSize;
	private Context context;
	private Vector<Pair<String, Integer>> cachedFilesList = null;
	private boolean cacheDisabled = false;
	private HashMap<String, String> urlToIdTable = new HashMap<String, String>();

	private final String baseCacheDirPath;

	protected volatile boolean saveThreadRunning = false;
	protected volatile boolean saveNewRequestsWaiting = false;

	public CacheControler(Context context) {
		this.context = context;

		// Base cache directory name
		baseCacheDirPath = context.getCacheDir().getAbsolutePath() + "/.app";
		Debug.info("Cache dir: " + baseCacheDirPath);
	}

	/**
	 * Must run before cacheFile, because loadState is what creates cachedFilesList. The directory
	 * is made first, then session files are cleared, then the saved list is loaded.
	 */
	public synchronized void initialize() {
		// Check if cache exists
		if (!(new File(baseCacheDirPath)).exists()) {
			// Create cache files path
			if ((new File(baseCacheDirPath)).mkdirs()) {
				Debug.info("CC: Cache directory created.");
			} else {
				Debug.info("CC: Cache directory not created.");
			}
		}
		// Remove files from previous session
		cleanSessionCacheFiles();

		// Load field data
		loadState();
	}

	/**
	 * @param url
	 * @param data
	 * @param mode
	 * @throws IOException
	 */
	public synchronized void cacheFile(String url, byte[] data, FileDownloader.CacheMode mode) throws IOException {
		if (cacheDisabled || (mode == FileDownloader.CacheMode.MODE_NO_CACHE))
			return;

		// Permanent mode
		if (mode == FileDownloader.CacheMode.MODE_PERMANENT) {
			storePermanentFile(url, data);
			return;
		}

		Debug.debug("CC: Cacheing before (" + cachedFilesList.size() + "/" + totalCacheSize + "): " + url);
		// Check if exceeded max cache size - if yes then remove first element on
		// list (FIFO)
		while ((cachedFilesList.size() > 0) && (totalCacheSize + data.length > MAX_CACHE_SIZE)) {
			Debug.debug("CC: Removing file: " + cachedFilesList.firstElement().getLeft());
			try {
				File file = new File(cachedFilesList.firstElement().getLeft());
				file.delete();
			} catch (Throwable e) {
			}
			totalCacheSize -= cachedFilesList.firstElement().getRight();
			cachedFilesList.removeElementAt(0);
		}

		String filePath = getFilePathFromName(url, mode);

		// tworzenie nowej sciezki
		try {
			File f = new File(filePath);
			if (!f.getParentFile().exists()) {
				int attempts = 0;
				// Tries mkdirs up to 100 times. If it still fails, the write below throws and only
				// a log line results.
				while (!f.getParentFile().exists() && (f.getParentFile().mkdirs() == false) && (attempts < 100)) {
					Debug.debug("CC: File path creation: " + f.getParentFile().getPath());
					attempts++;
				}

			}
		} catch (Throwable err) {
			Debug.info("CC: Can't create cache file path. " + err.toString());
			err.printStackTrace();
		}

		// Delete file from cache if already exists
		removeFileFromCache(url, mode);

		try {
			// Saving file on flash memory
			File file = new File(filePath);
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(data);
				fos.flush();
			}

			// Add file to list (at the end)
			cachedFilesList.add(new Pair<String, Integer>(filePath, data.length));
			totalCacheSize += data.length;
		} catch (Throwable err) {
			Debug.error("Can't cache file. " + err.getMessage() + " - " + filePath);
		}

		Debug.debug("CC: Cacheing after (" + cachedFilesList.size() + "/" + totalCacheSize + "): " + url);

		requestSaveState();
	}

	public void storePermanentFile(String url, ByteArrayOutputStream out) throws IOException {
		storePermanentFile(url, out.toByteArray());
	}

	/**
	 * Permanent files skip the tracked list and eviction. They lie beside the base directory, in
	 * "<cacheDir>/.app_permanent/", where loadState's sweep of unlisted files does not reach.
	 */
	public void storePermanentFile(String url, byte[] data) throws IOException {
		String filePath = getFilePathFromName(url, FileDownloader.CacheMode.MODE_PERMANENT);
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		file.createNewFile();
		try (FileOutputStream fos = new FileOutputStream(filePath)) {
			fos.write(data);
			fos.flush();
		}
	}

	public synchronized boolean isFileCached(String url, FileDownloader.CacheMode mode) {
		String filePath = getFilePathFromName(url, mode);
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * Returns null when the file is not on disk.
	 */
	public byte[] loadFileFromCache(String url, FileDownloader.CacheMode mode) {
		if (!isFileCached(url, mode))
			return null;
		return FileReader.read(getFilePathFromName(url, mode));
	}

	private String getFilePathFromName(String url, FileDownloader.CacheMode mode) {
		// The base path has no trailing slash, so session files land under
		// "<cacheDir>/.app_session/" and permanent ones under "<cacheDir>/.app_permanent/".
		if (mode == FileDownloader.CacheMode.MODE_CACHE_PER_SESSION)
			return baseCacheDirPath + PER_SESSION_DIRECTORY + url;
		else if (mode == FileDownloader.CacheMode.MODE_PERMANENT)
			return baseCacheDirPath + PERMANENT_DIRECTORY + url;
		else
			return baseCacheDirPath + url;
	}

	public void removeFileFromCache(String url) {
		removeFileFromCache(url, FileDownloader.CacheMode.MODE_CACHE);
	}

	public void removeFileFromCache(String url, FileDownloader.CacheMode mode) {
		if (!isFileCached(url, mode))
			return;

		String filePath = getFilePathFromName(url, mode);
		File file = new File(filePath);
		file.delete();

		// The break right after remove ends the loop before the for-each iterator sees the changed
		// Vector.
		for (Pair<String, Integer> element : cachedFilesList) {
			if (element.getLeft().equals(filePath)) {
				cachedFilesList.remove(element);
				totalCacheSize -= element.getRight();
				break;
			}
		}
	}

	/**
	 * Rebuilds the list from "cacheJson", where each entry is [path, size]. Entries whose file no
	 * longer exists are dropped. A parse error keeps whatever was read before it. Files on disk
	 * that are not listed are then deleted.
	 */
	private void loadState() {
		cachedFilesList = new Vector<Pair<String, Integer>>();
		totalCacheSize = 0;

		SharedPreferences settings = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		String cacheJson = settings.getString("cacheJson", null);
		StringBuilder fileList = new StringBuilder();
		if (cacheJson != null) {
			try {
				JSONArray jsonTab = new JSONArray(cacheJson);
				Debug.debugMore("CC: Cached files report:");
				for (int k = 0; k < jsonTab.length(); k++) {
					JSONArray fileData = jsonTab.getJSONArray(k);
					String filePath = fileData.getString(0);
					File file = new File(filePath);
					if (file.exists()) {
						int fileSize = fileData.getInt(1);
						cachedFilesList.add(new Pair<String, Integer>(filePath, fileSize));
						totalCacheSize += fileSize;
						fileList.append(file.getAbsolutePath());
						// removeLostFilesFromDir matches paths with a substring test against this
						// joined string.
						fileList.append("¦");
						Debug.debug("CC: File: " + filePath + "   size: " + fileSize);
					} else {
						Debug.debug("CC: File not found. Removing from list: " + filePath);
					}
				}
			} catch (Throwable e) {
			}

		}
		removeLostFilesFromDir(baseCacheDirPath, fileList.toString());

		Debug.debug("CC: Total cached files: " + cachedFilesList.size() + ". Total size: " + totalCacheSize);
	}

	/**
	 * Deletes files not on the list and directories left empty.
	 * 
	 * @return true, if the directory itself was deleted
	 */
	private boolean removeLostFilesFromDir(String dirPath, String fileList) {
		File dir = new File(dirPath);
		String[] filesInDir = dir.list();
		if (filesInDir == null)
			return false;
		// Counts the entries still present. The directory is deleted only when every entry was
		// removed, and that includes the base cache directory itself.
		int filesInDirCount = filesInDir.length;

		for (String subFileName : filesInDir) {
			File file;
			file = new File(dirPath + '/' + subFileName);
			if (file.isDirectory()) {
				if (removeLostFilesFromDir(file.getAbsolutePath(), fileList))
					filesInDirCount--;
			} else if (!fileList.contains(file.getAbsolutePath())) {
				Debug.debugMore("CC: removing file! " + file.getAbsolutePath());
				if (file.delete())
					filesInDirCount--;

			}
		}
		if (filesInDirCount <= 0) {
			boolean deleted = dir.delete();
			Debug.debugMore("CC: DELETED " + deleted + "! " + dirPath);
			return deleted;
		}
		return false;
	}

	/**
	 * Each request starts a low-priority thread. If a save is already running, the request only
	 * sets a flag, and the running thread starts one more save when it finishes. Both flags are
	 * checked and set under this controller's lock, so no request is lost between them.
	 */
	private void requestSaveState() {
		Thread saveStateThread = new Thread() {
			@Override
			public void run() {
				synchronized (CacheControler.this) {
					if (saveThreadRunning) {
						saveNewRequestsWaiting = true;
						return;
					}
					saveThreadRunning = true;
				}

				JSONArray jsonTab = new JSONArray();

				// Serializes a clone so cacheFile can change the list while the save runs.
				for (Pair<String, Integer> element : (Vector<Pair<String, Integer>>) cachedFilesList.clone()) {
					JSONArray fileData = new JSONArray();
					fileData.put(element.getLeft());
					fileData.put(element.getRight());
					jsonTab.put(fileData);
				}
				SharedPreferences settings = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
				SharedPreferences.Editor settingsEditor = settings.edit();
				settingsEditor.putString("cacheJson", jsonTab.toString());
				settingsEditor.apply();
				synchronized (CacheControler.this) {
					saveThreadRunning = false;
					if (saveNewRequestsWaiting) {
						saveNewRequestsWaiting = false;
						requestSaveState();
					}
				}
			}
		};
		saveStateThread.setPriority(Thread.MIN_PRIORITY);
		saveStateThread.start();
	}

	public void cleanSessionCacheFiles() {
		try {
			final File f = new File(baseCacheDirPath + PER_SESSION_DIRECTORY);
			// Renaming first lets new session files use the original path right away; the renamed
			// directory is the one deleted, unless the rename failed.
			final File old = new File(f.getPath() + "_old");
			final File toDelete = f.renameTo(old) ? old : f;
			new Thread() {
				@Override
				public void run() {
					try {
						deleteDir(toDelete);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}.start();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Children go first, because File.delete fails on a non-empty directory.
	 */
	private void deleteDir(File file) {
		if (!file.exists())
			return;
		for (File childFile : file.listFiles()) {
			if (childFile.isDirectory()) {
				deleteDir(childFile);
			} else
				childFile.delete();
		}
		file.delete();
	}

	public String assignUidToURL(String url) {
		if (urlToIdTable.containsKey(url)) {
			Debug.debug("UID returned: " + url + " - " + urlToIdTable.get(url));
			return urlToIdTable.get(url);
		}
		// Two random UUIDs joined give 72 characters. The map lives in memory only, so a URL gets
		// a new UID after a restart.
		String uid = UUID.randomUUID().toString() + UUID.randomUUID().toString();
		urlToIdTable.put(url, uid);
		Debug.debug("New UID assigned: " + url + " - " + uid);
		return uid;
	}

}
