package jp.co.obraria.android.lib.social.download;

/**
 * Download data taken from the API response header.
 */
public class ResourceDownloadJsonData {
	/*
	 * URL of the version control JSON (header.resource_url)
	 */
	public String mRequestUrl;
	/*
	 * Resource hash (header.resource_hash)
	 */
	public String mHashCode;
}
