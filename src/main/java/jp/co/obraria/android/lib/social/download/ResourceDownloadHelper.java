package jp.co.obraria.android.lib.social.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import jp.co.obraria.android.lib.social.file.FileUtil;

import org.apache.http.HttpException;

/**
 * Downloads one URL into one file, synchronously on the calling thread. The file is written as
 * the data arrives (callers poll its length for progress) and is removed again when the download
 * does not complete, so an existing file after a NON_ERROR result is a whole one.
 */
public class ResourceDownloadHelper {

	/*
	 * Base directory for a relative file path
	 */
	public enum SaveDir {
		SAVE_DIR_EXTERNAL,
		SAVE_DIR_INTERNAL
	}

	/*
	 * Download result
	 */
	public enum ResDownloadErrorValue {
		NON_ERROR,
		HTTP_ERROR,
		INPUT_OUTPUT_ERROR,
		CANCELED,
		UNKNOWN_ERROR
	}

	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	private final Context mContext;
	private SaveDir mSaveDir = SaveDir.SAVE_DIR_EXTERNAL;
	private URL mUrl;
	private String mFilePath;
	private volatile boolean mCanceled;
	private volatile HttpURLConnection mConnection;

	public ResourceDownloadHelper(Context context) {
		mContext = context;
	}

	public void setSaveDir(SaveDir saveDir) {
		mSaveDir = saveDir;
	}

	public void setUrl(String url) throws MalformedURLException {
		mUrl = new URL(url);
	}

	/**
	 * An absolute path is used as it is; a relative one is taken under the save directory.
	 */
	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}

	/**
	 * Aborts a running download; download() then returns CANCELED. Interrupting the downloading
	 * thread has the same effect.
	 */
	public void cancel() {
		mCanceled = true;
		HttpURLConnection connection = mConnection;
		if (connection != null) {
			connection.disconnect();
		}
	}

	public ResDownloadErrorValue download() throws IOException, HttpException {
		if (mUrl == null || mFilePath == null) {
			return ResDownloadErrorValue.UNKNOWN_ERROR;
		}
		File target = getTargetFile();
		URLConnection urlConnection = mUrl.openConnection();
		if (!(urlConnection instanceof HttpURLConnection)) {
			throw new HttpException("Not an HTTP URL: " + mUrl);
		}
		HttpURLConnection connection = (HttpURLConnection) urlConnection;
		mConnection = connection;
		try {
			if (isCanceled()) {
				return ResDownloadErrorValue.CANCELED;
			}
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				return ResDownloadErrorValue.HTTP_ERROR;
			}
			File parent = target.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			boolean complete = false;
			try (InputStream in = connection.getInputStream();
				 OutputStream out = new FileOutputStream(target)) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					if (isCanceled()) {
						return ResDownloadErrorValue.CANCELED;
					}
					out.write(buffer, 0, len);
				}
				complete = true;
			} catch (IOException e) {
				// cancel() disconnects, which makes the read fail.
				if (isCanceled()) {
					return ResDownloadErrorValue.CANCELED;
				}
				throw e;
			} finally {
				if (!complete) {
					target.delete();
				}
			}
			return ResDownloadErrorValue.NON_ERROR;
		} finally {
			mConnection = null;
			connection.disconnect();
		}
	}

	private boolean isCanceled() {
		return mCanceled || Thread.currentThread().isInterrupted();
	}

	private File getTargetFile() {
		File file = new File(mFilePath);
		if (file.isAbsolute()) {
			return file;
		}
		String baseDir;
		if (mSaveDir == SaveDir.SAVE_DIR_INTERNAL) {
			baseDir = mContext.getFilesDir().getPath();
		} else {
			baseDir = FileUtil.getExternalStoragePackageDataDir(mContext, true);
		}
		return new File(baseDir, mFilePath);
	}
}
