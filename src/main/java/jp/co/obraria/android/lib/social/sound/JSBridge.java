/*
 * Exposes native sound playback, resource downloads, account binding and analytics calls to the
 * page loaded in a WebView. Each @JavascriptInterface method takes arguments from script and
 * reports outcomes back by loading javascript: URLs such as initError or initSuccess. Background
 * music runs through one MediaPlayerInner wrapper and voice through a second; both share the
 * requested-track fields, the on/off flags kept in SharedPreferences, and a map of decrypted
 * MediaPlayer objects that decryptEncryptedBGMSoundFiles fills before any encrypted track is
 * started. Sound effects use a SoundPool that initSESoundFiles must build before the play, pause,
 * resume or stop calls do anything. Sound IDs are turned into file names through sound.json or
 * voice.json in the external data directory, and track changes pass through a main-thread handler
 * that fades the old track out and then stops, swaps or releases it.
 */
package jp.co.obraria.android.lib.social.sound;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.weltenia.aid.WelteniaAID;
import com.weltenia.commons.misc.WelteniaPackageUtil;
import com.daldelia.isweetysdk.daldeLia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.obraria.android.lib.social.Consts;
import jp.co.obraria.android.lib.social.DownloadActivity;
import jp.co.obraria.android.lib.social.MainActivity;
import jp.co.obraria.android.lib.social.R;
import jp.co.obraria.android.lib.social.Utilities;
import jp.co.obraria.android.lib.social.download.ResourceDownloadJsonData;
import jp.co.obraria.android.lib.social.download.ResourceDownloadListener;
import jp.co.obraria.android.lib.social.download.ResourceDownloadManager;
import jp.co.obraria.android.lib.social.file.DialogManager;
import jp.co.obraria.android.lib.social.file.FileUtil;
import jp.co.obraria.android.lib.social.file.Utils;
import jp.co.obraria.app.android.lib.crypt.CYDecrypt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResourceDownloadListener so that the download manager, started from
 * downloadResourceFiles, reports back to this same object through onResult and onJsonData.
 */
public class JSBridge implements ResourceDownloadListener{

    /**
     * Volume bounds for MediaPlayer.setVolume, which takes 0.0 to 1.0 per channel.
     * setGlobalBGMVolume drops values outside VOLUME_MIN..VOLUME_MAX, and VOLUME_DEF (0.1) is the
     * level BGM is lowered to while an encrypted voice plays.
     */
    static final float VOLUME_MAX = 1.0f;
    static final float VOLUME_MIN = (float) 0.0;
    static final float VOLUME_DEF = (float) 0.1;

    /**
     * These are loop iteration counts, not milliseconds. With FADE_SOUND_VOLUME_SET_TIMES at 10,
     * the fade-in changes volume every 20000000 / 10 = 2000000 iterations and the fade-out every
     * 10000000 / 10 = 1000000, and both loops break after nine volume steps.
     */
    static final int FADE_TIME_MAX = 20000000;
    static final int FADE_OUT_TIME_MAX = 10000000;
    static final int FADE_SOUND_VOLUME_SET_TIMES = 10;

    private MainActivity mActivity;
    private WebView mWebview;
    private Context mContext;
    
    /**
     * The BGM and voice wrappers. They are null before first use and after a full release, so
     * every caller checks for null first. releaseEncryptedBGMSoundFiles compares soundMap entries
     * against the player of each wrapper to keep decrypted players that are still in use.
     */
    private MediaPlayerInner mMediaPlayerInner;
    private MediaPlayerInner mMediaPlayerInnerForVoice;

    static final String TAG = "JSBridge";
    /**
     * Cached on/off flags. isSoundPlay is loaded from preferences in the constructor through
     * getSoundSetting, while isVoicePlay starts true and changes only through voiceSetting. Both
     * are written back with commit() whenever they change.
     */
    private boolean isSoundPlay = true;
    private boolean isVoicePlay = true;
    /**
     * Sound-effect state built by initSESoundFiles. Keys are the file names exactly as passed from
     * script, and each value holds the SoundPool sound ID plus every stream ID returned by play.
     */
    private Map<String, SoundData> mSoundSEList;
    private SoundPool mSoundPool;

    /**
     * Static, so the text built in the most recent constructor call is what every reader sees.
     */
    public static String mDebugInfo;

    /**
     * Decrypted players keyed by file name. The map stays null until the first
     * decryptEncryptedBGMSoundFiles call, and the encrypted start, stop and release paths read it
     * without a null check, so decryption has to come first.
     */
    private Map<String, MediaPlayer> soundMap = null;
    /**
     * isPaused is set by pauseSoundFile and makes playSoundFile report code 2 until
     * resumeSoundFile clears it. isVoicePaused plays the same role for voice but is set only by
     * pauseVoice.
     */
    public boolean isPaused;
    public boolean isVoicePaused;
    private String mUpdateLocalStoregeJavascript = null;
    /**
     * True while an encrypted voice is playing. It caps each BGM fade-in step at 0.1, makes
     * playEncryptVoiceSoundFile ignore new voices, and is cleared on completion, on
     * stopEncryptedVoiceFromSoundId and in resetVoice.
     */
    private boolean isPlayingVoice = false;

    /**
     * The BGM track most recently requested. It is recorded even while paused so that
     * resumeSoundFile can start it later, and the fade-out handler reads these same fields to
     * build the next player, so they must be set before stopSoundFadeOut posts its message.
     */
    private Uri mPlaySoundFileUri;
    private String mPlaySoundFilename;
    private boolean mPlaySoundIsLoop;

    /**
     * Voice counterparts of the requested-track fields, written by playVoiceSoundFile and
     * playEncryptVoiceSoundFile and cleared when voice is turned off.
     */
    private Uri mPlaySoundFileUriForVoice;
    private String mPlaySoundFilenameForVoice;
    private boolean mPlaySoundIsLoopForVoice;


    /**
     * External package data directory with a trailing separator. getPlaySoundInfoFromSoundId
     * appends sound.json or voice.json to it directly.
     */
    private final String mExternalAppPath;

    /**
     * The only two download types downloadResourceFiles accepts; any other string is logged and
     * ignored.
     */
    private final String DL_TYPE_FULL = "all";
    private final String DL_TYPE_DIFF = "diff";

    private SharedPreferences sPrefs;
    private String localStorageUuid = "";

    /**
     * Bound to the main looper, so the fade and the follow-up player action run on the UI thread
     * in the order the messages were posted. The fade only runs while the player reports playing.
     * msg.what then picks the action, and any value other than 0, 1 or 3, BGM_STOP_AND_INIT
     * included, releases the player and forgets the requested track.
     */
    public Handler mFadeOutHandler = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg) {
            if (mMediaPlayerInner == null ) {
                return;
            }
            
            if (mMediaPlayerInner != null &&  mMediaPlayerInner.isPlaying()) {
                float volumeLevel = (float) 1.0;
                int callCount = 0;
                int volumeSetTime = 1;

                // The volume drops by 0.1 each time callCount reaches a multiple of 1000000: it
                // becomes 0.9 at 1000000, 0.8 at 2000000, and so on. The break fires when
                // volumeSetTime reaches 10, after the ninth step, which leaves the volume near
                // 0.1. All steps happen inside this one handler call.
                for (callCount = 0; callCount < FADE_OUT_TIME_MAX; callCount++) {
                    if (callCount == volumeSetTime * (FADE_OUT_TIME_MAX / FADE_SOUND_VOLUME_SET_TIMES)) {
                        volumeSetTime++;
                        volumeLevel = volumeLevel - (float) 0.1;
                        if ( volumeLevel < 0 ) {
                            volumeLevel = 0;
                        }
                        mMediaPlayerInner.setVolume(volumeLevel, volumeLevel);
                        if (volumeSetTime == FADE_SOUND_VOLUME_SET_TIMES) {
                            break;
                        }
                    }
                }
            }

            // Keeps the wrapper and its file name. A later playSoundFile for the same file can
            // then call prepareAsync from STOPED without rebuilding the wrapper.
            if (msg.what == BGM_STOP_ONLY) {
                Log.d(TAG, "mFadeOutHandler status = BGM_STOP_ONLY");
                mMediaPlayerInner.stop();
            } else if (msg.what == BGM_STOP_AND_NEXT_PLAY) {
                Log.d(TAG, "mFadeOutHandler status = BGM_STOP_AND_NEXT_PLAY");

                // Reuses the same wrapper. createMediaPlayer releases the old unencrypted player
                // and builds one for the recorded track, and prepareAsync leads to onPrepared,
                // which starts playback at volume 0 and triggers the fade-in through
                // mMediaPlayerHandler.
                mMediaPlayerInner.stop();
                mMediaPlayerInner.createMediaPlayer(mPlaySoundFileUri, mPlaySoundFilename, mPlaySoundIsLoop);
                mMediaPlayerInner.initialize();
                mMediaPlayerInner.prepareAsync();
            } else if (msg.what == BGM_STOP_AND_NEXT_PLAY_ENCRYPT) {
                Log.d(TAG, "mFadeOutHandler status = BGM_STOP_AND_NEXT_PLAY_ENCRYPT");

                // For an encrypted track, stop() has already swapped in a freshly decrypted copy
                // of the old file. initializeForEncrypt then adopts the soundMap player for the
                // new file, which is treated as prepared, so start() plays it at once and no
                // fade-in follows.
                mMediaPlayerInner.stop();

                mMediaPlayerInner.initializeForEncrypt(mPlaySoundFileUri, mPlaySoundFilename, mPlaySoundIsLoop, soundMap.get(mPlaySoundFilename));
                mMediaPlayerInner.start();
                
            } else {
                Log.d(TAG, "mFadeOutHandler status = BGM_STOP_AND_INIT");
                mMediaPlayerInner.stop();
                mMediaPlayerInner.release();
                mMediaPlayerInner = null;
                mPlaySoundFilename = null;
                mPlaySoundFileUri = null;
                mPlaySoundIsLoop = false;
            }
        }
    };

    /**
     * Action codes for mFadeOutHandler, carried in Message.what by stopSoundFadeOut.
     */
    static final int BGM_STOP_ONLY = 0;
    static final int BGM_STOP_AND_NEXT_PLAY = 1;
    static final int BGM_STOP_AND_INIT = 2;
    static final int BGM_STOP_AND_NEXT_PLAY_ENCRYPT = 3;

    /**
     * SOUND_ON is the only value that enables sound or voice; any other non-empty string turns it
     * off. ENCRYPT_KEY_FILE_NAME names the asset whose text getAssetsFile reads and passes to
     * CYDecrypt together with each file path.
     */
    public final static String SOUND_ON = "ON";
    public final static String SOUND_OFF = "OFF";
    public final static String ENCRYPT_KEY_FILE_NAME = "sgk.cyh";

    /**
     * Values stored under play_voice_setting_key. playVoiceSetting maps any unrecognised value to
     * PLAY_VOICE_TYPE_SERVER, which is also the default setUserId falls back to.
     */
    public final static String PLAY_VOICE_TYPE_APPLI = "appli";
    public final static String PLAY_VOICE_TYPE_TUTORIAL = "tutorial";
    public final static String PLAY_VOICE_TYPE_SERVER = "server";

    /**
     * The context is cast to MainActivity without a check, so anything else throws
     * ClassCastException. It is also cast to Activity for runOnUiThread. Reading the stored BGM
     * flag here makes isSoundPlay reflect the last soundSetting call from an earlier session.
     */
    public JSBridge(final Context cotext, WebView webview) {
        mContext = cotext;
        mActivity = (MainActivity)cotext;
        mWebview = webview;

        isPaused = false;
        isVoicePaused = false;
        mPlaySoundFileUri = null;
        mPlaySoundFilename = null;
        mPlaySoundIsLoop = false;

        mExternalAppPath = FileUtil.getExternalStoragePackageDataDir(mContext, true) + File.separator;
        sPrefs = mContext.getSharedPreferences(Consts.APP_SETTING_FILE_NAME, Context.MODE_PRIVATE);

        getSoundSetting();

        mDebugInfo = "Debug-infos:";
        mDebugInfo += " OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
        mDebugInfo += " OS API Level: " + android.os.Build.VERSION.SDK_INT;
        mDebugInfo += " Device: " + android.os.Build.DEVICE;
        mDebugInfo += " Model (and Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";
    }

    /**
     * Returns 0 when the name is null, resolves outside the data directory, or names a missing
     * file. Returns 1 when the hash from Utils.getSha1Hash equals _hash, ignoring case. Returns -1
     * when the file exists but the hashes differ or either hash is null; for example, a present
     * file checked with a null _hash gives -1.
     */
    @JavascriptInterface
    public int existsSoundFile(String _file, String _hash) {
        if (_file == null) {
            return 0;
        }

        String path = resolveDataFilePath(_file);
        if (path == null) {
            return 0;
        }
        File srcFile = new File(path);

        if (!srcFile.exists()) {
            return 0;
        }

        String currentFileHash = Utils.getSha1Hash(path);
        if (currentFileHash != null && _hash != null) {
            if (currentFileHash.equalsIgnoreCase(_hash)) {
                return 1;
            }
        }

        return -1;
    }

    /**
     * Expects a JSON object with url, hash, redirect, error and message. url, redirect and error
     * are URL-decoded as UTF-8, while hash and message are used as given. A missing key throws
     * JSONException, which is saved and logged, and then no dialog opens.
     */
    @JavascriptInterface
    public void downloadSoundFile( String param ) {
        if ( param != null ) {
            try {
                JSONObject json = new JSONObject( param );
                String downloadUrl = URLDecoder.decode(json.getString("url"), "utf-8");
                String downloadHash = json.getString("hash");
                String redirect = URLDecoder.decode(json.getString("redirect"), "utf-8");
                String redirectError = URLDecoder.decode(json.getString("error"), "utf-8");
                String message = json.getString("message");

                // When both url and redirect are the string 0, there is nothing to download or
                // redirect to, so the call ends without a dialog.
                if (downloadUrl.toString().equals("0") &&  redirect.toString().equals("0")) {
                    return;
                }

                // A URL that fails the pattern only produces a toast; the dialog below still opens
                // with that same URL.
                if (!downloadUrl.toString().matches("^(https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$")) {
                    Toast.makeText(mContext, "ZIPURLが不正のようです。", Toast.LENGTH_LONG).show();
                }

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // JavascriptInterface calls arrive on a WebView background thread, so the
                        // dialog is built inside this Runnable on the UI thread. DialogManager
                        // receives every decoded value and starts the download flow itself.
                        DialogManager dialogmanager = new DialogManager(mContext, mWebview, message, downloadUrl, redirect, redirectError, downloadHash);
                        dialogmanager.startDownloadDialog();
                    }
                });
            } catch (JSONException e) {
                Consts.saveException(e);
                Log.e(TAG, e.toString());
            } catch (UnsupportedEncodingException e) {
                Consts.saveException(e);
            }
        }
    }

    /**
     * A null or empty flag is ignored. Otherwise the flag is committed at once, and it only
     * affects later calls: a playing BGM keeps playing until the next playSoundFile, stopSoundFile
     * or resumeSoundFile sees the new value.
     */
    @JavascriptInterface
    public void soundSetting( final String _soundFlag ) {
        Log.d(TAG, "soundSetting()");
        if ( _soundFlag == null || _soundFlag.equals("")) {
            return;
        }
        isSoundPlay = (_soundFlag.equals(SOUND_ON));
        
        SharedPreferences.Editor editor = sPrefs.edit();
        editor.putBoolean("sound_setting_key", isSoundPlay).commit();
    }
    

    @JavascriptInterface
    public void voiceSetting( final String _voiceFlag ) {
        Log.d(Consts.TAG, "JSBridge#voiceSetting() voiceFlag = " + _voiceFlag);
        if (_voiceFlag == null || _voiceFlag.equals("")) {
            return;
        }
        isVoicePlay = (_voiceFlag.equals(SOUND_ON));
        SharedPreferences.Editor editor = sPrefs.edit();
        editor.putBoolean("voice_setting_key", isVoicePlay).commit();
    }

    /**
     * The stored string is later written into the page's localStorage by setUserId. For example, a
     * value of foo is stored as server.
     */
    @JavascriptInterface
    public void playVoiceSetting( final String _playType ) {
        Log.d(TAG, "playVoiceSetting() playType = " + _playType);
        if (TextUtils.isEmpty(_playType)) {
            return;
        }

        String playType = "";
        if (_playType.equals(PLAY_VOICE_TYPE_APPLI)) {
            //再生種別：アプリ
            playType = PLAY_VOICE_TYPE_APPLI;
        } else if (_playType.equals(PLAY_VOICE_TYPE_TUTORIAL)) {
            //再生種別：チュートリアル
            playType = PLAY_VOICE_TYPE_TUTORIAL;
        } else {
            //再生種別：サーバ
            playType = PLAY_VOICE_TYPE_SERVER;
        }

        SharedPreferences.Editor editor = sPrefs.edit();
        editor.putString("play_voice_setting_key", playType).commit();
    }

    /**
     * The volume arrives as text; internal callers build it by concatenation, so "" + VOLUME_DEF
     * gives "0.1". Out-of-range or unparsable values are dropped silently.
     * MediaPlayerInner.setVolume applies the value only in PLAYING or PREPARED, so a paused or
     * stopped BGM keeps its old level.
     */
    @JavascriptInterface
    public void setGlobalBGMVolume( final String VolumeString ) {
        if (VolumeString == null) {
            Log.v(TAG, "setGlobalBGMVolume() volume is null");
            return;
        }
        try {
            float volume = Float.parseFloat(VolumeString);
            if (mMediaPlayerInner != null &&
               (VOLUME_MIN <= volume && volume <= VOLUME_MAX)) {
                mMediaPlayerInner.setVolume(volume, volume);
            }
        } catch (NumberFormatException e) {
            Consts.saveException(e);
            return;
        }
    }

    /**
     * Not exposed to script. It sets isPaused even when no player exists, so a playSoundFile that
     * arrives before resumeSoundFile only records the track and reports code 2.
     */
    public void pauseSoundFile() {
        Log.v(TAG, "pauseSoundFile()");
        if (mMediaPlayerInner != null) {
            mMediaPlayerInner.pause();
        }
        isPaused = true;
    }
    
    /**
     * The filename only has to be non-null; it is not compared with the playing track, so any name
     * stops the current BGM. With sound on, the wrapper is kept in STOPED for a later restart;
     * with sound off, it is released through BGM_STOP_AND_INIT.
     */
    @JavascriptInterface
    public void stopSoundFile( String filename ) {
        Log.v(TAG, "stopSoundFile()");
        if (mMediaPlayerInner != null) {
            if (filename != null) {
                if (isSoundPlay) {
                    stopSoundFadeOut(BGM_STOP_ONLY);
                } else {
                    stopSoundFadeOut(BGM_STOP_AND_INIT);
                }
                
                if (isPaused) {
                    isPaused = false;
                }
            }
        }
    }

    /**
     * Does nothing unless pauseSoundFile ran first. With sound off, any player is released rather
     * than resumed. A PAUSED wrapper for the recorded track restarts in place and posts its status
     * so that mMediaPlayerHandler runs the fade-in again. If the track changed during the pause,
     * or the wrapper is not PAUSED, a new wrapper is built for the recorded track and prepared.
     */
    public void resumeSoundFile(){
        Log.v( TAG, "resumeSoundFile" );
        if (!isPaused) {
            return;
        }
        Log.v( TAG, "resumeSoundFile isPaused = " + isPaused );
        isPaused = false;

        if (!isSoundPlay) {
            if (mMediaPlayerInner != null) {
                mMediaPlayerInner.release();
                mMediaPlayerInner = null;
                mPlaySoundFilename = null;
                mPlaySoundFileUri = null;
                mPlaySoundIsLoop = false;
            }
            return;

        } else if (mMediaPlayerInner != null &&
            mMediaPlayerInner.status == MediaPlayerInner.PAUSED) {
            //ポーズ状態のBGMがある場合
            
            if (mPlaySoundFileUri == null || mPlaySoundFilename == null) {
                return;
            }

            if (mMediaPlayerInner.getFilename() != null && mMediaPlayerInner.getFilename().equals(mPlaySoundFilename)) {
                //ポーズにしたBGMをそのまま再開
                mMediaPlayerInner.start();
                mMediaPlayerHandler.sendEmptyMessage(mMediaPlayerInner.status);
                
            } else {
                // 新たにBGMを作り直す
                mMediaPlayerInner = new MediaPlayerInner(mContext, mPlaySoundFileUri, mPlaySoundFilename, mPlaySoundIsLoop);
                mMediaPlayerInner.prepareAsync();
            }

        } else {
            if (mPlaySoundFilename != null) {
                //BGMの復帰
                Log.v(TAG, "mMediaPlayerInner = null");
                mMediaPlayerInner = new MediaPlayerInner(mContext, mPlaySoundFileUri, mPlaySoundFilename, mPlaySoundIsLoop);
                mMediaPlayerInner.prepareAsync();
                isPaused = false;
            }
        }
    }

    @JavascriptInterface
    public void playSoundFile( String _filename, String _status ) {
        // A non-empty name that resolves outside the data directory fails here with code 1 before
        // anything else runs. A null name passes both checks and, with sound on, clears the
        // recorded track and reports code 1 further down.
        if (_filename != null && _filename.length() > 0 && getFilePath(_filename) == null) {
            Log.d(TAG, "javascript:initError({'code':'1'})");
            wrapLoadUrl("javascript:initError({'code':'1','message':'FileIsNotFound','filename':'" + _filename + "'})");
            return;
        }
        Log.v(TAG, "playSoundFile filename = " + _filename + ", status = " + _status);
        
        if (_filename != null && _filename.length() < 1 ) {
            return;
        }

        // With sound off, code 3 is reported only when there was a player to release; with no
        // player the call returns silently.
        if ( !isSoundPlay ) { 
            //サウンドオフの場合
            if ( mMediaPlayerInner != null ) {
                mMediaPlayerInner.release();
                mMediaPlayerInner = null;
                mPlaySoundFilename = null;
                mPlaySoundFileUri = null;
                mPlaySoundIsLoop = false;

                Log.d(TAG, "javascript:initError({'code':'3'})");
                wrapLoadUrl("javascript:initError({'code':'3','message':'Sound is set to OFF'})");
                return;
            }
        } else {
            // The requested track is recorded before the pause check so that resumeSoundFile can
            // start it. The status string loop is the only value that enables looping.
            mPlaySoundIsLoop = false;
            if (_status != null && _status.equals("loop")) {
                mPlaySoundIsLoop = true;
            }

            mPlaySoundFilename = _filename;
            if (_filename != null) {
                mPlaySoundFileUri = Uri.parse( getFilePath( _filename ) );
            }

            if (isPaused) {
                Log.d(TAG, "javascript:initError({'code':'2'})");
                wrapLoadUrl("javascript:initError({'code':'2','message':'Now Pauseing'})");
                return;
            }

            if (mPlaySoundFilename == null) {
                if (mMediaPlayerInner != null) {
                    stopSoundFadeOut(BGM_STOP_ONLY);
                }

                Log.d(TAG, "javascript:initError({'code':'1'})");
                wrapLoadUrl("javascript:initError({'code':'1','message':'FileIsNotFound','filename':'" + _filename + "'})");
                return;
            }
            // path cannot be null here: empty names returned earlier, null names returned just
            // above, and unresolvable non-empty names were rejected by the first check.
            String path = getFilePath(mPlaySoundFilename);
            File targetFile = new File(path);

            if (!targetFile.exists()) {
                if (mMediaPlayerInner != null) {
                    stopSoundFadeOut(BGM_STOP_ONLY);
                }

                Log.d(TAG, "javascript:initError({'code':'1'})");

                wrapLoadUrl("javascript:initError({'code':'1','message':'FileIsNotFound','filename':'" + _filename + "'})");

                return;
            }

            Log.d(TAG, "playSoundFile targetFile.exists() = ture");
            // A wrapper is created only when none exists or the existing one was released, since
            // release clears the file name. An existing wrapper for another track is kept so that
            // it can fade out.
            if (mMediaPlayerInner == null || mMediaPlayerInner.getFilename() == null) {
                mMediaPlayerInner = new MediaPlayerInner(mContext, mPlaySoundFileUri, mPlaySoundFilename, mPlaySoundIsLoop);
            }

            //アプリが非アクティブな場合は再生しない
            if (Consts.isAppNotActive) {
                Log.d(TAG, "playSoundFile() App is not active");
                return;
            }

            // 現在鳴っている音楽と流したい音楽が異なる場合にフェードアウトさせる
            if (mPlaySoundFilename != null && mMediaPlayerInner.getFilename() != null &&
                !mMediaPlayerInner.getFilename().equals(mPlaySoundFilename)) {

                // Returns without starting anything; the fade-out handler stops the old track and
                // builds the new one from the recorded fields. Example: while a.ogg plays, a
                // request for b.ogg fades a.ogg down, then runs createMediaPlayer for b.ogg and
                // prepareAsync, and onPrepared starts b.ogg at 0 and fades it in.
                stopSoundFadeOut(BGM_STOP_AND_NEXT_PLAY);

                return;
            } else if (!mMediaPlayerInner.isPlaying() && mMediaPlayerInner.getFilename() != null &&
                mMediaPlayerInner.getFilename().equals(mPlaySoundFilename)) {

                // Covers a fresh INITIALIZED wrapper and one left in STOPED by stopSoundFile.
                // prepareAsync refuses while PAUSED and returns false in PREPARE or PREPARED, so
                // repeated requests during preparation have no effect.
                try {
                    mMediaPlayerInner.prepareAsync();
                } catch (IllegalStateException e) {
                    Consts.saveException(e);
                    mMediaPlayerInner.stop();
                    mMediaPlayerInner.prepareAsync();
                }
            } else if (mMediaPlayerInner.isPlaying() && mMediaPlayerInner.getFilename() != null &&
                mMediaPlayerInner.getFilename().equals(mPlaySoundFilename)) {

            }
        }
    }

    /**
     * Runs from mMediaPlayerHandler once a player reports PLAYING, just after onPrepared set the
     * volume to 0. It raises the volume by 0.1 every 2000000 iterations for nine steps, ending
     * near 0.9. While isPlayingVoice is true, each step is capped at 0.1 to keep BGM under the
     * voice. It is skipped entirely while isPaused.
     */
    private void playSoundFadeIn( boolean isLoop ) {
        if (isPaused) {
            return;
        }

        // フェードイン効果を行う
        int callCount = 0;
        float maxVolume = 1.0f;
        float volumeLevel = 0;
        int volumeSetTime = 1;

        for (callCount = 0; callCount < FADE_TIME_MAX; callCount++) {
            if (callCount == volumeSetTime * (FADE_TIME_MAX / FADE_SOUND_VOLUME_SET_TIMES)) {
                volumeSetTime++;
                volumeLevel = volumeLevel + (float) 0.1;
                if (isPlayingVoice) {
                    if (volumeLevel > (float) 0.1) {
                        volumeLevel = (float) 0.1;
                    }
                } else {
                    if (volumeLevel > maxVolume) {
                        volumeLevel = maxVolume;
                    }
                }
                mMediaPlayerInner.setVolume(volumeLevel, volumeLevel);
                if (volumeSetTime == FADE_SOUND_VOLUME_SET_TIMES) {
                    break;
                }
            }
        }
    }

    /**
     * The fade is posted rather than run inline, so the wrapper changes only when the message is
     * handled on the main thread. Code after this call still sees the old player.
     */
    private void stopSoundFadeOut(int status) {
        Message msg = new Message();
        msg.what = status;
        mFadeOutHandler.sendMessage(msg);
    }

    /**
     * Exposed to script as well as used internally. It returns null for a null name or one that
     * resolves outside the data directory, and callers treat that as file not found.
     */
    @JavascriptInterface
    public String getFilePath( String filename ) {
        String filePath = null;
        if (filename != null && mContext != null) {
            filePath = resolveDataFilePath(filename);
        }
        return filePath;
    }

    /**
     * Names whose canonical path lies outside the data directory are refused. With base /d,
     * bgm/a.ogg passes, while ../x canonicalises beside /d and returns null. The separator is
     * appended to the base so that a sibling such as /d2/x fails the prefix test. The joined path
     * is returned uncanonicalised.
     */
    private String resolveDataFilePath(String filename) {
        String baseDir = FileUtil.getExternalStoragePackageDataDir(mContext, true);
        String path = baseDir + File.separator + filename;
        try {
            String basePath = new File(baseDir + File.separator).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            if (!targetPath.startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return path;
    }

    /**
     * Releases the player but keeps the wrapper reference. Its status becomes RELEASED and its
     * file name null, so the next playSoundFile builds a new wrapper.
     */
    @JavascriptInterface
    public void releaseSoundFiles() {
        Log.v(TAG, "releaseSoundFiles");
        if (mMediaPlayerInner != null) {
            mMediaPlayerInner.release();
        }
    }

    /**
     * The map is emptied but kept, while the pool is nulled, so playSESoundFile reports code 3
     * until initSESoundFiles runs again. System.gc only requests a collection.
     */
    @JavascriptInterface
    public void releaseSESoundFiles() {
        if (mSoundSEList != null) {
            mSoundSEList.clear();
        }
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        System.gc();
    }

    /**
     * Each call discards the previous pool and map, so effects from an earlier call can no longer
     * be played. The pool's maximum stream count equals the array length; three files allow three
     * simultaneous streams. Names that resolve outside the data directory are skipped, and file
     * existence is not checked. initSESuccess is sent when at least one name loaded, code 1 when
     * none did, and code 2 for a null array.
     */
    @JavascriptInterface
    public void initSESoundFiles( String[] _fileArray ) {
    	//ログ用
    	if (_fileArray != null) {
	        StringBuilder fileValue = new StringBuilder();
	        fileValue.append("[");
            for (String file : _fileArray) {
                fileValue.append("'").append(file).append("', ");
            }
    		Log.v(TAG, "initSESoundFiles fileArray=" + fileValue.append("]").toString());
    	} else {
    		Log.v(TAG, "initSESoundFiles fileArray = null");
    	}
    	
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        if (mSoundSEList != null) {
        	mSoundSEList.clear();
        	mSoundSEList = null;
        }

        if (_fileArray != null) {
            mSoundPool = new SoundPool(_fileArray.length, AudioManager.STREAM_MUSIC, 0);
            mSoundSEList = new HashMap<String, SoundData>();

            boolean setFiles = false;
            for (String file : _fileArray) {
                String filePath = getFilePath(file);
                if (filePath == null) {
                    continue;
                }
                // SoundPool.load returns an ID immediately and decodes in the background. The ID
                // is stored with an empty stream list that playSESoundFile fills.
                int soundId = mSoundPool.load(filePath, 1);
                SoundData soundData = new SoundData(soundId);
                mSoundSEList.put(file, soundData);
                setFiles = true;
            }

            if (setFiles) {
                wrapLoadUrl("javascript:initSESuccess()");
            } else {
                wrapLoadUrl("javascript:initSEError({'code':'1','message':'SESound','status':'filesNoFound'})");
            }
        } else {
            wrapLoadUrl("javascript:initSEError({'code':'2','message':'SESound','status':'initfilepathNoFound'})");
        }
    }

    /**
     * The status loop maps to a SoundPool loop count of -1, which repeats until stopped; anything
     * else plays once. Playback uses full volume on both channels, priority 1 and normal rate.
     * Every returned stream ID is appended, so three plays of one file leave three IDs for the
     * pause, resume, stop and loop calls. An unknown name is ignored silently.
     */
    @JavascriptInterface
    public void playSESoundFile( String _filename, String _status ) {
        Log.v(TAG, "playSESoundFile filename = " + _filename + ", status = " + _status);

        //アプリが非アクティブな場合は再生しない
        if (Consts.isAppNotActive) {
            Log.d(TAG, "playSESoundFile() App is not active");
            return;
        }

        int loop = 0;
        if (_status != null && _status.equals("loop")) {
            loop = -1;
        }

        if (mSoundSEList != null && _filename != null && mSoundPool != null) {
            if (mSoundSEList.containsKey(_filename)) {
                int soundId = mSoundPool.play(mSoundSEList.get(_filename).getSoundID(), 1, 1, 1, loop, 1);
                mSoundSEList.get(_filename).setStreamID(soundId);
            }
        } else {
            wrapLoadUrl("javascript:initSEError({'code':'3','message':'SESound','status':'SESoundNeedInit'})");
        }
    }

    /**
     * Pauses every stream recorded for the file. The IDs stay in the list so that
     * resumeSESoundFile can act on the same streams.
     */
    @JavascriptInterface
    public void pauseSESoundFile( String _filename ) {
        if ( _filename != null && mSoundPool != null) {
            if (mSoundSEList != null) {
                if (mSoundSEList.containsKey(_filename)) {
                    ArrayList<Integer> streamsIds = mSoundSEList.get(_filename).getStreamIDs();
                    if (streamsIds != null) {
                        Iterator<Integer> idIterator = streamsIds.iterator();
                        while (idIterator.hasNext()) {
                            mSoundPool.pause(idIterator.next());
                        }
                    }
                }
            }
        }
    }

    /**
     * autoPause pauses every active stream in the pool regardless of file, and
     * resumeAllSESoundFile undoes it with autoResume.
     */
    public void pauseAllSEFile() {
        if ( mSoundPool != null ) {
            mSoundPool.autoPause();
        }
    }

    @JavascriptInterface
    public void resumeSESoundFile( String _filename ) {
        if ( _filename != null && mSoundPool != null) {
            if (mSoundSEList != null) {
                if (mSoundSEList.containsKey(_filename)) {
                    ArrayList<Integer> streamsIds = mSoundSEList.get(_filename).getStreamIDs();
                    Iterator<Integer> idIterator = streamsIds.iterator();
                    while(idIterator.hasNext()) {
                        mSoundPool.resume(idIterator.next());
                    }
                }
            }
        }
    }

    @JavascriptInterface
    public void resumeAllSESoundFile() {
        Log.v(TAG, "resumeAllSESoundFile");
        if ( mSoundPool != null ) {
            mSoundPool.autoResume();
        }
    }

    /**
     * With a known name, only the oldest recorded stream is stopped and removed, so a file played
     * three times needs three calls. With an unknown or null name, every recorded stream of every
     * file is stopped and the ID lists are left as they are.
     */
    @JavascriptInterface
    public void stopSESoundFile( String _filename ) {
        Iterator<Integer> idIterator;
        Log.v(TAG, "stopSESoundFile filename = " + _filename);
        if ( _filename != null) {
            if (mSoundSEList != null && mSoundPool != null) {
                if (mSoundSEList.containsKey(_filename)) {
                    ArrayList<Integer> streamsIds = mSoundSEList.get(_filename).getStreamIDs();
                    if (streamsIds != null && streamsIds.size() > 0) {
                        mSoundPool.stop( streamsIds.get(0));
                        mSoundSEList.get(_filename).getStreamIDs().remove(0);
                    }
                } else {
                    for(Entry<String, SoundData> entry : mSoundSEList.entrySet()) {
                        ArrayList<Integer> streamsIds = entry.getValue().getStreamIDs();
                        if (streamsIds != null) {
                            idIterator = streamsIds.iterator();
                            while(idIterator.hasNext()) {
                                mSoundPool.stop(idIterator.next());
                            }
                        }
                    }   
                }
            }
        } else {
            if (mSoundSEList != null && mSoundPool != null) {
                for(Entry<String, SoundData> entry : mSoundSEList.entrySet()) {
                    if(entry != null) {
                        ArrayList<Integer> streamsIds = entry.getValue().getStreamIDs();
                        if (streamsIds != null) {
                            idIterator = streamsIds.iterator();
                            while(idIterator.hasNext()) {
                                mSoundPool.stop(idIterator.next());
                            }
                        }
                    }
                }   
            }
        }
    }

    /**
     * Changes the loop count of streams already started. The status loop gives -1 (endless), and
     * anything else gives 0.
     */
    @JavascriptInterface
    public void setSESoundLoop( String _filename, String _status ) {
        int loop = 0;
        if (_status != null && _status.equals("loop")) {
            loop = -1;
        }

        if (mSoundSEList != null && mSoundPool != null && _filename != null) {
            if (mSoundSEList.containsKey(_filename)) {
                ArrayList<Integer> streamsIds = mSoundSEList.get(_filename).getStreamIDs();
                if ( streamsIds != null ) {
                    Iterator<Integer> idIterator = streamsIds.iterator();
                    while (idIterator.hasNext()) {
                        mSoundPool.setLoop(idIterator.next(), loop);
                    }
                }
            }
        }
    }

    /**
     * Every script callback in this class goes through here. The call is a no-op when
     * Consts.isUseBillingV2() is true, so no error or success callback reaches the page then.
     * WebView.loadUrl must run on the UI thread, hence the post; a null url or WebView is skipped
     * when the Runnable runs.
     */
    private void wrapLoadUrl(final String url) {
        if (Consts.isUseBillingV2()) {
            return;
        }
        
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (url != null && mWebview != null) {
                        mWebview.loadUrl(url);
                    }
                }
            });
        }
    }

    /**
     * Navigates the WebView to Consts.INIT_LINK on the UI thread; getInitUrl returns the same
     * value to script.
     */
    @JavascriptInterface
    public void openInitLink() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebview != null) {
                        mWebview.loadUrl(Consts.INIT_LINK);
                    }
                }
            });
        }
    }

    /**
     * Receives a status code but tests the wrapper's current status instead of msg.what, so a
     * PLAYING message does nothing if the wrapper has moved on. PLAYING runs the fade-in. ERROR,
     * set by the onError listener, releases the BGM wrapper and drops it so that the next
     * playSoundFile builds a new one.
     */
    public Handler mMediaPlayerHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            if ( mMediaPlayerInner != null ) {
                if (mMediaPlayerInner.status == MediaPlayerInner.PLAYING ) {
                    playSoundFadeIn(mMediaPlayerInner.isLoop());
                } else if (mMediaPlayerInner.status == MediaPlayerInner.ERROR) {
                    mMediaPlayerInner.release();
                    mMediaPlayerInner = null;
                }
            }
        }
    };

    /**
     * Pairs the SoundPool sound ID from load with the stream IDs returned by each play, in call
     * order. stopSESoundFile relies on index 0 being the oldest stream.
     */
    private class SoundData {
        private int soundId = 0;
        private ArrayList<Integer> streamIds = null;
        public SoundData(int id) {
            soundId = id;
            streamIds = new ArrayList<Integer>();
        }

        public int getSoundID() {
           return soundId;
        }

        public ArrayList<Integer> getStreamIDs() {
            return streamIds;
        }

        public void setStreamID(int id) {
            streamIds.add(id);
        }

    }
    /**
     * Wraps one MediaPlayer with its file name, loop flag and a status field that gates which
     * MediaPlayer calls are made. Unencrypted players are created and released here. Encrypted
     * players are adopted from soundMap and also stored there, which is why createMediaPlayer does
     * not release them and release() calls releaseEncryptedBGMSoundFiles.
     */
    private class MediaPlayerInner {
        /**
         * status starts at the int default 0, which equals INITIALIZED, so a wrapper counts as
         * INITIALIZED even if initialize returned before setDataSource. ERROR (-100) is set only
         * by the onError listeners.
         */
        public static final int INITIALIZED = 0;
        public static final int PREPARE = 1;
        public static final int PREPARED = 2;
        public static final int PLAYING = 3;
        public static final int PAUSED = 4;
        public static final int STOPED = 5;
        public static final int RELEASED = 6;
        public static final int ERROR = -100;

        public int status;

        private boolean isLoop = false;
        private Uri uri;
        private String fileName;
        private MediaPlayer mediaPlayer;
        private boolean isEncrypt;

        /**
         * Creates the player and sets its data source but does not prepare it; callers follow with
         * prepareAsync.
         */
        public MediaPlayerInner( Context context, Uri uri , String filename, boolean isLoop) {
            createMediaPlayer(uri, filename, isLoop);
            initialize();
        }

        //暗号化した音源の場合はこのコンストラクタを使う
        //暗号化されたファイル格納にしMediaPlayerを作成
        public MediaPlayerInner( Context context, Uri uri , String filename, boolean isLoop, MediaPlayer _mediaPlayer) {
            // The adopted player is marked PREPARED, so callers use start() directly instead of
            // prepareAsync.
            initializeForEncrypt(uri, filename, isLoop, _mediaPlayer);
        }

        /**
         * Points the wrapper at a new track in place, which lets the fade-out handler switch
         * tracks without replacing the mMediaPlayerInner reference. The previous player is
         * released only when it was not adopted from soundMap. Status is not changed here, so
         * callers run initialize next to reach INITIALIZED.
         */
        public synchronized void createMediaPlayer(Uri uri, String filename, boolean isLoopFg) {
            final MediaPlayerInner mediaPlayerInner = this;

            this.uri = uri;
            this.fileName = filename;
            this.isLoop = isLoopFg;
            if (mediaPlayer != null && !isEncrypt) {
                mediaPlayer.release();
            }
            this.isEncrypt = false;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );
            // Playback starts at volume 0 and PLAYING is posted so that mMediaPlayerHandler runs
            // playSoundFadeIn; starting from 0 is what turns the fade-in into a ramp.
            mediaPlayer.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared( MediaPlayer mp ) {
                    Log.v(TAG, "onPrepared()");
                    mediaPlayerInner.status = MediaPlayerInner.PREPARED;
                    mp.setVolume( VOLUME_MIN, VOLUME_MIN );
                    mp.start();
                    mediaPlayerInner.status = MediaPlayerInner.PLAYING;
                    mMediaPlayerHandler.sendEmptyMessage(mediaPlayerInner.status);
                }
            });
            // The ERROR status posted here makes mMediaPlayerHandler release the BGM wrapper and
            // drop it.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mediaPlayerInner.status = ERROR;
                    mMediaPlayerHandler.sendEmptyMessage(mediaPlayerInner.status);
                    return false;
                }
            });        
        }

        /**
         * Same as createMediaPlayer, except the voice starts at full volume and nothing is posted
         * to mMediaPlayerHandler. There is no fade-in, and an error only marks the wrapper ERROR
         * without releasing it.
         */
        public synchronized void createMediaPlayerForVoice(Uri uri, String filename, boolean isLoopFg) {
            final MediaPlayerInner mediaPlayerInner = this;

            this.uri = uri;
            this.fileName = filename;
            this.isLoop = isLoopFg;
            if (mediaPlayer != null && !isEncrypt) {
                mediaPlayer.release();
            }
            this.isEncrypt = false;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );
            mediaPlayer.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared( MediaPlayer mp ) {
                    Log.v(TAG, "onPrepared()");
                    mediaPlayerInner.status = MediaPlayerInner.PREPARED;
                    mp.setVolume( VOLUME_MAX, VOLUME_MAX );
                    mp.start();
                    mediaPlayerInner.status = MediaPlayerInner.PLAYING;
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mediaPlayerInner.status = ERROR;
                    return false;
                }
            });
        }

        /**
         * A RELEASED wrapper is left alone. The file is opened from the resolved path and handed
         * to MediaPlayer as a file descriptor, and the stream is closed once setDataSource
         * returns. Any failure, including a name outside the data directory, leaves status
         * unchanged and is only logged and saved.
         */
        public synchronized void initialize() {
            if ( status == RELEASED ) {
                return;
            }

            mediaPlayer.setLooping( isLoop );
            try {
                String path = resolveDataFilePath(fileName);
                if (path == null) {
                    Log.e(TAG, "invalid file name: " + fileName);
                    return;
                }
                FileInputStream fs = new FileInputStream(new File(path));
                mediaPlayer.setDataSource(fs.getFD());
                fs.close();
                status = INITIALIZED;
            } catch (IllegalArgumentException e) {
                Consts.saveException(e);
                Log.e(TAG, e.toString());
            } catch (SecurityException e) {
                Consts.saveException(e);
                Log.e(TAG, e.toString());
            } catch (IllegalStateException e) {
                Consts.saveException(e);
                Log.e(TAG, e.toString());
            } catch (IOException e) {
                Consts.saveException(e);
                Log.e(TAG, e.toString());
            }
        }

        /**
         * Switches the wrapper to a decrypted player from soundMap without releasing the previous
         * one, since soundMap holds it. The completion listener is installed even on a RELEASED
         * wrapper; only looping and status are skipped in that case.
         */
        public synchronized void initializeForEncrypt(Uri uri, String filename, boolean isLoop, MediaPlayer mediaPlayer) {
            this.uri = uri;
            this.fileName = filename;
            this.isLoop = isLoop;
            this.mediaPlayer = mediaPlayer;
            this.isEncrypt = true;

            // For a non-looping current BGM, the finished player is released, removed from
            // soundMap and decrypted again, and the fresh copy is adopted ready to start, so the
            // same track can be replayed. A non-looping voice is released through resetVoice. In
            // every case isPlayingVoice is cleared and BGM volume returns to 1.0, undoing the 0.1
            // set for voice.
            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion (MediaPlayer mp) {
                    if (MediaPlayerInner.this == mMediaPlayerInner && mMediaPlayerInner.isLoop == false) {
                        mp.release();
                        soundMap.remove(fileName);
                        loadEncryptedBGMSoundFile(fileName);
                        mMediaPlayerInner.initializeForEncrypt(mPlaySoundFileUri, mPlaySoundFilename, mPlaySoundIsLoop, soundMap.get(fileName));
                    }
                    
                    if (MediaPlayerInner.this == mMediaPlayerInnerForVoice && mMediaPlayerInnerForVoice.isLoop == false) {
                        resetVoice();
                    }

                    isPlayingVoice = false;
                    setGlobalBGMVolume("" + VOLUME_MAX);
                }
            });

            if ( status == RELEASED ) {
                return;
            }            

            this.mediaPlayer.setLooping(isLoop);
            status = PREPARED;
        }

        /**
         * Only INITIALIZED or STOPED lead to MediaPlayer.prepareAsync; PAUSED and every other
         * status return false without a call. Status becomes PREPARE and true is returned even
         * when prepareAsync threw IllegalStateException.
         */
        public synchronized boolean prepareAsync() {
            boolean isSuccess = false;
            if ( status == PAUSED ) {
                return isSuccess;
            }
            if ( status == INITIALIZED || status == STOPED ) {
                try {
                    mediaPlayer.prepareAsync();
                } catch (IllegalStateException e) {
                    Consts.saveException(e);
                    Log.e(TAG, e.toString());
                }

                status = PREPARE;
                isSuccess = true;
            }
            return isSuccess;
        }

        /**
         * Allowed from PREPARED (after onPrepared or initializeForEncrypt) and from PAUSED;
         * otherwise it returns false, which playEncryptVoiceSoundFile stores as isPlayingVoice.
         */
        public synchronized boolean start() {
            Log.d(TAG, "#start() MediaPlayerInner status = " + status);
            boolean isSuccess = false;
            if ( status == PREPARED || status == PAUSED ) {
                mediaPlayer.start();
                status = PLAYING;
                isSuccess = true;
            }
            return isSuccess;
        }

        /**
         * Always leaves status PAUSED, even when nothing was playing. This lets resumeSoundFile
         * take its PAUSED branch, and prepareAsync refuses while the status stays PAUSED. Returns
         * true only when MediaPlayer was actually playing and got paused.
         */
        public synchronized boolean pause() {
            Log.d(TAG, "#pause() MediaPlayerInner status = " + status);
            boolean isSuccess = false;
            if ( status == PLAYING ) {
                if ( mediaPlayer != null ) {
                    if ( mediaPlayer.isPlaying() ) {
                        mediaPlayer.pause();
                        isSuccess = true;
                    }
                }
                status = PAUSED;
            } else {
                status = PAUSED;
            }
            return isSuccess;
        }

        /**
         * Only PLAYING or PAUSED wrappers are stopped; any other status returns false untouched.
         * An encrypted player is not stopped in place: stopEncryptedBGMSound releases it, decrypts
         * the file again and adopts the new copy, setting PREPARED, and this method then
         * overwrites status with STOPED. A later initializeForEncrypt returns it to PREPARED.
         */
        public synchronized boolean stop() {
            Log.d(TAG, "#stop() MediaPlayerInner status = " + status);
            boolean isSuccess = false;

            if (( status == PLAYING || status == PAUSED )) {
                if ( mediaPlayer != null ) { 
                    if (isEncrypt) {
                        stopEncryptedBGMSound(this, fileName);
                    } else {
                        mediaPlayer.stop();
                    }
                    status = STOPED;
                    isSuccess = true;
                }
            } else {
                return isSuccess;
            }
            return isSuccess;
        }

        /**
         * Also clears the file name, which is how playSoundFile and playVoiceSoundFile detect a
         * released wrapper. For an encrypted wrapper, the player field is already null when
         * releaseEncryptedBGMSoundFiles runs, so that call keeps only the soundMap entry held by
         * the other wrapper.
         */
        public synchronized void release() {
            Log.d(TAG, "#release() MediaPlayerInner status = " + status);
            if ( mediaPlayer != null ) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                status = RELEASED;
            }

            if (isEncrypt) {
                releaseEncryptedBGMSoundFiles();
            }

            fileName = null;
            uri = null;
        }

        /**
         * Volume changes apply only in PLAYING or PREPARED; in any other status the call is
         * dropped.
         */
        public synchronized void setVolume(float left, float right ) {
            if (status == PLAYING || status == PREPARED) {
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(left, right); 
                }
            }
        }

        /**
         * Also resynchronises status to PLAYING when MediaPlayer reports playing, for example
         * after onPrepared started it. It never moves status away from PLAYING.
         */
        public synchronized boolean isPlaying() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    status = PLAYING;
                    return true;
                }
            }
            return false;
        }

        public synchronized String getFilename() {
            return fileName;
        }

        public synchronized boolean isLoop() {
            return isLoop;
        }
    };

    /**
     * Not exposed to script; same effect as releaseSoundFiles, without the log line.
     */
    public void mediaPlayerRelease() {
        if ( mMediaPlayerInner != null ) {
            mMediaPlayerInner.release();
        }
    }

    /**
     * Defaults to true when the key was never written, and the result also refreshes isSoundPlay.
     */
    public boolean getSoundSetting() {
        isSoundPlay = sPrefs.getBoolean("sound_setting_key", true);
        return isSoundPlay;
    }

    @JavascriptInterface
    public void goMarket(String packageName, String subPackageName) {
        WelteniaPackageUtil.goMarket(mContext, packageName, subPackageName);
    }


    /**
     * A null array reports code 10. On the first call the map is created; on later calls, players
     * not in use by the BGM or voice wrapper are released first. The ones in use stay and are
     * skipped by the containsKey check, so a track that is playing is not decrypted twice.
     */
    @JavascriptInterface
    public void decryptEncryptedBGMSoundFiles( String[] _zipFileArray ) {
        if (_zipFileArray == null) {
            wrapLoadUrl("javascript:initError({'code':'10','message':'PrameterIsEmpty'})");
            return;
        }

        if (soundMap != null) {
            releaseEncryptedBGMSoundFiles();
        } else {
            soundMap = new HashMap<String, MediaPlayer>();
        }

        // Stops at the first failure: code 1 for a missing or unresolvable file, code 2 when
        // decryption throws, and 99 for anything else. Entries loaded before the failure stay in
        // soundMap, and initSuccess is sent only when all entries succeed. For [a, b] with b
        // missing, a is decrypted, then code 1 names b.
        for (int i = 0; i < _zipFileArray.length; i++) {
            try {
                if (soundMap.containsKey(_zipFileArray[i])) {
                    //再生中のBGM・ボイスはそのまま使う
                    continue;
                }
                String path = resolveDataFilePath(_zipFileArray[i]);
                File file = path != null ? new File(path) : null;
                CYDecrypt decrypt = new CYDecrypt(mContext);
                if (file != null && file.exists()) {
                    try {
                        // The key text is read from the asset again for every file and passed
                        // alongside the file path.
                        MediaPlayer mp = decrypt.CYLoadMediaPlayFromEncryptedWithKey(path.toString(), getAssetsFile(mActivity, ENCRYPT_KEY_FILE_NAME));
                        soundMap.put(_zipFileArray[i], mp);
                    } catch (Exception e) {
                        Consts.saveException(e);
                        //復号に失敗
                        wrapLoadUrl("javascript:initError({'code':'2','message':'DecodeIsFailed','fileName':'" + _zipFileArray[i] + "'})");
                        return;
                    }
                } else {
                    //ファイルが存在しない
                    wrapLoadUrl("javascript:initError({'code':'1','message':'FileIsNotFound','fileName':'" + _zipFileArray[i] + "'})");
                    return;
                }
            } catch (Exception e) {
                Consts.saveException(e);
                wrapLoadUrl("javascript:initError({'code':'99','message':'AnotherException','fileName':'" + _zipFileArray[i] + "'})");
                return;
            }
        }
        wrapLoadUrl("javascript:initSuccess()");
    }

    /**
     * Although named for voice, this goes through startEncryptedBGMSound with no loop status, so
     * it replaces the current BGM rather than using the voice wrapper. The private two-argument
     * overload further down is the path that uses the voice wrapper.
     */
    @JavascriptInterface
    public void startEncryptedVoiceSound( String _filename ) {
        startEncryptedBGMSound(_filename, "");
    }

    /**
     * The file must already have been decrypted into soundMap: an undecrypted name gives code 12
     * and a null entry gives code 11. soundMap itself must be non-null, so
     * decryptEncryptedBGMSoundFiles must have run at least once.
     */
    @JavascriptInterface
    public void startEncryptedBGMSound( String _filename, String _status) {
        if (_filename == null) {
            //引数がおかしい
            wrapLoadUrl("javascript:initError({'code':'10','message':'PrameterIsEmpty'})");
            return;
        }

        if (soundMap.containsKey(_filename)) {
            if (soundMap.get(_filename) == null) {
                //mpがnull。ありえないけどします・・
                wrapLoadUrl("javascript:initError({'code':'11','message':'MediaPlayerIsNull'})");
            } else {
                //再生準備完了
                playEncryptSoundFile(soundMap.get(_filename), _filename, _status);
                return;
            }
        } else {
            //復号に失敗
            wrapLoadUrl("javascript:initError({'code':'12','message':'InvalidPrameter'})");
        }
    }

    /**
     * Mirrors playSoundFile for decrypted players, with the same codes 1, 2 and 3. There is no
     * inactive-app check, and the fade-out uses BGM_STOP_AND_NEXT_PLAY_ENCRYPT. Players started
     * here get no fade-in because start() does not post to mMediaPlayerHandler.
     */
    private void playEncryptSoundFile( MediaPlayer mp, String _filename, String _status) {
        Log.v(TAG, "playSoundFile filename = " + _filename + ", status = " + _status);
        
        if (mp == null ||
            (_filename != null && _filename.length() < 1)) {
            return;
        }

        if ( !isSoundPlay ) { 
            //サウンドオフの場合
            if ( mMediaPlayerInner != null ) {
                mMediaPlayerInner.release();
                mMediaPlayerInner = null;
                mPlaySoundFilename = null;
                mPlaySoundFileUri = null;
                mPlaySoundIsLoop = false;

                Log.d(TAG, "javascript:initError({'code':'3'})");
                wrapLoadUrl("javascript:initError({'code':'3','message':'Sound is set to OFF'})");
                return;
            }
        } else {
            mPlaySoundIsLoop = false;
            if (_status != null && _status.equals("loop")) {
                mPlaySoundIsLoop = true;
            }

            mPlaySoundFilename = _filename;
            if (_filename != null) {
                mPlaySoundFileUri = Uri.parse( getFilePath( _filename ) );
            }

            if (isPaused) {
                Log.d(TAG, "javascript:initError({'code':'2'})");
                wrapLoadUrl("javascript:initError({'code':'2','message':'Now Pauseing'})");
                return;
            }

            if (mPlaySoundFilename == null) {
                if (mMediaPlayerInner != null) {
                    stopSoundFadeOut(BGM_STOP_ONLY);
                }

                Log.d(TAG, "javascript:initError({'code':'1'})");
                wrapLoadUrl("javascript:initError({'code':'1','message':'FileIsNotFound','filename':'" + _filename + "'})");
                return;
            }

            String path = getFilePath(mPlaySoundFilename);
            File targetFile = new File(path);

            if (!targetFile.exists()) {
                if (mMediaPlayerInner != null) {
                    stopSoundFadeOut(BGM_STOP_ONLY);
                }

                Log.d(TAG, "javascript:initError({'code':'1'})");
                wrapLoadUrl("javascript:initError({'code':'1','message':'FileIsNotFound','filename':'" + _filename + "'})");
                return;
            }

            Log.d(TAG, "playSoundFile targetFile.exists() = ture");
            // With no usable wrapper, one is built around mp for this file. The idle same-file
            // branch below then adopts soundMap's player again and starts it.
            if (mMediaPlayerInner == null || mMediaPlayerInner.getFilename() == null) {
                mMediaPlayerInner = new MediaPlayerInner(mContext, mPlaySoundFileUri, mPlaySoundFilename, mPlaySoundIsLoop, mp);
            }

            // 現在鳴っている音楽と流したい音楽が異なる場合にフェードアウトさせる
            if (mPlaySoundFilename != null && mMediaPlayerInner.getFilename() != null &&
                !mMediaPlayerInner.getFilename().equals(mPlaySoundFilename)) {
                stopSoundFadeOut(BGM_STOP_AND_NEXT_PLAY_ENCRYPT);
                return;

            } else if (!mMediaPlayerInner.isPlaying() && mMediaPlayerInner.getFilename() != null &&
                mMediaPlayerInner.getFilename().equals(mPlaySoundFilename)) {
                // The player is taken from soundMap again because stop() may have swapped in a
                // fresh decrypted copy, and soundMap holds the current one. Example:
                // stopEncryptedBGMFromSoundId followed by the same start request gives a STOPED
                // wrapper, which is re-adopted to PREPARED and then started.
                mMediaPlayerInner.initializeForEncrypt(mPlaySoundFileUri, mPlaySoundFilename, mPlaySoundIsLoop, soundMap.get(mPlaySoundFilename));
                mMediaPlayerInner.start();

            } else if (mMediaPlayerInner.isPlaying() && mMediaPlayerInner.getFilename() != null &&
                mMediaPlayerInner.getFilename().equals(mPlaySoundFilename)) {
                //現在鳴っているものと同じ場合
            }
        }
    }

    /**
     * A stopped MediaPlayer cannot start again without being prepared, so the used player is
     * stopped, released and replaced by a new decryption of the same file, which is adopted into
     * inner. If the file is not in soundMap, no MediaPlayer call is made.
     */
    private void stopEncryptedBGMSound(MediaPlayerInner inner, String filename) {
        if (filename == null) {
            //引数がおかしい
            wrapLoadUrl("javascript:initError({'code':'10','message':'PrameterIsEmpty'})");
            return;
        }

        if (soundMap.containsKey(filename)) {
            //既に使われたMediaPlayerっぽいので作り直す
            soundMap.get(filename).stop();
            soundMap.get(filename).release();
            soundMap.remove(filename);
            loadEncryptedBGMSoundFile(filename);
            inner.initializeForEncrypt(inner.uri, inner.fileName, inner.isLoop, soundMap.get(filename));
        }
    }

    /**
     * Entries are removed through the iterator so the map can change during the walk. A player is
     * kept when it is the current player of either wrapper.
     */
    private void releaseEncryptedBGMSoundFiles() {
        Iterator<MediaPlayer> iterator = soundMap.values().iterator();
        while (iterator.hasNext()) {
            MediaPlayer mp = iterator.next();
            //再生中のBGM・ボイスが使っているものは残す
            if ((mMediaPlayerInner == null || mMediaPlayerInner.mediaPlayer != mp) &&
                (mMediaPlayerInnerForVoice == null || mMediaPlayerInnerForVoice.mediaPlayer != mp)) {
                if (mp != null) {
                    mp.release();
                }
                iterator.remove();
            }
        }
        System.gc();
    }

    /**
     * Decrypts one file into soundMap again with the same key asset. On failure or a missing file
     * the entry stays absent and only a log line is written, so a following soundMap.get returns
     * null.
     */
    private void loadEncryptedBGMSoundFile( String _filename ) {
        if (_filename == null) {
            //引数がおかしい
            wrapLoadUrl("javascript:initError({'code':'10','message':'PrameterIsEmpty'})");
            return;
        }

        String path = resolveDataFilePath(_filename);
        File file = path != null ? new File(path) : null;
        CYDecrypt decrypt = new CYDecrypt(mContext);
        if (file != null && file.exists()) {
            try {
                MediaPlayer mp = decrypt.CYLoadMediaPlayFromEncryptedWithKey(path.toString(), getAssetsFile( mActivity, ENCRYPT_KEY_FILE_NAME));
                soundMap.put(_filename, mp);
            } catch (Exception e) {
                Consts.saveException(e);
                //復号に失敗
                Log.e(TAG, "failed to re-initiate sound: " + _filename);
                return;
            }
        } else {
            //ファイルが存在しない
            return;
        }
    }

    /**
     * Reads the asset as text line by line and appends a newline after every line, so lines x and
     * y give "x\ny\n". On an error it saves the exception and returns whatever was read before it.
     */
    private static String getAssetsFile(Context context, final String file_path) {
        String result = "";
        InputStream in = null;
        BufferedReader reader = null;

        try{
            in = context.getAssets().open(file_path);
            reader = new BufferedReader(new InputStreamReader(in));
            String str;
            while( (str = reader.readLine()) != null) {
                result += str + "\n";
            }

        }catch(Exception e){
            Consts.saveException(e);
        }finally{
            try{
                if(in != null){ in.close(); }
                if(reader != null){ reader.close(); }
            }catch(Exception e){
                Consts.saveException(e);
            }
        }
        return result;
    }

    //暗号化されていない音源の場合はこのメソッドを使う
    @JavascriptInterface
    public void startBGMFromSoundId( final String soundId) {
        // Looks the ID up in sound.json. A loop_count of -1 becomes the status loop, and any other
        // count plays once. The file then goes through the full playSoundFile path, including the
        // not-found and sound-off codes.
        HashMap<String, String> playSoundHashmap = getPlaySoundInfoFromSoundId(soundId, false);
        if (playSoundHashmap == null) {
            Log.e(TAG, "startBGMFromSoundId() is failed");
            return;
        }

        String status = "";
        String loopCount = playSoundHashmap.get("loop_count");
        if (loopCount.equals("-1")) {
            status = "loop";
        }
        playSoundFile(playSoundHashmap.get("file_name"), status);
    }

    @JavascriptInterface
    public void initSEFromSoundId( final String soundIds ) {
        // IDs are split on commas without trimming, so "1, 2" looks up "1" and " 2". Unknown IDs
        // are logged and dropped, and the remaining names replace the whole effect set through
        // initSESoundFiles. A null soundIds throws before anything changes.
        String[] soundIdArray;
        List<String> fileNameArray = new ArrayList<String>();

        soundIdArray = soundIds.split(",");
        for (int i = 0; i < soundIdArray.length; i++) {
            HashMap<String, String> playSoundHashmap = getPlaySoundInfoFromSoundId(soundIdArray[i], false);
            if (playSoundHashmap == null) {
                Log.e(TAG, "JSBridge#initSEFromSoundId() is failed");
            } else {
                fileNameArray.add(playSoundHashmap.get("file_name"));
            }
        }
        initSESoundFiles(fileNameArray.toArray(new String[0]));
    }

    //暗号化されていない音源の場合はこのメソッドを使う
    @JavascriptInterface
    public void startSEFromSoundId( final String soundId) {
        // Same lookup as startBGMFromSoundId, but the name must already be in the set built by
        // initSESoundFiles, or playSESoundFile ignores it.
        HashMap<String, String> playSoundHashmap = getPlaySoundInfoFromSoundId(soundId, false);
        if (playSoundHashmap == null) {
            Log.e(TAG, "startSEFromSoundId() is failed");
            return;
        }

        String status = "";
        String loopCount = playSoundHashmap.get("loop_count");
        if (loopCount.equals("-1")) {
            status = "loop";
        }
        playSESoundFile(playSoundHashmap.get("file_name"), status);
    }

    //暗号化されていない音源の場合はこのメソッドを使う
    @JavascriptInterface
    public void startVoiceFromSoundId( final String voiceId) {
        // Looks the ID up in voice.json. Voice entries carry no loop_count, so voices started here
        // always play once.
        HashMap<String, String> playSoundHashmap = getPlaySoundInfoFromSoundId(voiceId, true);
        if (playSoundHashmap == null) {
            Log.e(TAG, "startVoiceFromSoundId() is failed");
            return;
        }

        playVoiceSoundFile(playSoundHashmap.get("file_name"), "");
    }

    /**
     * Voice counterpart of playSoundFile, using the voice fields, isVoicePlay and isVoicePaused,
     * with the same codes 1, 2 and 3. There is no fade: a missing file or a null name stops the
     * current voice immediately.
     */
    @JavascriptInterface
    public void playVoiceSoundFile( String _filename, String _status ) {
        if (_filename != null && _filename.length() > 0 && getFilePath(_filename) == null) {
            Log.d(TAG, "javascript:initError({'code':'1'})");
            wrapLoadUrl("javascript:initError({'code':'1','message':'FileIsNotFound','filename':'" + _filename + "'})");
            return;
        }
        Log.v(TAG, "playVoiceSoundFile filename = " + _filename + ", status = " + _status);
        
        if (_filename != null && _filename.length() < 1 ) {
            return;
        }

        if ( !isVoicePlay ) { 
            //ボイスオフの場合
            if ( mMediaPlayerInnerForVoice != null ) {
                mMediaPlayerInnerForVoice.release();
                mMediaPlayerInnerForVoice = null;
                mPlaySoundFilenameForVoice = null;
                mPlaySoundFileUriForVoice = null;
                mPlaySoundIsLoopForVoice = false;

                Log.d(TAG, "javascript:initError({'code':'3'})");
                wrapLoadUrl("javascript:initError({'code':'3','message':'Sound is set to OFF'})");
                return;
            }
        } else {
            mPlaySoundIsLoopForVoice = false;
            if (_status != null && _status.equals("loop")) {
                mPlaySoundIsLoopForVoice = true;
            }

            mPlaySoundFilenameForVoice = _filename;
            if (_filename != null) {
                mPlaySoundFileUriForVoice = Uri.parse( getFilePath( _filename ) );
            }

            if (isVoicePaused) {
                Log.d(TAG, "javascript:initError({'code':'2'})");
                wrapLoadUrl("javascript:initError({'code':'2','message':'Now Pauseing'})");
                return;
            }

            if (mPlaySoundFilenameForVoice == null) {
                if (mMediaPlayerInnerForVoice != null) {
                    mMediaPlayerInnerForVoice.stop();
                }

                Log.d(TAG, "javascript:initError({'code':'1'})");
                wrapLoadUrl("javascript:initError({'code':'1','message':'FileIsNotFound','filename':'" + _filename + "'})");
                return;
            }
            String path = getFilePath(mPlaySoundFilenameForVoice);
            File targetFile = new File(path);

            if (!targetFile.exists()) {
                if (mMediaPlayerInnerForVoice != null) {
                    mMediaPlayerInnerForVoice.stop();
                }

                Log.d(TAG, "javascript:initError({'code':'1'})");
                wrapLoadUrl("javascript:initError({'code':'1','message':'FileIsNotFound','filename':'" + _filename + "'})");
                return;
            }

            Log.d(TAG, "playVoiceSoundFile targetFile.exists() = ture");
            if (mMediaPlayerInnerForVoice == null || mMediaPlayerInnerForVoice.getFilename() == null) {
                mMediaPlayerInnerForVoice = new MediaPlayerInner(mContext, mPlaySoundFileUriForVoice, mPlaySoundFilenameForVoice, mPlaySoundIsLoopForVoice);
            }

            //ボイスの場合はアプリが非アクティブな際は再生しない
            if (Consts.isAppNotActive) {
                Log.d(TAG, "playVoiceSoundFile() App is not active");
                return;
            }

            // Every request restarts from scratch, even for the same file: the wrapper is stopped,
            // given a new MediaPlayer, initialized and prepared, and onPrepared starts it at full
            // volume. A previously adopted encrypted player is left to soundMap rather than
            // released.
            mMediaPlayerInnerForVoice.stop();
            mMediaPlayerInnerForVoice.createMediaPlayerForVoice(mPlaySoundFileUriForVoice, mPlaySoundFilenameForVoice, mPlaySoundIsLoopForVoice);
            mMediaPlayerInnerForVoice.initialize();
            mMediaPlayerInnerForVoice.prepareAsync();
        }
    }

    //暗号化されていない音源の場合はこのメソッドを使う
    @JavascriptInterface
    public void stopBGMFromSoundId( final String soundId) {
        // The ID only has to exist in sound.json; stopSoundFile then stops whichever BGM is
        // current.
        HashMap<String, String> playSoundHashmap = getPlaySoundInfoFromSoundId(soundId, false);
        if (playSoundHashmap == null) {
            Log.e(TAG, "JSBridge#stopBGMFromSoundId() is failed");
            return;
        }

        stopSoundFile(playSoundHashmap.get("file_name"));
    }

    //暗号化されていない音源の場合はこのメソッドを使う
    @JavascriptInterface
    public void stopSEFromSoundId( final String soundId) {
        // The looked-up name stops that file's oldest stream. A file that was never initialised
        // counts as unknown, so every effect stream is stopped.
        HashMap<String, String> playSoundHashmap = getPlaySoundInfoFromSoundId(soundId, false);
        if (playSoundHashmap == null) {
            Log.e(TAG, "JSBridge#stopSEFromSoundId() is failed");
            return;
        }

        stopSESoundFile(playSoundHashmap.get("file_name"));
    }

    //暗号化されていない音源の場合はこのメソッドを使う
    @JavascriptInterface
    public void stopVoiceFromSoundId( final String voiceId) {
        // The ID is only checked for existence. The current voice is stopped whichever file it
        // plays, and the wrapper is kept.
        HashMap<String, String> playSoundHashmap = getPlaySoundInfoFromSoundId(voiceId, true);
        if (playSoundHashmap == null) {
            Log.e(TAG, "JSBridge#stopVoiceFromSoundId() is failed");
            return;
        }

        if (mMediaPlayerInnerForVoice != null) {
            mMediaPlayerInnerForVoice.stop();
        }
    }

    // 暗号化されている音源の場合は以下のメソッドを使う
    @JavascriptInterface
    public void startEncryptedBGMFromSoundId( final String soundId) {
        // Decrypts just this file first, which also releases decrypted players not in use, and
        // then starts it regardless of what decryption reported. A failed decryption leaves the
        // name out of soundMap, so startEncryptedBGMSound reports code 12 after the decryption
        // error.
        HashMap<String, String> playSoundHashmap = getPlaySoundInfoFromSoundId(soundId, false);
        if (playSoundHashmap == null) {
            Log.e(TAG, "JSBridge#startEncryptedBGMFromSoundId() is failed");
            return;
        }

        String[] fileNameArray = new String[1];
        fileNameArray[0] = playSoundHashmap.get("file_name");

        decryptEncryptedBGMSoundFiles(fileNameArray);

        String status = "";
        String loopCount = playSoundHashmap.get("loop_count");
        if (loopCount.equals("-1")) {
            status = "loop";
        }

        startEncryptedBGMSound(playSoundHashmap.get("file_name"), status);
    }

    @JavascriptInterface
    public void initEncryptedSESoundFilesFromSoundId( final String[] soundIds) {
        List<String> fileNameArray = new ArrayList<String>();
        
        for (int i = 0; i < soundIds.length; i++) {
            HashMap<String, String> playSoundHashmap = getPlaySoundInfoFromSoundId(soundIds[i], false);
            if (playSoundHashmap == null) {
                Log.e(TAG, "JSBridge#initEncryptedSESoundFilesFromSoundId() is failed");
            } else {
                fileNameArray.add(playSoundHashmap.get("file_name"));
            }
        }

    }

    @JavascriptInterface
    public void startEncryptedSEFromSoundId( final String soundId) {
        HashMap<String, String> playSoundHashmap = getPlaySoundInfoFromSoundId(soundId, false);
        if (playSoundHashmap == null) {
            Log.e(TAG, "JSBridge#startEncryptedSEFromSoundId() is failed");
            return;
        }
    }

    /**
     * Lowers BGM to VOLUME_DEF (0.1) before starting so the voice is heard over it. The private
     * startEncryptedVoiceSound restores 1.0 unless the voice actually started, and the completion
     * listener restores it when a non-looping voice ends.
     */
    @JavascriptInterface
    public void startEncryptedVoiceFromSoundId( final String voiceId) {
        HashMap<String, String> playSoundHashmap = getPlaySoundInfoFromSoundId(voiceId, true);
        if (playSoundHashmap == null) {
            Log.e(TAG, "JSBridge#startEncryptedVoiceFromSoundId() is failed");
            return;
        }

        String[] fileNameArray = new String[1];
        fileNameArray[0] = playSoundHashmap.get("file_name");

        decryptEncryptedBGMSoundFiles(fileNameArray);

        setGlobalBGMVolume("" + VOLUME_DEF);
        startEncryptedVoiceSound(playSoundHashmap.get("file_name"), "");
    }

    /**
     * Reads and parses the whole JSON file on every call and returns the first entry whose ID
     * string equals soundId exactly. Returns null when the file cannot be read or no entry
     * matches. The result holds file_name and, for sounds only, loop_count.
     */
    private HashMap<String, String> getPlaySoundInfoFromSoundId( final String soundId, boolean isVoice ) {
        HashMap<String, String> playSoundHashmap = null;
        StringBuilder jsonPath = new StringBuilder();
        jsonPath.append(mExternalAppPath).append((isVoice ? "voice.json" : "sound.json"));
        String jsonString = Utils.getFileContents(jsonPath.toString());
        if (jsonString != null) {
            ArrayList<HashMap<String, String>> dataArray = parseResourceJson(jsonString, isVoice);
            String idKey = "sound_id";
            if (isVoice) {
                idKey = "voice_id";
            }
            for (int i = 0; i < dataArray.size(); i++) {
                HashMap<String, String> map = dataArray.get(i);
                // map.get(idKey) is non-null here because parseResourceJson adds an entry only
                // after every key in it was read.
                if (map.get(idKey).equals(soundId)) {
                    playSoundHashmap = new HashMap<String, String>();
                    playSoundHashmap.put("file_name", map.get("file_name"));
                    if (isVoice == false) {
                        playSoundHashmap.put("loop_count", map.get("loop_count"));
                    }
                    break;
                }
            }
        }

        return playSoundHashmap;
    }

    /**
     * Expects a JSON array of objects. getString throws when a key is missing and turns numbers
     * into text, so {"loop_count": -1} is stored as "-1". A JSONException ends parsing and returns
     * the entries read before it, so one bad entry hides every later one.
     */
    private ArrayList<HashMap<String, String>> parseResourceJson(String resourceJson, boolean isVoice) {
        ArrayList<HashMap<String, String>> resourceArray = new ArrayList<HashMap<String, String>>();
        try {
            JSONArray jsonArray = new JSONArray( resourceJson );

            HashMap<String, String> tempdata = new HashMap<String, String>();
            for ( int i = 0; i < jsonArray.length(); i++ ) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (isVoice) {
                    tempdata.put("voice_id", jsonObject.getString("voice_id"));
                    tempdata.put("voice_type", jsonObject.getString("voice_type"));
                    tempdata.put("voice_name", jsonObject.getString("voice_name"));
                    tempdata.put("voice_cd", jsonObject.getString("voice_cd"));
                    tempdata.put("file_name", jsonObject.getString("file_name"));
                    tempdata.put("volume", jsonObject.getString("volume"));
                    tempdata.put("play_type", jsonObject.getString("play_type"));
                    tempdata.put("page", jsonObject.getString("page"));
                    tempdata.put("condition", jsonObject.getString("condition"));
                    tempdata.put("story_ticket_cd", jsonObject.getString("story_ticket_cd"));
                    tempdata.put("chara_cd", jsonObject.getString("chara_cd"));
                    tempdata.put("hash", jsonObject.getString("hash"));
                    tempdata.put("start", jsonObject.getString("start"));
                    tempdata.put("end", jsonObject.getString("end"));

                } else {
                    tempdata.put("sound_id", jsonObject.getString("sound_id"));
                    tempdata.put("sound_type", jsonObject.getString("sound_type"));
                    tempdata.put("file_name", jsonObject.getString("file_name"));
                    tempdata.put("loop_count", jsonObject.getString("loop_count"));
                    tempdata.put("volume", jsonObject.getString("volume"));
                    tempdata.put("hash", jsonObject.getString("hash"));
                    tempdata.put("start", jsonObject.getString("start"));
                    tempdata.put("end", jsonObject.getString("end"));
                }
                
                resourceArray.add(tempdata);
                // A new map is needed for each entry because the previous one is now held by
                // resourceArray.
                tempdata = new HashMap<String, String>();
            }
        } catch (JSONException e) {
            Consts.saveException(e);
        }

        return resourceArray;
    }

    /**
     * Restores BGM volume to 1.0 on every path except a voice that really started, since
     * startEncryptedVoiceFromSoundId lowered it first.
     */
    private void startEncryptedVoiceSound( String _filename, String _status ) {
        if (_filename == null) {
            //引数がおかしい
            wrapLoadUrl("javascript:initError({'code':'10','message':'PrameterIsEmpty'})");
            setGlobalBGMVolume("" + VOLUME_MAX);
            return;
        }

        if (soundMap.containsKey(_filename)) {
            if (soundMap.get(_filename) == null) {
                //mpがnull。ありえないけどします・・
                wrapLoadUrl("javascript:initError({'code':'11','message':'MediaPlayerIsNull'})");
            } else {
                //再生準備完了
                playEncryptVoiceSoundFile(soundMap.get(_filename), _filename, _status);
                if (isPlayingVoice) {
                    return;
                }
            }
        } else {
            //復号に失敗
            wrapLoadUrl("javascript:initError({'code':'12','message':'InvalidPrameter'})");
        }
        setGlobalBGMVolume("" + VOLUME_MAX);
    }

    /**
     * Ignores the request while a voice is still playing. A new voice has to wait until
     * completion, stopEncryptedVoiceFromSoundId or resetVoice clears isPlayingVoice.
     */
    private void playEncryptVoiceSoundFile( MediaPlayer mp, String _filename, String _status) {
        Log.v(TAG, "playEncryptVoiceSoundFile() filename = " + _filename + ", status = " + _status);
        
        if (mp == null ||
            (_filename != null && _filename.length() < 1)) {
            return;
        } else if (isPlayingVoice) {
            return;
        }

        if ( !isVoicePlay ) { 
            //ボイスオフの場合
            if ( mMediaPlayerInnerForVoice != null ) {
                mMediaPlayerInnerForVoice.release();
                mMediaPlayerInnerForVoice = null;
                mPlaySoundFilenameForVoice = null;
                mPlaySoundFileUriForVoice = null;
                mPlaySoundIsLoopForVoice = false;

                Log.d(TAG, "javascript:initError({'code':'3'})");
                wrapLoadUrl("javascript:initError({'code':'3','message':'Sound is set to OFF'})");
                return;
            }
        } else {
            mPlaySoundIsLoopForVoice = false;
            if (_status != null && _status.equals("loop")) {
                mPlaySoundIsLoopForVoice = true;
            }

            mPlaySoundFilenameForVoice = _filename;
            if (_filename != null) {
                mPlaySoundFileUriForVoice = Uri.parse( getFilePath( _filename ) );
            }

            if (isVoicePaused) {
                Log.d(TAG, "javascript:initError({'code':'2'})");
                wrapLoadUrl("javascript:initError({'code':'2','message':'Now Pauseing'})");
                return;
            }

            if (mPlaySoundFilenameForVoice == null) {
                if (mMediaPlayerInnerForVoice != null) {
                    mMediaPlayerInnerForVoice.stop();
                }

                Log.d(TAG, "javascript:initError({'code':'1'})");
                wrapLoadUrl("javascript:initError({'code':'1','message':'FileIsNotFound','filename':'" + _filename + "'})");
                return;
            }

            String path = getFilePath(mPlaySoundFilenameForVoice);
            File targetFile = new File(path);

            if (!targetFile.exists()) {
                if (mMediaPlayerInnerForVoice != null) {
                    mMediaPlayerInnerForVoice.stop();
                }

                Log.d(TAG, "javascript:initError({'code':'1'})");
                wrapLoadUrl("javascript:initError({'code':'1','message':'FileIsNotFound','filename':'" + _filename + "'})");
                return;
            }

            Log.d(TAG, "playEncryptVoiceSoundFile() targetFile.exists() = ture");
            if (mMediaPlayerInnerForVoice == null || mMediaPlayerInnerForVoice.getFilename() == null) {
                mMediaPlayerInnerForVoice = new MediaPlayerInner(mContext, mPlaySoundFileUriForVoice, mPlaySoundFilenameForVoice, mPlaySoundIsLoopForVoice, mp);
            }

            //ボイスの場合はアプリが非アクティブな際は再生しない
            if (Consts.isAppNotActive) {
                Log.d(TAG, "playEncryptVoiceSoundFile() App is not active");
                return;
            }

            // Stopping an encrypted wrapper that was PLAYING or PAUSED decrypts a fresh copy into
            // soundMap, which is why the player is read from soundMap again here. isPlayingVoice
            // becomes true only when start() found the wrapper PREPARED.
            mMediaPlayerInnerForVoice.stop();
            mMediaPlayerInnerForVoice.initializeForEncrypt(mPlaySoundFileUriForVoice, mPlaySoundFilenameForVoice, mPlaySoundIsLoopForVoice, soundMap.get(mPlaySoundFilenameForVoice));
            isPlayingVoice = mMediaPlayerInnerForVoice.start();
        }
    }

    /**
     * Uses the same stopSoundFile as unencrypted BGM; the encrypted handling happens inside
     * MediaPlayerInner.stop.
     */
    @JavascriptInterface
    public void stopEncryptedBGMFromSoundId( final String soundId) {
        HashMap<String, String> playSoundHashmap = getPlaySoundInfoFromSoundId(soundId, false);
        if (playSoundHashmap == null) {
            Log.e(TAG, "JSBridge#startEncryptedBGMFromSoundId() is failed");
            return;
        }

        stopSoundFile(playSoundHashmap.get("file_name"));
    }

    @JavascriptInterface
    public void stopEncryptedSEFromSoundId( final String soundId) {
        Log.v(TAG, "stopEncryptedSEFromSoundId()");
    }

    /**
     * Any non-null voiceId releases the current voice, whichever file it plays, and clears
     * isPlayingVoice so that the next encrypted voice can start.
     */
    @JavascriptInterface
    public void stopEncryptedVoiceFromSoundId( final String voiceId) {
        Log.v(TAG, "stopEncryptedVoiceFromSoundId() : " + voiceId);
        if (mMediaPlayerInnerForVoice != null) {
            if (voiceId != null) {
                if (isVoicePaused) {
                    isVoicePaused = false;
                }
                mMediaPlayerInnerForVoice.release();
                mMediaPlayerInnerForVoice = null;
                isPlayingVoice = false;
            }
        }
    }

    /**
     * isVoicePaused is set only when a voice wrapper exists, and within this class only
     * stopEncryptedVoiceFromSoundId clears it again.
     */
    public void pauseVoice() {
        Log.v(TAG, "pauseVoice()");
        if (mMediaPlayerInnerForVoice != null) {
            mMediaPlayerInnerForVoice.pause();
            isVoicePaused = true;
        }
    }

    /**
     * Called from the completion listener of a non-looping voice. It releases the wrapper and
     * returns BGM to full volume.
     */
    public void resetVoice() {
        if (mMediaPlayerInnerForVoice != null) {
            mMediaPlayerInnerForVoice.release();
            mMediaPlayerInnerForVoice = null;
        }
        isPlayingVoice = false;
        setGlobalBGMVolume("" + VOLUME_MAX);
    }

    /**
     * Only the exact string true disables the back key; TRUE, 1, empty or null all store false.
     */
    @JavascriptInterface
    public void disableBackKey( final String isDisableBackKey ) {
        Log.v(TAG, "disableBackKey() isDisableBackKey =" + isDisableBackKey);
        boolean flag = false;
        if (!TextUtils.isEmpty(isDisableBackKey)){
            flag = isDisableBackKey.equals("true");
        }

        SharedPreferences prefSetting = mContext.getSharedPreferences( Consts.APP_SETTING_FILE_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefSetting.edit();
        editor.putBoolean(Consts.KEY_BACK_KEY_STATE, flag).commit();
    }

    /**
     * all asks the manager for the latest data, and diff checks what already exists. Both report
     * back through onResult and onJsonData on this object, which post their UI work with
     * runOnUiThread.
     */
    @JavascriptInterface
    public void downloadResourceFiles(final String downloadType) {
        Log.d(TAG, "downloadResourceFiles() downloadType = " + downloadType);
        
        if (TextUtils.isEmpty(downloadType)) {
            return;
        }

        if (downloadType.equals(DL_TYPE_FULL)) {
            ResourceDownloadManager.getInstance().getLatestDownloadData(mContext, this);
        } else if (downloadType.equals(DL_TYPE_DIFF)) {
            ResourceDownloadManager.getInstance().checkExistDownloadData(mContext, this);
        } else {
            Log.d(TAG, Utilities.appendStrings("Unsupported Download Type : ", downloadType));
        }
    }

    /**
     * 0 needs no action, and 1 shows an information dialog. 2 clears the resource_hash and
     * download_setting preference files. Any other value is treated as a failure: the dialog's
     * button starts the splash activity class given by Utilities and finishes this activity.
     */
    @Override
    public void onResult(int result, int httpStatusCode) {
        switch (result) {
            case 0:
                break;

            case 1:
                // 最新のリソースファイルが存在しない
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setMessage(mActivity.getResources().getString(R.string.latest_download_data_dialog_message));
                        builder.setPositiveButton(mActivity.getResources().getString(R.string.failed_payment_dialog_button), null);
                        builder.show();
                    }
                });
                break;

            case 2:
                SharedPreferences resourceHashPrefs = mContext.getSharedPreferences("resource_hash", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = resourceHashPrefs.edit();
                editor.clear().commit();
                
                SharedPreferences downloadSettingPrefs = mContext.getSharedPreferences("download_setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor settingEditor = downloadSettingPrefs.edit();
                settingEditor.clear().commit();
                
                break;

            default:
                Log.e(TAG, "Fail checkExistDownloadData : " + result + " StatusCode : " + httpStatusCode);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(mContext.getString(R.string.resource_download_connect_error_message));
                        builder.setPositiveButton(mContext.getString(R.string.failed_payment_dialog_button), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(mContext, Utilities.getSplashActivityClass(mContext));
                                mContext.startActivity(intent);
                                mActivity.finish();
                            }
                        });
                        builder.show();
                    }
                });
                break;
        }
    }

    /**
     * Opens DownloadActivity with the request URL and hash from the manager's result, with the
     * recovery-button flag off.
     */
    @Override
    public void onJsonData(final ResourceDownloadJsonData jsonData) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent( mContext, DownloadActivity.class );
                intent.putExtra( Consts.INTENT_KEY_IS_RECOVERY_BUTTON, false );
                intent.putExtra( "resourceUrl", jsonData.mRequestUrl);
                intent.putExtra( "resource_hash", jsonData.mHashCode );
                mContext.startActivity( intent );
            }
        });
    }

    /**
     * This function is deprecated
     * use downloadResourceFiles
     */
    @Deprecated
    @JavascriptInterface
    public void redownloadResourceFiles(){
        downloadResourceFiles(DL_TYPE_FULL);
    }

    /**
     * Acts only when userId is null. It writes a fresh 16-character random iv, the device
     * identifier, the platform, the encrypt type and the stored voice play type into the page's
     * localStorage with one javascript: URL. The page then reloads so it starts with these values;
     * the reload happens even if building the values threw.
     */
    @JavascriptInterface
    public void setUserId(final String userId) {
        if (userId == null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String iv = Utilities.createRandomString(16);
                        String uuid = WelteniaAID.getWelteniaAID(mContext);
                        String playVoiceType = sPrefs.getString("play_voice_setting_key", PLAY_VOICE_TYPE_SERVER);
                        mWebview.loadUrl("javascript:window.localStorage.setItem('uuid', '" + uuid + "');"
                                + "javascript:window.localStorage.setItem('iv', '" + iv + "');"
                                + "javascript:window.localStorage.setItem('platform', 'gl');"
                                + "javascript:window.localStorage.setItem('request_encrypt_type', 2);"
                                + "javascript:window.localStorage.setItem('play_voice_setting', '" + playVoiceType + "');");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mWebview.reload();
                }
            });
        }
    }

    /**
     * Starts account binding through the imported SDK singleton with the device identifier. The
     * second argument is 1 here and 2 in googleLogin, and exceptions are only printed.
     */
    @JavascriptInterface
    public void facebookLogin() {
        try {
            daldeLia.getInstance(mActivity).startBinding(WelteniaAID.getWelteniaAID(mActivity), "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void googleLogin() {
        try {
            daldeLia.getInstance(mActivity).startBinding(WelteniaAID.getWelteniaAID(mActivity), "2");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the SDK instance before starting its activity by class name, with the identifier as
     * uid. A class that cannot be started surfaces as an exception that is only printed.
     */
    @JavascriptInterface
    public void bindAccount()
    {
        try {
            daldeLia.getInstance(mActivity);
            Intent intent = new Intent();
            intent.setClassName(mActivity, "com.daldelia.isweetysdk.BindingMethodCheck");
            intent.putExtra("uid", WelteniaAID.getWelteniaAID(mActivity));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same launch pattern as bindAccount, with an extra type of report.
     */
    @JavascriptInterface
    public void goReportPage() {
        try {
            Intent intent = new Intent();
            intent.setClassName(mActivity, "com.daldelia.isweetysdk.ISGWebviewActivity");
            intent.putExtra("type", "report");
            intent.putExtra("uid", WelteniaAID.getWelteniaAID(mActivity));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String getInitUrl() {
        return Consts.INIT_LINK;
    }

    /**
     * Starts the splash activity by class name. FLAG_ACTIVITY_NO_ANIMATION together with
     * overridePendingTransition(0, 0) removes the transition, and this activity is not finished.
     */
    @JavascriptInterface
    public void goClientTop() {
        Intent intent = new Intent();
        intent.setClassName(mActivity, "jp.co.obraria.android.lib.social.SplashActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(0, 0);
    }


    /**
     * Logs the event to Firebase Analytics with no parameters and to Adjust by its fixed event
     * token, then shows a two-button dialog on the UI thread. Only the negative button opens the
     * store page; the positive one just dismisses the dialog.
     */
    @JavascriptInterface
    public void callReview() {
        Bundle bundle = null;
        MainActivity.mFirebaseAnalytics.logEvent("FA_finishMission", bundle);

        AdjustEvent adjustEvent = new AdjustEvent("r87s7z");
        Adjust.trackEvent(adjustEvent);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("來自安土城全員的問候信");
                builder.setMessage("親愛的公主：\n" + "很高興妳逐漸適應戰國的生活了，\n" + "希望妳享受在這裡的時光。\n" + "喜歡美男戰國的話，請給予5星評價，" + "我們會努力讓這裡變得更加美好的。");
                builder.setNegativeButton("辛苦了~前往評價", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.Isgame.ikemensgk2016");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        mActivity.startActivity(intent);
                    }
                });
                builder.setPositiveButton("稍後再進行", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * The count is sent under Count twice: as an int in the Firebase bundle and as a string
     * callback parameter on the Adjust event.
     */
    @JavascriptInterface
    public void useTicket(int count) {
        Bundle bundle = new Bundle();
        bundle.putInt("Count", count);
        MainActivity.mFirebaseAnalytics.logEvent("FA_useTicket", bundle);

        AdjustEvent adjustEvent = new AdjustEvent("v0koln");
        adjustEvent.addCallbackParameter("Count", String.valueOf(count));
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * The argument-free trackers from here on follow this pattern: a Firebase event named FA_ plus
     * the action with a null bundle, then an Adjust event whose token is fixed in the code.
     * Changing a token sends the action to a different Adjust event.
     */
    @JavascriptInterface
    public void greetAll() {
        Bundle bundle = null;
        MainActivity.mFirebaseAnalytics.logEvent("FA_greetAll", bundle);

        AdjustEvent adjustEvent = new AdjustEvent("aej02t");
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * type goes unchanged into both the Firebase bundle and the Adjust callback parameter under
     * the same key.
     */
    @JavascriptInterface
    public void gacha(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("Type", type);
        MainActivity.mFirebaseAnalytics.logEvent("FA_gacha", bundle);

        AdjustEvent adjustEvent = new AdjustEvent("l8swda");
        adjustEvent.addCallbackParameter("Type", type);
        Adjust.trackEvent(adjustEvent);
    }

    @JavascriptInterface
    public void useHimePoint() {
        Bundle bundle = null;
        MainActivity.mFirebaseAnalytics.logEvent("FA_useHimePoint", bundle);

        AdjustEvent adjustEvent = new AdjustEvent("ewmt12");
        Adjust.trackEvent(adjustEvent);
    }

    @JavascriptInterface
    public void changeAvatar() {
        Bundle bundle = null;
        MainActivity.mFirebaseAnalytics.logEvent("FA_changeAvatar", bundle);

        AdjustEvent adjustEvent = new AdjustEvent("xhfxil");
        Adjust.trackEvent(adjustEvent);
    }

    @JavascriptInterface
    public void tutorialOver() {
        Bundle bundle = null;
        MainActivity.mFirebaseAnalytics.logEvent("FA_tutorialOver", bundle);

        AdjustEvent adjustEvent = new AdjustEvent("r685ce");
        Adjust.trackEvent(adjustEvent);
    }

    @JavascriptInterface
    public void clickMissionPage() {
        Bundle bundle = null;
        MainActivity.mFirebaseAnalytics.logEvent("FA_clickMissionPage", bundle);

        AdjustEvent adjustEvent = new AdjustEvent("s2qt60");
        Adjust.trackEvent(adjustEvent);
    }

    @JavascriptInterface
    public void clickEventPage() {
        Bundle bundle = null;
        MainActivity.mFirebaseAnalytics.logEvent("FA_clickEventPage", bundle);

        AdjustEvent adjustEvent = new AdjustEvent("1swk1d");
        Adjust.trackEvent(adjustEvent);
    }

    @JavascriptInterface
    public void setNickname() {
        Bundle bundle = null;
        MainActivity.mFirebaseAnalytics.logEvent("FA_setNickName", bundle);

        AdjustEvent adjustEvent = new AdjustEvent("8yhed4");
        Adjust.trackEvent(adjustEvent);
    }

    @JavascriptInterface
    public void chooseChara() {
        Bundle bundle = null;
        MainActivity.mFirebaseAnalytics.logEvent("FA_chooseChara", bundle);

        AdjustEvent adjustEvent = new AdjustEvent("ok94ei");
        Adjust.trackEvent(adjustEvent);
    }

    @JavascriptInterface
    public void finishMainstory() {
        Bundle bundle = null;
        MainActivity.mFirebaseAnalytics.logEvent("FA_finishMainstory", bundle);

        AdjustEvent adjustEvent = new AdjustEvent("qikkhx");
        Adjust.trackEvent(adjustEvent);
    }

    @JavascriptInterface
    public void loginStamp() {
        Bundle bundle = null;
        MainActivity.mFirebaseAnalytics.logEvent("FA_loginStamp", bundle);

        AdjustEvent adjustEvent = new AdjustEvent("z2p0sb");
        Adjust.trackEvent(adjustEvent);
    }

    @JavascriptInterface
    public void receivePresent() {
        Bundle bundle = null;
        MainActivity.mFirebaseAnalytics.logEvent("FA_receivePresent", bundle);

        AdjustEvent adjustEvent = new AdjustEvent("loss3r");
        Adjust.trackEvent(adjustEvent);
    }

    @JavascriptInterface
    public void useBinsen() {
        Bundle bundle = null;
        MainActivity.mFirebaseAnalytics.logEvent("FA_useBinsen", bundle);

        AdjustEvent adjustEvent = new AdjustEvent("wuvgcx");
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Like every tracker above, this returns nothing and reports no error to the page.
     */
    @JavascriptInterface
    public void useTama() {
        Bundle bundle = null;
        MainActivity.mFirebaseAnalytics.logEvent("FA_useTama", bundle);

        AdjustEvent adjustEvent = new AdjustEvent("43jbyy");
        Adjust.trackEvent(adjustEvent);
    }
}
