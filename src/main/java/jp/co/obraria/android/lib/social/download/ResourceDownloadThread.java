/*
 * Downloads one zip URL to a file path on its own thread using ResourceDownloadHelper, saving to
 * external storage. run turns each exception into an error value, and isError reads that value
 * once the thread ends. cancel passes through to the helper, which exists only after run has
 * started.
 */
package jp.co.obraria.android.lib.social.download;

import android.content.Context;

import com.weltenia.commons.log.WelteniaDLog;

import java.io.IOException;
import java.net.MalformedURLException;

import jp.co.obraria.android.lib.social.Consts;
import jp.co.obraria.android.lib.social.download.ResourceDownloadHelper.ResDownloadErrorValue;

import org.apache.http.HttpException;

public class ResourceDownloadThread extends Thread {
	/*
	 * Download helper
	 */
	private volatile ResourceDownloadHelper mHelper;
	/*
	 * Download result value
	 */
	private ResDownloadErrorValue mHelperError;
	/*
	 * Download zip URL
	 */
	private String zipUrl;
	/*
	 * Download file path
	 */
	private String filePath;
	private Context context;

	public ResourceDownloadThread(Context context, String url, String filePath) {
		this.context = context;
		this.zipUrl = url;
		this.filePath = filePath;
	}

	/**
	 * Cancel
	 */
	public void cancel() {
		if (mHelper != null) {
			mHelper.cancel();
		}
	}

	/**
	 * Get whether there was any error
	 */
	public boolean isError() {
		// mHelperError is null until run sets it, so isError returns true for a thread that has
		// not started yet.
		return (mHelperError != ResDownloadErrorValue.NON_ERROR);
	}

	public void run() {
		mHelper = new ResourceDownloadHelper(context);
		mHelper.setSaveDir(ResourceDownloadHelper.SaveDir.SAVE_DIR_EXTERNAL);
		// Set before the try, so a download that returns normally replaces it with the helper's
		// own result, and an exception replaces it with a mapped error.
		mHelperError = ResDownloadErrorValue.NON_ERROR;
		try {
			mHelper.setUrl(zipUrl);
			mHelper.setFilePath(filePath);
			mHelperError = mHelper.download();
		} catch (MalformedURLException e) {
			WelteniaDLog.e(getName(), "MalformedURLException: " + e.toString());
			Consts.saveException(e);
			// A malformed URL is reported as HTTP_ERROR, the same value as an HTTP failure.
			mHelperError = ResDownloadErrorValue.HTTP_ERROR;
		} catch (HttpException e) {
			WelteniaDLog.e(getName(), "HttpException: " + e.toString());
			Consts.saveException(e);
			mHelperError = ResDownloadErrorValue.HTTP_ERROR;
		} catch (IOException e) {
			WelteniaDLog.e(getName(), "IOException: " + e.toString());
			Consts.saveException(e);
			mHelperError = ResDownloadErrorValue.INPUT_OUTPUT_ERROR;
		} catch (Exception e) {
			WelteniaDLog.e(getName(), "Exception: " + e.toString());
			Consts.saveException(e);
			mHelperError = ResDownloadErrorValue.UNKNOWN_ERROR;
		}
	}
}
