package jp.co.obraria.android.lib.social.download;

/**
 * Receives the outcome of ResourceDownloadController's request.
 */
public interface ResourceDownloadListener {
	/**
	 * @param result 0 new data, 1 hash unchanged, 2 forced request succeeded, 100 maintenance,
	 *               1001 empty resource_hash, 1002 body status not 200, 1003 HTTP failure,
	 *               1004 empty resource_url, 9999 JSON error
	 * @param httpStatusCode HTTP status, or the body status for 1002
	 */
	void onResult(int result, int httpStatusCode);

	/**
	 * Called only after result 0 or 2.
	 */
	void onJsonData(ResourceDownloadJsonData data);
}
