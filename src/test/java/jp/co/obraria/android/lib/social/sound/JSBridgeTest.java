/*
 * Tests the game screen's "android" JavaScript bridge: music, sound effects and voice playback,
 * the sound and voice switches, path checks on sound files, and the sound and resource downloads.
 * Each call goes through js(...), and the host is then stepped so that dialogs, new activities and
 * WebView loads can be checked. Robolectric's MediaPlayer hooks are installed before every test,
 * so each player the bridge makes is recorded in creation order. Tests compare that list's size
 * before and after a call to show that no player was made, and read its last entry to get the
 * newest player.
 */
package jp.co.obraria.android.lib.social.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import jp.co.obraria.android.lib.social.DownloadActivity;
import jp.co.obraria.android.lib.social.GameTestCase;
import jp.co.obraria.android.lib.social.MainActivity;
import jp.co.obraria.android.lib.social.file.FileUtil;
import jp.co.obraria.appli.android.sgk.stubs.GameServer;
import jp.co.obraria.appli.android.sgk.stubs.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 7, bridge "android": sound playback on the downloaded files, sound settings and downloads. */
public class JSBridgeTest extends GameTestCase {
    /**
     * Each test gets a fresh instance, so this list holds only the players created during the
     * current test, oldest first.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /**
     * Both hooks are static on ShadowMediaPlayer and are set again before every test, so the
     * create listener always adds to this instance's list.
     */
    @Before
    public void playAnyFile() {
        // The downloaded sound files are placeholders; Robolectric's player is told they are one minute long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The second MediaInfo argument is a preparation delay of 0, so prepare finishes without
        // waiting and a started player reports isPlaying right away.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Only this test downloads the real resources; the other tests write their own files into the
     * data folder.
     */
    @Test
    public void bgmSeAndVoicePlayPauseResumeAndStopOnDownloadedFiles() {
        MainActivity first = startGame();
        JSBridge before = bridge(first, "android");
        js(() -> before.downloadResourceFiles("all"));
        host.runUntil("download dialog", 10000, () -> dialogWithText("下載遊戲資料") != null);
        clickButton(dialogWithText("下載遊戲資料"), Dialog.BUTTON_POSITIVE);
        // The game restarts after the download, so the check waits for a MainActivity other than
        // the first one.
        host.runUntil("game after download", 20000, () -> host.top() instanceof MainActivity && host.top() != first);
        MainActivity game = (MainActivity) host.top();
        JSBridge android = bridge(game, "android");

        js(() -> android.startBGMFromSoundId("1"));
        MediaPlayer bgm = lastPlayer();
        assertTrue(bgm.isPlaying());
        assertTrue("bgm_1 loops", bgm.isLooping());
        // The SE has to be loaded into the bridge's private SoundPool before it can be played; the
        // assertion shows that id "2" plays se_1.mp3 from the data folder.
        js(() -> android.initSEFromSoundId("2"));
        js(() -> android.startSEFromSoundId("2"));
        SoundPool se = (SoundPool) field(android, "mSoundPool");
        assertTrue(shadowOf(se).wasPathPlayed(dataDir() + "/se_1.mp3"));
        js(() -> android.startVoiceFromSoundId("1"));
        MediaPlayer voice = lastPlayer();
        assertTrue(voice.isPlaying());

        // Covering the game pauses the music but releases the voice player (state END), so after
        // uncover only the music resumes.
        Activity cover = cover();
        assertFalse("bgm paused", bgm.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(voice).getState());
        uncover(cover);
        assertTrue("bgm resumed", bgm.isPlaying());

        // The old voice player was released, so this call has to create a new one.
        js(() -> android.startVoiceFromSoundId("1"));
        MediaPlayer voice2 = lastPlayer();
        assertTrue(voice2.isPlaying());
        js(() -> android.stopVoiceFromSoundId("1"));
        assertFalse("voice stopped", voice2.isPlaying());
        assertTrue("bgm goes on", bgm.isPlaying());
        // Stopping leaves the music player in STOPPED rather than END, so stop and release are
        // checked separately.
        js(() -> android.stopBGMFromSoundId("1"));
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(bgm).getState());
    }

    /**
     * A copy of the file one level above the data folder checks that "../" names are refused.
     */
    @Test
    public void filePathsStayInsideTheDataFolder() throws Exception {
        MainActivity game = openGame();
        JSBridge android = bridge(game, "android");
        byte[] bytes = "bgm".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(dataDir(), "bgm_t.mp3").toPath(), bytes);
        Files.write(new File(new File(dataDir()).getParentFile(), "outside.mp3").toPath(), bytes);
        String hash = sha1(bytes);

        assertEquals(dataDir() + "/bgm_t.mp3", android.getFilePath("bgm_t.mp3"));
        assertNull(android.getFilePath("../outside.mp3"));
        // existsSoundFile returns 1 when the file exists and its SHA-1 matches, -1 when it exists
        // but the hash differs, and 0 when it is missing or outside the folder.
        assertEquals(1, android.existsSoundFile("bgm_t.mp3", hash));
        assertEquals(-1, android.existsSoundFile("bgm_t.mp3", "0000"));
        assertEquals(0, android.existsSoundFile("none.mp3", hash));
        assertEquals(0, android.existsSoundFile("../outside.mp3", hash));

        // If no new player is recorded by the two plays below, no MediaPlayer was made for the
        // outside file.
        int made = players.size();
        js(() -> android.playSoundFile("../outside.mp3", "loop"));
        js(() -> android.playVoiceSoundFile("../outside.mp3", ""));
        assertEquals("nothing outside is played", made, players.size());
        js(() -> android.playSoundFile("bgm_t.mp3", "loop"));
        assertTrue(lastPlayer().isPlaying());
    }

    @Test
    public void soundAndVoiceSwitchesReleaseAndSkipPlayback() throws Exception {
        MainActivity game = openGame();
        JSBridge android = bridge(game, "android");
        Files.write(new File(dataDir(), "bgm_t.mp3").toPath(), new byte[] {1});
        Files.write(new File(dataDir(), "voice_t.mp3").toPath(), new byte[] {2});
        js(() -> android.playSoundFile("bgm_t.mp3", "loop"));
        MediaPlayer bgm = lastPlayer();
        js(() -> android.playVoiceSoundFile("voice_t.mp3", ""));
        MediaPlayer voice = lastPlayer();
        assertTrue(bgm.isPlaying() && voice.isPlaying());

        // Turning a switch OFF releases the player that is playing, so both end in END without
        // another play call.
        js(() -> android.soundSetting("OFF"));
        js(() -> android.voiceSetting("OFF"));
        js(() -> android.playSoundFile("bgm_t.mp3", "loop"));
        js(() -> android.playVoiceSoundFile("voice_t.mp3", ""));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(bgm).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(voice).getState());
        // The count is taken after the two plays made while OFF, so the next assertion covers only
        // the play that follows.
        int made = players.size();
        js(() -> android.playSoundFile("bgm_t.mp3", "loop"));
        assertEquals("sound off plays nothing", made, players.size());
        assertFalse(host.app().getSharedPreferences("app_setting", 0).getBoolean("sound_setting_key", true));
        assertFalse(host.app().getSharedPreferences("app_setting", 0).getBoolean("voice_setting_key", true));

        // The stored switch holds for the next game screen too.
        game.finish();
        // The step destroys the finished game screen before the new one is started, so only one
        // game screen reads the stored switches.
        host.step();
        MainActivity again = (MainActivity) host.start(new android.content.Intent(host.app(), MainActivity.class));
        JSBridge next = bridge(again, "android");
        js(() -> next.playSoundFile("bgm_t.mp3", "loop"));
        assertEquals(made, players.size());
        js(() -> next.soundSetting("ON"));
        js(() -> next.playSoundFile("bgm_t.mp3", "loop"));
        assertTrue(lastPlayer().isPlaying());
    }

    /**
     * Each new music or voice play releases the previous player of that kind before starting, even
     * when the same voice file is replayed.
     */
    @Test
    public void nextMusicOrVoiceReleasesThePlayerBefore() throws Exception {
        MainActivity game = openGame();
        JSBridge android = bridge(game, "android");
        for (String name : new String[] {"bgm_a.mp3", "bgm_b.mp3", "voice_t.mp3"}) {
            Files.write(new File(dataDir(), name).toPath(), new byte[] {1});
        }
        js(() -> android.playSoundFile("bgm_a.mp3", "loop"));
        MediaPlayer first = lastPlayer();
        js(() -> android.playSoundFile("bgm_b.mp3", "loop"));
        assertTrue(lastPlayer().isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        js(() -> android.playVoiceSoundFile("voice_t.mp3", ""));
        MediaPlayer voice = lastPlayer();
        js(() -> android.playVoiceSoundFile("voice_t.mp3", ""));
        assertTrue(lastPlayer().isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(voice).getState());
    }

    @Test
    public void soundDownloadDialogChecksTheZipHashThenOpensRedirectOrError() throws Exception {
        MainActivity game = openGame();
        JSBridge android = bridge(game, "android");
        // Bumping the server's resources first makes the sound zip exist for this test.
        GameServer.bumpResources();
        String zip = "https://api.game.example/resource/sound_2.zip";
        String hash;
        // The expected hash is the SHA-1 of the exact bytes the server sends for the zip.
        try (InputStream in = new URL(zip).openStream()) {
            hash = sha1(in.readAllBytes());
        }

        // With the wrong hash the bridge loads the error address and extracts nothing; with the
        // right hash it extracts bgm_2.mp3 and loads the redirect address.
        js(() -> android.downloadSoundFile(soundJson(zip, "0000")));
        clickButton(dialogWithText("Download the event sounds?"), Dialog.BUTTON_POSITIVE);
        host.runUntil("error page", 10000, () -> web(game).getLastLoadedUrl().endsWith("#sound_ng"));
        assertFalse(new File(dataDir(), "bgm_2.mp3").exists());

        js(() -> android.downloadSoundFile(soundJson(zip, hash)));
        clickButton(dialogWithText("Download the event sounds?"), Dialog.BUTTON_POSITIVE);
        host.runUntil("redirect", 10000, () -> web(game).getLastLoadedUrl().endsWith("#sound_ok"));
        assertTrue(new File(dataDir(), "bgm_2.mp3").exists());
    }

    @Test
    public void resourceRedownloadDiffAndFull() {
        MainActivity game = openGame();
        JSBridge android = bridge(game, "android");
        // commit writes the value synchronously, so the bridge reads this hash on the very next
        // call and treats the resources as current.
        host.app().getSharedPreferences("resource_hash", 0).edit().putString("hash_value_key", GameServer.resourceHash()).commit();

        js(() -> android.downloadResourceFiles("diff"));
        host.runUntil("up to date", 10000, () -> dialogWithText("已是最新的遊戲資料。") != null);
        dialogWithText("已是最新的遊戲資料。").dismiss();

        // Only the next request to "top" fails with 500, so the "diff" call below shows the
        // connection-error dialog and later calls succeed.
        StubServers.failNext("top", 500);
        js(() -> android.downloadResourceFiles("diff"));
        host.runUntil("connection error", 10000, () -> dialogWithText("連線失敗，請稍後再試。") != null);
        dialogWithText("連線失敗，請稍後再試。").dismiss();

        // Full: fetched although the hash is current; the stored hash is dropped first.
        js(() -> android.downloadResourceFiles("all"));
        host.runUntil("download screen", 10000, () -> host.top() instanceof DownloadActivity);
        assertNull(host.app().getSharedPreferences("resource_hash", 0).getString("hash_value_key", null));
        assertEquals(GameServer.resourceHash(), host.top().getIntent().getStringExtra("resource_hash"));
        // The download screen is finished and popped, so the next runUntil waits for a new
        // DownloadActivity.
        host.top().finish();
        host.step();

        host.app().getSharedPreferences("resource_hash", 0).edit().putString("hash_value_key", GameServer.resourceHash()).commit();
        // The stored hash is now one version behind the server's, so "diff" has to open the
        // download screen with the new hash and a resource URL.
        GameServer.bumpResources();
        js(() -> android.downloadResourceFiles("diff"));
        host.runUntil("download screen", 10000, () -> host.top() instanceof DownloadActivity);
        assertEquals(GameServer.resourceHash(), host.top().getIntent().getStringExtra("resource_hash"));
        assertNotNull(host.top().getIntent().getStringExtra("resourceUrl"));
    }

    /**
     * The 100 ms of host time let the bridge's posted work create and start the player; the get
     * fails if no player was made.
     */
    private MediaPlayer lastPlayer() {
        host.runFor(100);
        return players.get(players.size() - 1);
    }

    private String dataDir() {
        return FileUtil.getExternalStoragePackageDataDir(host.app(), true);
    }

    /**
     * The zip URL is URL-encoded here, while the redirect and error values are already encoded and
     * end in the #sound_ok and #sound_ng fragments the test waits for.
     */
    private static String soundJson(String zip, String hash) {
        String enc = URLEncoder.encode(zip, StandardCharsets.UTF_8);
        return "{\"url\":\"" + enc + "\",\"hash\":\"" + hash + "\",\"redirect\":\"https%3A%2F%2Fweb.game.example%2F%23sound_ok\","
                + "\"error\":\"https%3A%2F%2Fweb.game.example%2F%23sound_ng\",\"message\":\"Download the event sounds?\"}";
    }

    /**
     * Two lower-case hex digits are written per digest byte, so 20 bytes give 40 characters; a
     * negative byte such as -1 formats as "ff" because %x on a byte adds 256.
     */
    private static String sha1(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
