/*
 * Tests for the resource check behind the title's Start button and for DownloadActivity. They
 * cover the size dialog, downloading and unpacking the sound and voice zips, both buttons of the
 * failure dialog, version.json errors, size formatting and the result codes of
 * ResourceDownloadManager. startToDialog stores the settings that lead Start into the check,
 * clicks Start and waits for a named dialog. sizeOf, versionJson and fetches read StubServers'
 * request log to derive the expected size text and count zip fetches. check runs one manager call
 * and gathers its listener callbacks into an Outcome.
 */
package jp.co.obraria.android.lib.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;

import jp.co.obraria.android.lib.social.download.ResourceDownloadJsonData;
import jp.co.obraria.android.lib.social.download.ResourceDownloadListener;
import jp.co.obraria.android.lib.social.download.ResourceDownloadManager;
import jp.co.obraria.android.lib.social.file.FileUtil;
import jp.co.obraria.appli.android.sgk.stubs.GameServer;
import jp.co.obraria.appli.android.sgk.stubs.StubServers;
import jp.co.obraria.appli.android.sgk.testing.AppTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Jobs 3 and 5: the resource check behind Start and the download screen (DownloadActivity). */
public class ResourceDownloadTest extends AppTestCase {

    /**
     * Dialog texts matched with dialogWithText: the size dialog shown before downloading and the
     * failure dialog.
     */
    private static final String SIZE_DIALOG = "下載遊戲資料";
    private static final String FAILED_DIALOG = "下載失敗";

    @Test
    public void startDownloadsNewResourcesThenOpensMain() throws Exception {
        startToSizeDialog(loginAsGuest());
        // With nothing stored yet, the size covers both first zips, summed by sizeOf from the
        // version.json just served.
        assertNotNull(dialogWithText("將下載 " + sizeOf("sound_1.zip", "voice_1.zip") + " 的遊戲資料。"));

        clickButton(dialogWithText(SIZE_DIALOG), Dialog.BUTTON_POSITIVE);
        DownloadActivity download = host.find(DownloadActivity.class);
        TextView count = download.findViewById(R.id.download_zip_count_text);
        // The counter reads "fetched / total", so "2 / 2" means both zips were fetched.
        host.runUntil("2 of 2 fetched", 15000, () -> "2 / 2".contentEquals(count.getText()));
        assertEquals(100, ((android.widget.ProgressBar) download.findViewById(R.id.progressBar)).getProgress());
        host.runUntil("game screen", 10000, () -> host.find(MainActivity.class) != null);

        String dir = FileUtil.getExternalStoragePackageDataDir(host.app(), false);
        // Each zip's contents, audio files and a json index per category, are unpacked into the
        // external package data directory.
        for (String f : new String[] {"bgm_1.mp3", "se_1.mp3", "sound.json", "voice_1.mp3", "voice.json"}) {
            assertTrue(f, new File(dir, f).exists());
        }
        SharedPreferences fetched = host.app().getSharedPreferences("download_setting", 0);
        // Each category records its fetched date string under its own download_key_ entry; these
        // entries decide what is skipped later.
        assertEquals("2024-01-01 00:00:00", fetched.getString("download_key_sound", ""));
        assertEquals("2024-01-01 00:00:00", fetched.getString("download_key_voice", ""));
        // The server's resource hash is stored only once everything is in place.
        assertEquals(GameServer.resourceHash(), host.app().getSharedPreferences("resource_hash", 0).getString("hash_value_key", ""));
    }

    @Test
    public void refusingVoicePostsDisableVoiceAndOpensMain() {
        startToSizeDialog(loginAsGuest());
        // The negative button declines voices: disablevoice is posted once, no zip is fetched, and
        // the game screen still opens.
        clickButton(dialogWithText(SIZE_DIALOG), Dialog.BUTTON_NEGATIVE);
        host.runUntil("game screen", 10000, () -> host.find(MainActivity.class) != null);
        assertRequested("disablevoice", 1);
        assertEquals(0, fetches("voice_1.zip") + fetches("sound_1.zip"));
    }

    @Test
    public void failedDownloadGoesBackToTitleOrRetriesAndSkipsWhatWasFetched() throws Exception {
        // Makes the next voice_1.zip request answer 500, while sound_1.zip succeeds.
        StubServers.failNext("/resource/voice_1.zip", 500);
        startToSizeDialog(loginAsGuest());
        clickButton(dialogWithText(SIZE_DIALOG), Dialog.BUTTON_POSITIVE);
        host.runUntil("failure", 15000, () -> dialogWithText(FAILED_DIALOG) != null);
        // The positive button goes back to the title screen (a new SplashActivity, no restart).
        clickButton(dialogWithText(FAILED_DIALOG), Dialog.BUTTON_POSITIVE);
        host.runUntil("title again", 10000, () -> host.find(SplashActivity.class) != null);
        assertNull(host.find(DownloadActivity.class));
        // No hash was stored after the failure, so the next Start checks the resources again.
        assertEquals("", host.app().getSharedPreferences("resource_hash", 0).getString("hash_value_key", ""));
        SplashActivity title = host.find(SplashActivity.class);
        waitForTitle(title);

        // sound_1 was fetched and recorded: the size and the downloads cover voice_1 only.
        StubServers.failNext("/resource/voice_1.zip", 500);
        startToSizeDialog(title);
        assertNotNull(dialogWithText("將下載 " + sizeOf("voice_1.zip") + " 的遊戲資料。"));
        clickButton(dialogWithText(SIZE_DIALOG), Dialog.BUTTON_POSITIVE);
        host.runUntil("failure", 15000, () -> dialogWithText(FAILED_DIALOG) != null);
        // The negative button downloads again.
        clickButton(dialogWithText(FAILED_DIALOG), Dialog.BUTTON_NEGATIVE);
        host.runUntil("game screen", 15000, () -> host.find(MainActivity.class) != null);
        assertEquals(1, fetches("sound_1.zip"));
        assertEquals(3, fetches("voice_1.zip"));
        assertEquals(GameServer.resourceHash(), host.app().getSharedPreferences("resource_hash", 0).getString("hash_value_key", ""));
    }

    @Test
    public void versionFileThatIsNotJsonOrFailsOffersTitleAndRetry() {
        // The next top reply points the version file URL at a zip, so the body fetched as the
        // version file is not JSON and the failure dialog appears.
        GameServer.editNext("top", body -> body.replace("version.json\"", "sound_1.zip\""));
        startToDialog(FAILED_DIALOG, loginAsGuest());
        clickButton(dialogWithText(FAILED_DIALOG), Dialog.BUTTON_POSITIVE);
        host.runUntil("title again", 10000, () -> host.find(SplashActivity.class) != null);
        SplashActivity title = host.find(SplashActivity.class);
        waitForTitle(title);

        // This time the version file request itself answers 500. The negative button then retries,
        // and the retry reaches the size dialog.
        StubServers.failNext("/resource/version.json", 500);
        startToDialog(FAILED_DIALOG, title);
        clickButton(dialogWithText(FAILED_DIALOG), Dialog.BUTTON_NEGATIVE);
        host.runUntil("size dialog", 15000, () -> dialogWithText(SIZE_DIALOG) != null);
    }

    @Test
    public void categoryWithoutListFailsAndEmptyListIsSkipped() throws Exception {
        startToSizeDialog(loginAsGuest());
        dialogWithText(SIZE_DIALOG).dismiss();
        // Calls the private download step directly through reflection, so its input can be edited
        // beforehand.
        Method fetch = DownloadActivity.class.getDeclaredMethod("downloadAndUnzipToExternalStorage", JSONObject.class);
        fetch.setAccessible(true);
        JSONObject version = new JSONObject(versionJson());
        // A version object missing the sound category leads to the failure dialog.
        version.remove("sound");
        fetch.invoke(host.find(DownloadActivity.class), version);
        host.runUntil("failure", 15000, () -> dialogWithText(FAILED_DIALOG) != null);
        dialogWithText(FAILED_DIALOG).dismiss();

        // put returns the same object, now with an empty sound list. That category is skipped,
        // only voice_1.zip is fetched, and the game screen opens.
        fetch.invoke(host.find(DownloadActivity.class), version.put("sound", new JSONArray()));
        host.runUntil("game screen", 15000, () -> host.find(MainActivity.class) != null);
        assertEquals(0, fetches("sound_1.zip"));
        assertEquals(1, fetches("voice_1.zip"));
    }

    @Test
    public void newerResourceSetFetchesOnlyTheNewZips() throws Exception {
        SplashActivity splash = loginAsGuest();
        startToSizeDialog(splash);
        clickButton(dialogWithText(SIZE_DIALOG), Dialog.BUTTON_POSITIVE);
        host.runUntil("game screen", 20000, () -> host.find(MainActivity.class) != null);

        // The stub now serves a newer resource set. All screens are closed and the app is launched
        // again to run the check from a fresh title screen.
        GameServer.bumpResources();
        for (android.app.Activity a : host.activities()) {
            a.finish();
        }
        host.step();
        SplashActivity again = (SplashActivity) host.launch();
        waitForTitle(again);
        startToSizeDialog(again);
        // Only the new zips enter the size; the first set stays at one fetch each.
        assertNotNull(dialogWithText("將下載 " + sizeOf("sound_2.zip", "voice_2.zip") + " 的遊戲資料。"));
        clickButton(dialogWithText(SIZE_DIALOG), Dialog.BUTTON_POSITIVE);
        host.runUntil("game screen", 20000, () -> host.find(MainActivity.class) != null);
        assertEquals(1, fetches("sound_1.zip"));
        assertEquals(1, fetches("voice_1.zip"));
        assertEquals(1, fetches("sound_2.zip"));
        assertEquals(1, fetches("voice_2.zip"));
        assertEquals("2024-01-02 00:00:00", host.app().getSharedPreferences("download_setting", 0).getString("download_key_voice", ""));
        assertTrue(new File(FileUtil.getExternalStoragePackageDataDir(host.app(), false), "voice_2.mp3").exists());
    }

    @Test
    public void sizeDialogUsesDecimalUnitsRoundedDown() throws Exception {
        // The activity is only created, not started, so the size text can be tested alone.
        DownloadActivity download = org.robolectric.Robolectric.buildActivity(DownloadActivity.class).create().get();
        Method message = DownloadActivity.class.getDeclaredMethod("setResouceDownloadDailogMessage", double.class);
        message.setAccessible(true);
        // Units step by 1000 and keep one decimal, cut and not rounded. For example, 1999 gives
        // 1.9 KB rather than 2.0, and 12,399,999 gives 12.3 MB.
        assertEquals("將下載 999 B 的遊戲資料。", message.invoke(download, 999d));
        assertEquals("將下載 1.0 KB 的遊戲資料。", message.invoke(download, 1000d));
        assertEquals("將下載 1.9 KB 的遊戲資料。", message.invoke(download, 1999d));
        assertEquals("將下載 12.3 MB 的遊戲資料。", message.invoke(download, 12_399_999d));
        assertEquals("將下載 2.0 GB 的遊戲資料。", message.invoke(download, 2_000_000_000d));
    }

    @Test
    public void resourceCheckReportsItsResultCodes() {
        // No local hash yet: new data, with the URL and hash of the version file.
        Outcome fresh = check(false);
        // Result 0 (new data) comes with the version file URL and the server's hash in the json
        // data.
        assertEquals(0, fresh.result);
        assertEquals("https://api.game.example/resource/version.json", fresh.data.mRequestUrl);
        assertEquals(GameServer.resourceHash(), fresh.data.mHashCode);

        // Each case edits or fails one top reply. An empty resource_hash gives 1001, a body status
        // of 503 gives 1002 with that status, an HTTP 502 gives 1003, an empty resource_url gives
        // 1004, an empty response array gives 9999, and maintenance gives 100. None of these cases
        // delivers data.
        GameServer.editNext("top", body -> body.replaceAll("\"resource_hash\":\"\\w+\"", "\"resource_hash\":\"\""));
        assertOutcome(1001, 200, check(false));
        GameServer.editNext("top", body -> body.replace("\"status\":200", "\"status\":503"));
        assertOutcome(1002, 503, check(false));
        StubServers.failNext("top", 502);
        assertOutcome(1003, 502, check(false));
        GameServer.editNext("top", body -> body.replaceAll("\"resource_url\":\"[^\"]+\"", "\"resource_url\":\"\""));
        assertOutcome(1004, 200, check(false));
        GameServer.editNext("top", body -> "{\"response\":[]}");
        assertOutcome(9999, 200, check(false));
        GameServer.setMainte(true);
        assertOutcome(100, 200, check(false));
        GameServer.setMainte(false);

        // Once the stored hash equals the server's, the normal check reports 1 with no data. The
        // forced call reports 2 and still delivers data.
        host.app().getSharedPreferences("resource_hash", 0).edit().putString("hash_value_key", GameServer.resourceHash()).commit();
        assertOutcome(1, 200, check(false));
        Outcome forced = check(true);
        assertEquals(2, forced.result);
        assertNotNull(forced.data);
    }

    /**
     * Compares the result code and the HTTP status, and requires that no json data arrived.
     */
    private static void assertOutcome(int result, int status, Outcome o) {
        assertEquals("result", result, o.result);
        assertEquals("status", status, o.status);
        assertNull("no data for " + result, o.data);
    }

    /**
     * The fields are volatile so that listener writes, on whatever thread they happen, are seen by
     * the polling loop. A result of -1 means no onResult call yet.
     */
    private static final class Outcome {
        volatile int result = -1;
        volatile int status;
        volatile ResourceDownloadJsonData data;
    }

    /**
     * A forced check calls getLatestDownloadData, and a normal one calls checkExistDownloadData;
     * both report to the same listener.
     */
    private Outcome check(boolean forced) {
        Outcome o = new Outcome();
        ResourceDownloadListener listener = new ResourceDownloadListener() {
            @Override
            public void onResult(int result, int httpStatusCode) {
                o.result = result;
                o.status = httpStatusCode;
            }

            @Override
            public void onJsonData(ResourceDownloadJsonData data) {
                o.data = data;
            }
        };
        if (forced) {
            ResourceDownloadManager.getInstance().getLatestDownloadData(host.app(), listener);
        } else {
            ResourceDownloadManager.getInstance().checkExistDownloadData(host.app(), listener);
        }
        // Waits until onResult has set a result of 0 or more.
        host.runUntil("resource check", 10000, () -> o.result >= 0);
        return o;
    }

    /** Voices from the app (the page's setting) and the opening video already seen; Start. */
    private void startToSizeDialog(SplashActivity splash) {
        startToDialog(SIZE_DIALOG, splash);
    }

    private void startToDialog(String dialog, SplashActivity splash) {
        // commit() writes the settings synchronously, so they are stored before Start is clicked.
        host.app().getSharedPreferences("app_setting", 0).edit()
                .putString("play_voice_setting_key", "appli").putBoolean("played_movie_key", true).commit();
        splash.findViewById(R.id.lib_social_btn_start).performClick();
        host.runUntil(dialog, 15000, () -> dialogWithText(dialog) != null);
    }

    /** The size dialog's text for the sum of zip_size of these zips in the last version.json served. */
    private static String sizeOf(String... zips) throws Exception {
        // Adds up zip_size for every sound or voice entry whose zip_url ends with "/" plus one of
        // the given names.
        JSONObject version = new JSONObject(versionJson());
        long sum = 0;
        for (String category : new String[] {"sound", "voice"}) {
            JSONArray list = version.getJSONArray(category);
            for (int i = 0; i < list.length(); i++) {
                for (String zip : zips) {
                    sum += list.getJSONObject(i).getString("zip_url").endsWith("/" + zip) ? list.getJSONObject(i).getLong("zip_size") : 0;
                }
            }
        }
        // The formatting below handles only B and KB, hence the bound.
        assertTrue("sizes below 1 MB here", sum > 0 && sum < 1_000_000);
        // 1 KB is 1000 B; KB are shown to one decimal, rounded down.
        return sum < 1000 ? sum + " B" : String.format("%d.%d KB", sum / 1000, sum % 1000 / 100);
    }

    /**
     * Returns the reply body of the newest version.json request, or null if there was none.
     */
    private static String versionJson() {
        String body = null;
        for (StubServers.Request r : StubServers.requests()) {
            body = r.path.equals("/resource/version.json") ? r.replyBody : body;
        }
        return body;
    }

    /**
     * Counts every request for the zip path, including ones that were answered with an error.
     */
    private static int fetches(String zip) {
        int n = 0;
        for (StubServers.Request r : StubServers.requests()) {
            n += r.path.equals("/resource/" + zip) ? 1 : 0;
        }
        return n;
    }
}
