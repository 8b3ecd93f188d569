/*
 * Plays a game's audio on Android: one MediaPlayer streams the background music, and short effects
 * go either into a shared SoundPool or into one MediaPlayer per effect path. Every path has its
 * extension rewritten to a configurable default before it is looked up, so the caches are keyed by
 * rewritten paths. Background music moves through preload, play, pause or resume, and stop; the
 * flags mIsPaused and mBGCurrentPath decide whether a call reloads, restarts or does nothing.
 * Effects are preloaded to get an int id, and the stop, pause and resume calls later use that id.
 * On the first play call, JniPayHelper.openmusic() decides whether music and effects start
 * enabled.
 */
package com.velvovan.DCPortableGameClient.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.velvovan.DCPortableGameClient.utility.SysUtils;
import com.iap.JniPayHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class DCAudioEngine 
{
    // Properties
    public static float mBGMLeftVolume, mBGMRightVolume, mLeftVolume, mRightVolume;
    /**
     * These flags and the four volume fields above are static, so every DCAudioEngine instance
     * shares them, and constructing or ending any instance resets the volumes for all of them.
     */
    public static boolean bBGMEnable = true, bSoundEffectEnable = true;
    
    /**
     * Used only to open files from the APK assets when no expansion file descriptor is found.
     */
    protected Context mContext;
    /**
     * The single background player; it is null before the first load, after stopBackGroundMusic or
     * end, and when loading failed.
     */
    protected MediaPlayer mBackgroundMediaPlayer;
    /**
     * The fader currently changing the music volume, or null when no fade runs; a new fade stops
     * the old one first.
     */
    protected BackGroundMusicFader backGroundMusicFader;
    /**
     * Maps a SoundPool sound id to the stream id of its latest play, which is INVALID_STREAM_ID
     * until the sound is first played.
     */
    protected HashMap<Integer,Integer> mSoundIdStreamIdMap;  protected SoundPool mSoundPool;
    /**
     * Keys are rewritten paths: SoundPool ids by path, random ids for MediaPlayer effects by path,
     * and the MediaPlayer itself by path.
     */
    protected HashMap<String, Integer> mPathSoundIDMap, mMediaPlayerIdMap; protected HashMap<String, MediaPlayer> mMediaPlayerMap;
    /**
     * The reverse of mMediaPlayerIdMap; stop, pause and resume use it to tell a MediaPlayer effect
     * id from a SoundPool id.
     */
    protected HashMap<Integer,String> mMediaPlayerPathMap; 
    /**
     * Supplies the ids handed out for MediaPlayer-backed effects.
     */
    protected Random mRand = new Random();
    /**
     * True after pauseBackGroundMusic paused a playing track, or after play was called while music
     * was disabled; resumeBackGroundMusic acts only when it is true.
     */
    protected boolean mIsPaused;
    /**
     * The rewritten path of the loaded music; null makes the next play call load the file again.
     */
    protected String mBGCurrentPath;
    
    protected boolean bAutoFixBackGroundMusicExtension = true;
    protected String sDefaultBackGroundMusicExtension = "mp3";
    
    /**
     * Seconds between two fader steps; 0.05 gives a 50 ms timer period.
     */
    protected float fBGMUpdateTime = 0.05f;
    
    protected boolean bAutoFixSoundEffectExtension = true;
    protected String sDefaultSoundEffectExtension = "ogg";
    
    // Constant
    protected static final String TAG = "DCAudioEngine";
    /**
     * Normal playback speed, passed to SoundPool.play when no pitch is given.
     */
    protected static final float SOUND_RATE = 1.0f ;
    protected static final int SOUND_PRIORITY = 1;
    protected static final int SOUND_QUALITY = 5;
    /**
     * The SoundPool plays at most five streams at once.
     */
    protected static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 5;
    /**
     * Assigned in the constructor: -1 for an unknown sound or stream, -2 for the MediaPlayer
     * marker.
     */
    protected final int INVALID_SOUND_ID, INVALID_STREAM_ID, MPLAYER_SOUND_ID;

    /**
     * One-time gate shared by playLongSoundEffect and all three sound play methods; the first of
     * them to run consults JniPayHelper.openmusic() and clears it.
     */
    boolean isFristPlay = true;
    
    public DCAudioEngine(Context context) 
    { 
        super();
        // These finals are set before initData runs.
        INVALID_SOUND_ID = -1; INVALID_STREAM_ID = -1; MPLAYER_SOUND_ID = -2;  
        mContext = context;
        initData();
    }

    /**
     * Puts every field back to its starting state and builds new, empty maps and a new SoundPool;
     * it runs from the constructor and again at the end of end().
     */
    protected void initData()
    {
        // Property
        mBGMLeftVolume = mBGMRightVolume = 1.0f;
        mBackgroundMediaPlayer = null;
        mIsPaused = false;
        mBGCurrentPath = null;
        
        fBGMUpdateTime = 0.05f;
        bAutoFixBackGroundMusicExtension = true;
        sDefaultBackGroundMusicExtension = "mp3";
        bAutoFixSoundEffectExtension = true;
        sDefaultSoundEffectExtension = "ogg";
        
        // Sound Effect Engine
        mSoundIdStreamIdMap = new HashMap<Integer,Integer>();
        // Plays on the music stream type with SOUND_QUALITY as the source quality.
        mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT,android.media.AudioManager.STREAM_MUSIC,SOUND_QUALITY);
        mPathSoundIDMap = new HashMap<String, Integer>();
        mMediaPlayerMap= new HashMap<String, MediaPlayer>();
        mMediaPlayerPathMap = new HashMap<Integer, String>();
        mMediaPlayerIdMap = new HashMap<String, Integer>();
        // Effects start at half volume while music starts at full; the first play call raises
        // effects to 1.0 when music is allowed.
        mLeftVolume = 0.5f;
        mRightVolume = 0.5f;
    }
    
    // Destructor
    public void end() 
    { 
        // Frees the music player, the SoundPool and every effect player, then calls initData, so
        // the same engine can load and play again afterwards.
        try {
            if(mBackgroundMediaPlayer != null)
            {
                mBackgroundMediaPlayer.release();
                mBackgroundMediaPlayer = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "end error: " + e.getMessage(), e);
        }
        // Releasing the pool makes every SoundPool id invalid, so the id maps are cleared with it.
        mSoundPool.release();
        mPathSoundIDMap.clear();
        mSoundIdStreamIdMap.clear();
        for (MediaPlayer player : mMediaPlayerMap.values())
            player.release();
        mMediaPlayerMap.clear();
        mMediaPlayerPathMap.clear();
        mMediaPlayerIdMap.clear();
        
        initData();
    } 
    
    public void setAutoFixBackGroundMusicExtension(boolean bAutoFix)
    {
        bAutoFixBackGroundMusicExtension = bAutoFix;
    }
    
    public boolean isAutoFixBackGroundMusicExtension()
    {
        return bAutoFixBackGroundMusicExtension;
    }
    
    public void setDefaultBackGroundMusicExtension(String sDefaultExt)
    {
        sDefaultBackGroundMusicExtension = sDefaultExt;
    }
    
    public String getDefaultBackGroundMusicExtension()
    {
        return sDefaultBackGroundMusicExtension;
    }

    /**
     * Replaces whatever follows the last dot with the default extension, or appends one when there
     * is no dot: "bgm/theme.wav" becomes "bgm/theme.mp3" and "theme" becomes "theme.mp3". Running
     * it twice gives the same result, so callers may pass paths that are already rewritten.
     */
    protected String updateBackGroundMusicExtension(String sFilename)
    {
        if (bAutoFixBackGroundMusicExtension)
        {
            int lastDot = sFilename.lastIndexOf(".");
            if (lastDot != -1)
            {
                sFilename = sFilename.substring(0, lastDot+1) + sDefaultBackGroundMusicExtension;
            }
            else
            {
                sFilename = sFilename + "." + sDefaultBackGroundMusicExtension;
            }
        }
        return sFilename;
    }
    
    public void setAutoFixSoundEffectExtension(boolean bAutoFix)
    {
        bAutoFixSoundEffectExtension = bAutoFix;
    }
    
    public boolean isAutoFixSoundEffectExtension()
    {
        return bAutoFixSoundEffectExtension;
    }
    
    public void setDefaultSoundEffectExtension(String sDefaultExt)
    {
        sDefaultSoundEffectExtension = sDefaultExt;
    }
    
    public String getDefaultSoundEffectExtension()
    {
        return sDefaultSoundEffectExtension;
    }
    
    /**
     * Same rule for effects: "sfx/hit.wav" becomes "sfx/hit.ogg" and "hit" becomes "hit.ogg" while
     * rewriting is on.
     */
    protected String updateSoundEffectExtension(String sFilename)
    {
        if (bAutoFixSoundEffectExtension)
        {
            int lastDot = sFilename.lastIndexOf(".");
            if (lastDot != -1)
            {
                sFilename = sFilename.substring(0, lastDot+1) + sDefaultSoundEffectExtension;
            }
            else
            {
                sFilename = sFilename + "." + sDefaultSoundEffectExtension;
            }
        }
        return sFilename;
    }
    
    /** background music api **/
    /* enable/disable background music */
    public void enableBackGroundMusic(boolean bEnable)
    {
        // A repeated value does nothing. Enabling resumes only a track that mIsPaused marks, and
        // disabling pauses only a track that is playing.
        if (bBGMEnable != bEnable)
        {
            bBGMEnable = bEnable;
            if (bBGMEnable)
            {
                resumeBackGroundMusic();
            }
            else 
            {
                pauseBackGroundMusic();
            }
        }
    }
    
    public boolean isBackGroundMusicEnable()
    {
        return bBGMEnable;
    }
    
    /**
     * @param path The path of the background music file
     */

    /* preload background music */
    public void preloadBackGroundMusic(String path)
    {
        path = updateBackGroundMusicExtension(path);
        // Loads only when the path differs from the current one, so preloading the same track
        // twice keeps the existing player and its position.
        if(mBGCurrentPath==null || !mBGCurrentPath.equals(path))
        {
            try
            {
                if(mBackgroundMediaPlayer!=null)
                {
                    mBackgroundMediaPlayer.release();
                }

                // Load background music
                mBackgroundMediaPlayer = createMediaplayerFromAssets(path);
            }
            catch (Exception e) {
                Log.e(TAG, "preloadBackGroundMusic error: " + e.getMessage(), e);
            }
            // The path is recorded even when loading failed, so later calls with this path take
            // the same-path branch and do not load it again until stop or a different path.
            mBGCurrentPath=path;
        }
    }

    /* play background music with loop */
    public void playBackGroundMusic(String path) 
    { 
        playBackGroundMusic(path,true);
    }
    
    /* play background music with loop or not */
    public void playBackGroundMusic(String path, boolean isLoop) 
    { 
        // Three cases: no track loaded, a different track (release and load), or the same track
        // (return early if it is already playing, otherwise restart it below).
        path = updateBackGroundMusicExtension(path);
        if(mBGCurrentPath == null)
        {
            // Release the previous music
            if(mBackgroundMediaPlayer != null)
            {
                mBackgroundMediaPlayer.release();
            }
            
            // Load background music
            try {
                mBackgroundMediaPlayer = createMediaplayerFromAssets(path);
            } catch (Exception e) {
                Log.e(TAG, "playBackGroundMusic error: " + e.getMessage(), e);
            }
            
            mBGCurrentPath=path;
        }
        else if(!mBGCurrentPath.equals(path))
        {
            // Release the previous music
            try {
                if(mBackgroundMediaPlayer != null)
                {
                    mBackgroundMediaPlayer.release();
                }
                
                // Load background music
                mBackgroundMediaPlayer = createMediaplayerFromAssets(path);
            } catch (Exception e) {
                Log.e(TAG, "playBackGroundMusic error: " + e.getMessage(), e);
            }
            mBGCurrentPath=path;
        }
        else 
        {
            // Check to see if the same background music file is already playing
            try {
                // The same track already playing keeps playing from its current position, and
                // isLoop is not applied.
                if(mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) return;
            } catch (Exception e) {
                Log.e(TAG, "playBackGroundMusic error: " + e.getMessage(), e);
                return;
            }
        }
        
        // A null player here means loading failed, and the call only logs.
        if(mBackgroundMediaPlayer != null)
        {
            // Start background music
            try {
                // When music is disabled, the track is marked as paused rather than started, so
                // enabling music later starts it through resumeBackGroundMusic.
                if (bBGMEnable)
                {
                    // Restart from the beginning if paused or already playing
                    if(mIsPaused)
                    {
                        // A paused or still-playing track is sent back to position 0, so playing
                        // the same path restarts it from the beginning.
                        mBackgroundMediaPlayer.seekTo(0);
                    }
                    else if(mBackgroundMediaPlayer.isPlaying())
                    {
                        mBackgroundMediaPlayer.pause();
                        mBackgroundMediaPlayer.seekTo(0);
                    }
                    mBackgroundMediaPlayer.start();
                    // Looping and volume are set after start, and the stored BGM volume is pushed
                    // to the player each time.
                    mBackgroundMediaPlayer.setLooping(isLoop);
                    mBackgroundMediaPlayer.setVolume(mBGMLeftVolume, mBGMRightVolume);
                    mIsPaused = false;
                }
                else mIsPaused = true;
            } catch (Exception e) {
                Log.e(TAG, "playBackGroundMusic error: " + e.getMessage(), e);
            }
        }
        else
        {
            Log.e(TAG,"playBackGroundMusic: background media player is null");
        }
    }

    /* stop background music */
    public void stopBackGroundMusic() 
    { 
        if(mBackgroundMediaPlayer != null)
        {
            try {
                // Release rather than stop; clearing the path makes the next play call build a new
                // player.
                mBackgroundMediaPlayer.release();
                mBackgroundMediaPlayer = null;
                // Play the next time it's played the first time
                mBGCurrentPath = null;
                // Reset the pause flag
                mIsPaused = false;
            } catch (Exception e) {
                Log.e(TAG, "stopBackGroundMusic error: " + e.getMessage(), e);
            }
        }
    }

    /* pause background music 
     * pausing background music doesn't have effect if it's stopped / not playing / paused.
     */
    public void pauseBackGroundMusic() 
    { 
        if(mBackgroundMediaPlayer != null)
        {
            try {
                // Only a playing track is paused and flagged, so pausing a stopped or finished
                // track leaves mIsPaused false and a later resume does nothing.
                if(mBackgroundMediaPlayer.isPlaying())
                {
                    mBackgroundMediaPlayer.pause();
                    mIsPaused = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "pauseBackGroundMusic error: " + e.getMessage(), e);
            }
        }
    }

    /* resume playing background music. If it was playing before being paused, we'll always resume it.
     * This means that if we step pause it twice, and resume once, it'll be playing. 
     * resuming background music doesn't have an effect if the background music is not paused.
     */
    public void resumeBackGroundMusic() 
    { 
        // All three conditions must hold; a track that was never paused, or music that is
        // disabled, is left alone.
        if(bBGMEnable && (mBackgroundMediaPlayer != null) && mIsPaused)
        {
            try {
                mBackgroundMediaPlayer.start();
                mBackgroundMediaPlayer.setVolume(mBGMLeftVolume, mBGMRightVolume);
                mIsPaused = false;
            } catch (Exception e) {
                Log.e(TAG, "resumeBackGroundMusic error: " + e.getMessage(), e);
            }
        }
    }

    /* rewind */
    public void rewindBackGroundMusic() 
    { 
        if(bBGMEnable && (mBackgroundMediaPlayer != null))
        {
            try {
                // Pause, seek to 0, then start again, so the track restarts whether it was playing
                // or paused, and clears the paused flag.
                mBackgroundMediaPlayer.pause();
                mBackgroundMediaPlayer.seekTo(0);
                mBackgroundMediaPlayer.start();
                mBackgroundMediaPlayer.setVolume(mBGMLeftVolume, mBGMRightVolume);
                mIsPaused = false;
            } catch (Exception e) {
                Log.e(TAG, "rewindBackGroundMusic error: " + e.getMessage(), e);
            }
        }
    }

    /* check playing status */
    public boolean isBackGroundMusicPlaying() 
    { 
        // Reports false while music is disabled even if a player exists.
        if (!bBGMEnable || mBackgroundMediaPlayer == null) return false;
        try {
            return mBackgroundMediaPlayer.isPlaying();
        } catch (Exception e) {
            Log.e(TAG, "isBackGroundMusicPlaying error: " + e.getMessage(), e);
            return false;
        }
    }

    /* helpers for bg*/
    public float getBackGroundMusicVolume()
    {
        // Average of the two channels; with left 0.4 and right 0.6 it returns 0.5.
        return 0.5f * (mBGMLeftVolume+ mBGMRightVolume);
    }

    public void setBackGroundMusicVolume(float volume)
    {
        // The value is not clamped and is stored even with no player; a paused or stopped track
        // picks it up on its next start or resume.
        mBGMRightVolume = volume;
        mBGMLeftVolume = volume;
        if(mBackgroundMediaPlayer != null)
        {
            try {
                // The volume can be set while the music is playing to cause a fade
                // So let's check if the background music is playing first.
                if (mBackgroundMediaPlayer.isPlaying())
                    mBackgroundMediaPlayer.setVolume(mBGMLeftVolume, mBGMRightVolume);
            } catch (Exception e) {
                Log.e(TAG, "setBackGroundMusicVolume error: " + e.getMessage(), e);
            }
        }
    }

    public void fadeBackGroundMusicToVolume(float volume, float duration)
    {
        // On the first fade only, JniPayHelper.openmusic() decides whether music is enabled; when
        // it allows music, the BGM volume is reset to 1.0 before the fade starts from there.
        boolean openmusic=JniPayHelper.openmusic();
        if(isFristPlayBackGroundMusic){
            if(!openmusic)
            {
                enableBackGroundMusic(false);
            }else{

                enableBackGroundMusic(true);
                mBGMLeftVolume=mBGMRightVolume=1.0f;

            }
            isFristPlayBackGroundMusic=false;
        }
        // With music disabled, no fader is created and the volume stays as it is.
        if (bBGMEnable)
        {
            // Stop the current fader (if playing)
            if (backGroundMusicFader != null)
                backGroundMusicFader.stop();

            // Create a new fader
            backGroundMusicFader = new BackGroundMusicFader(this, volume, duration);
        }
    }

    /**
     * Moves the music volume toward a target in fixed steps on its own timer, then snaps to the
     * target and cancels itself.
     */
    protected class BackGroundMusicFader extends TimerTask
    {
        protected DCAudioEngine engine;
        protected Timer timer;
        protected float fTargetBGMVolume, fDeltaBGMVolume;

        public BackGroundMusicFader(DCAudioEngine engine, float volume, float duration)
        {
            super();
            this.engine = engine;
            fTargetBGMVolume = volume;
            // The step is the distance spread over duration / fBGMUpdateTime ticks: from volume
            // 1.0 to 0.0 over 1 second gives (0 - 1) * 0.05 / 1 = -0.05 per tick, so 20 ticks. A
            // duration of 0 gives an infinite step, so the first tick jumps straight to the
            // target.
            fDeltaBGMVolume= duration == 0 ? Float.POSITIVE_INFINITY : (fTargetBGMVolume - engine.getBackGroundMusicVolume())*fBGMUpdateTime / duration;
            // A daemon timer does not keep the process alive; run() executes on the timer's
            // thread, not the caller's.
            timer = new Timer("fadeBackGroundMusicToVolumeTimer", true);  // true = run as daemon
            // First tick runs at once, then every fBGMUpdateTime seconds, cast to whole
            // milliseconds (50).
            timer.scheduleAtFixedRate(this, 0, (long)(fBGMUpdateTime*1000)); // every update time in seconds, starting immediately
        }

        @Override
        public void run()
        {
            // When the remaining distance is at most one step, the target is set exactly, so the
            // volume never overshoots it.
            if (Math.abs(engine.getBackGroundMusicVolume() - fTargetBGMVolume) <= Math.abs(fDeltaBGMVolume))
                engine.setBackGroundMusicVolume(fTargetBGMVolume);
            else
                engine.setBackGroundMusicVolume(engine.getBackGroundMusicVolume() + fDeltaBGMVolume);
            // Exact float comparison ends the fade because the clamp above stores the target
            // itself, and averaging two equal channels returns that same value.
            if (engine.getBackGroundMusicVolume() == fTargetBGMVolume)
                stop();
        }

        public void stop()
        {
            // Cancelling the timer ends further ticks, and purge drops the cancelled task from the
            // timer's queue.
            timer.cancel(); timer.purge();
            // Stopping always snaps to this fader's target, so a new fade started mid-way measures
            // its step from the old target.
            engine.setBackGroundMusicVolume(fTargetBGMVolume);
            // The engine's reference is cleared only if it still points at this fader, so a
            // replaced fader cannot clear its successor.
            if (engine.backGroundMusicFader == this)
                engine.onBackGroundMusicFaderStopped();
        }
    }

    protected void onBackGroundMusicFaderStopped()
    {
        // Clear the references
        backGroundMusicFader = null;
    }

    /**
     * Builds and prepares a player for a music path, or returns null after logging any failure, so
     * every caller must check for null.
     */
    protected MediaPlayer createMediaplayerFromAssets(String path)
    {
        path = updateBackGroundMusicExtension(path);
        MediaPlayer mediaPlayer = null;
        try 
        {   
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
            // Try to look for expansion files
            AssetFileDescriptor assetFileDescritor = SysUtils.getExpansionFileDescriptor(path);
            
            // if first char if "/"; probably containing full path, not relative path.
            if (path.indexOf('/') == 0)  
            {   
                // A leading "/" is taken as a filesystem path; any other path is read from an
                // expansion file descriptor, or from the APK assets when SysUtils returns none.
                mediaPlayer.setDataSource(path);
            }
            else 
            {
                if (assetFileDescritor == null)
                {
                    assetFileDescritor = mContext.getAssets().openFd(path);
                }
                mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(),assetFileDescritor.getStartOffset(), assetFileDescritor.getLength());
                // MediaPlayer needs the descriptor only during setDataSource, so it is closed
                // right after.
                assetFileDescritor.close();
            }
            
            // prepare() is synchronous and blocks the caller until the file is ready to play.
            mediaPlayer.prepare();
            mediaPlayer.setVolume(mBGMLeftVolume, mBGMRightVolume);
        }catch (Exception e) {
            // A half-built player is released before returning null.
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = null;
            Log.e(TAG, "createMediaplayerFromAssets error: " + e.getMessage(), e);
        }
        
        return mediaPlayer;
    }
    
    
    /**
     * Same loading rules as for music, but the effect extension is used. The BGM volume set here
     * is replaced with the effect volume by preloadSoundEffect.
     */
    protected MediaPlayer createSFXMediaPlayerFromAssets(String path)
    {
        path = updateSoundEffectExtension(path);
        MediaPlayer mediaPlayer = null;
        
        try 
        {   
            mediaPlayer = new MediaPlayer();
            // Try to get expansion file descriptor
            AssetFileDescriptor assetFileDescritor = SysUtils.getExpansionFileDescriptor(path);
            
            // Probably file containing full path, not relative path.
            mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
            if (path.indexOf('/') == 0)  
            {   
                mediaPlayer.setDataSource(path);
            }
            else 
            {
                if (assetFileDescritor == null)
                {
                    assetFileDescritor = mContext.getAssets().openFd(path);
                }
                mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(),assetFileDescritor.getStartOffset(), assetFileDescritor.getLength());
                assetFileDescritor.close();
            }
            
            mediaPlayer.prepare();
            mediaPlayer.setVolume(mBGMLeftVolume, mBGMRightVolume);
        }catch (Exception e) {
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = null;
            Log.e(TAG, "createMediaplayerFromAssets error: " + e.getMessage(), e);
        }
        return mediaPlayer;
    }
    
/* sound effect api */
    boolean isFristPlayBackGroundMusic=true;

    /**
     * A repeated value does nothing. Disabling stops every effect, and enabling resumes only
     * SoundPool streams that are still paused; effects that were stopped play again only when they
     * are played again.
     */
    public void enableSoundEffect(boolean bEnable)
    {
        if (bSoundEffectEnable != bEnable)
        {
            bSoundEffectEnable = bEnable;
            if (bSoundEffectEnable)
            {
                resumeAllSoundEffects();
            }
            else 
            {
                stopAllSoundEffects();
            }
        }
    }
    
    public boolean isSoundEffectEnable()
    {
        return bSoundEffectEnable;
    }
    
    // Preloading
    public int preloadSoundEffect(String path) 
    { 
        return preloadSoundEffect(path, false); 
    }
    
    /**
     * Returns an id for the rewritten path: with bUseMediaPlayer a new random id tied to a
     * prepared MediaPlayer, otherwise a SoundPool id. A duplicate SoundPool path returns its
     * cached id.
     */
    public int preloadSoundEffect(String path,boolean bUseMediaPlayer) 
    {
        path = updateSoundEffectExtension(path);
        int soundId = INVALID_SOUND_ID;
        if(bUseMediaPlayer)
        {
            // An existing MediaPlayer entry is kept, and the call then returns INVALID_SOUND_ID,
            // so the id from the first preload (or from a play call) must be used.
            if(!mMediaPlayerMap.containsKey(path))
            {
                MediaPlayer mplayer = createSFXMediaPlayerFromAssets(path);
                if (mplayer != null) {
                    mplayer.setVolume(mLeftVolume, mRightVolume);
                    mMediaPlayerMap.put(path,mplayer);
                    
                    // The id is recorded in both directions so stop, pause and resume can map it
                    // back to the player.
                    soundId = mRand.nextInt();
                    mMediaPlayerPathMap.put(Integer.valueOf(soundId),path);
                    mMediaPlayerIdMap.put(path, Integer.valueOf(soundId));
                }
            }
        }
        else
        {
            if(mPathSoundIDMap.get(path) != null)
            {
                soundId = mPathSoundIDMap.get(path);
            }
            else
            {
                soundId = createSoundIdFromAsset(path);
                if(soundId != INVALID_SOUND_ID) 
                {
                    // A new sound starts with no stream; stop and pause skip entries holding
                    // INVALID_STREAM_ID.
                    mSoundIdStreamIdMap.put(Integer.valueOf(soundId),INVALID_STREAM_ID);
                    mPathSoundIDMap.put(path, Integer.valueOf(soundId));
                }
            }
        }
        return soundId;
    }

    // Unloading
    public void unloadSoundEffect(String path) 
    { 
        path = updateSoundEffectExtension(path);
        // The path may be cached in either store, so both are checked and cleaned.
        Integer soundId = mPathSoundIDMap.remove(path);
        if(soundId != null)
        {
            mSoundPool.unload(soundId);
            mSoundIdStreamIdMap.remove(soundId);
        }

        MediaPlayer player = mMediaPlayerMap.get(path);
        if(player != null)
        {
            player.release();
            mMediaPlayerMap.remove(path);
            // The random id is looked up before the path entry is removed, so the reverse map is
            // cleaned as well.
            mMediaPlayerPathMap.remove(mMediaPlayerIdMap.get(path));
            mMediaPlayerIdMap.remove(path);
        }
    }

    /**
     * Loads the path into the MediaPlayer store and plays it through playSoundEffect, which always
     * prefers a MediaPlayer, so longer clips avoid the SoundPool. It returns the effect id, or
     * INVALID_SOUND_ID while effects are disabled.
     */
    public int playLongSoundEffect(String path,boolean isLoop)
    {
        // On the first call across all play methods, openmusic() decides whether both music and
        // effects are enabled, and an enabled state sets all four volumes to 1.0.
        if(isFristPlay){
            boolean openmusic=JniPayHelper.openmusic();
            if(!openmusic)
            {
                enableBackGroundMusic(false);
                enableSoundEffect(false);
            }else{
                enableBackGroundMusic(true);
                mBGMRightVolume=1.0f;
                mBGMLeftVolume=1.0f;
                enableSoundEffect(true);
                mLeftVolume=1.0f;
                mRightVolume=1.0f;
            }
            isFristPlay=false;
        }


        int soundId = INVALID_SOUND_ID;
        if(bSoundEffectEnable)
        {
            // The preload result is ignored because a repeated preload returns INVALID_SOUND_ID;
            // playSoundEffect reads the id from the map instead.
            preloadSoundEffect(path,true);
            soundId = playSoundEffect(path, isLoop);
        }
        return soundId;

    }
    
    /**
     * Plays a MediaPlayer effect from its start. A player that was stopped (here or by
     * stopSoundEffect) starts again only after prepare(), so it is stopped and prepared first.
     */
    protected void restartMediaPlayer(MediaPlayer player)
    {
        try {
            player.stop();
            player.prepare();
        } catch (Exception e) {
            Log.e(TAG, "restartMediaPlayer error: " + e.getMessage(), e);
        }
        player.start();
    }

    /**
     * Plays through a MediaPlayer when the path has one, otherwise through the SoundPool, loading
     * the sound on first use. It returns the sound id, or INVALID_SOUND_ID when effects are
     * disabled or loading fails.
     */
    public int playSoundEffect(String path,boolean isLoop) 
    {
        // The first call consults openmusic() and changes only the effect state and volumes.
        if(isFristPlay){
            boolean openmusic=JniPayHelper.openmusic();
            if(!openmusic)
            {
                enableSoundEffect(false);
            }else{
                enableSoundEffect(true) ;
                mLeftVolume=1.0f;
                mRightVolume=1.0f;
            }
            isFristPlay=false;
        }
        int soundId = INVALID_SOUND_ID;
        if(bSoundEffectEnable)
        {
            path = updateSoundEffectExtension(path);
            MediaPlayer player = mMediaPlayerMap.get(path);
            if(player != null)
            {
                // A MediaPlayer effect always restarts from its beginning.
                restartMediaPlayer(player);
                soundId = mMediaPlayerIdMap.get(path);
            }
            else
            {
                Integer id = mPathSoundIDMap.get(path);
                if(id != null) 
                {
                    // Stops this sound's last stream; the tracked stream is replaced below.
                    mSoundPool.stop(mSoundIdStreamIdMap.get(id));
                    // A loop value of -1 repeats forever and 0 plays once. The priority is
                    // SOUND_PRIORITY and the rate is SOUND_RATE.
                    int streamId = mSoundPool.play(id, mLeftVolume, mRightVolume, SOUND_PRIORITY, isLoop ? -1:0, SOUND_RATE);
                    mSoundIdStreamIdMap.put(id,streamId);
                    soundId = id;
                }
                else
                {
                    // After a successful preload the method calls itself once; that call finds the
                    // new id and plays it. The id returned is the one from the preload.
                    soundId = preloadSoundEffect(path);
                    if(soundId == INVALID_SOUND_ID) return INVALID_SOUND_ID;
                    playSoundEffect(path,isLoop);
                }
            }
        }
        return soundId;
    }

    
    /**
     * Same flow as playSoundEffect(path, isLoop), but gain scales both channel volumes and pitch
     * is passed as the SoundPool playback rate.
     */
    public int playSoundEffect(String path,boolean isLoop,float pitch,float gain)
    {
        if(isFristPlay){
            boolean openmusic=JniPayHelper.openmusic();
            if(!openmusic)
            {
                enableSoundEffect(false);
            }else{
                enableSoundEffect(true);
                mLeftVolume=1.0f;
                mRightVolume=1.0f;
            }
            isFristPlay=false;
        }

        int soundId = INVALID_SOUND_ID;
        if(bSoundEffectEnable)
        {
            path = updateSoundEffectExtension(path);
            Integer id = mPathSoundIDMap.get(path);
            MediaPlayer player = mMediaPlayerMap.get(path);
            if(player != null)
            {
                restartMediaPlayer(player);
                soundId = mMediaPlayerIdMap.get(path);
            }
            else
            {   
                if(id != null) 
                {
                    mSoundPool.stop(mSoundIdStreamIdMap.get(id));
                    // With an effect volume of 1.0 and gain 0.5, both channels play at 0.5; a
                    // pitch of 2.0 plays twice as fast.
                    int streamId = mSoundPool.play(id, mLeftVolume * gain, mRightVolume * gain, SOUND_PRIORITY, isLoop ? -1:0, pitch);
                    mSoundIdStreamIdMap.put(id,streamId);
                    soundId = id;
                }
                else
                {
                    soundId = preloadSoundEffect(path);
                    if(soundId == INVALID_SOUND_ID) return INVALID_SOUND_ID;
                    playSoundEffect(path, isLoop, pitch, gain);
                }
            }
        }
        return soundId;
    }
    
    /**
     * Plays once, never looping, at the given SoundPool rate; MediaPlayer effects ignore the
     * pitch.
     */
    public int playSoundEffectWithPitch(String path,float pitch)
    {
        if(isFristPlay){
            boolean openmusic=JniPayHelper.openmusic();
            if(!openmusic)
            {
                enableSoundEffect(false);
            }else{
                enableSoundEffect(true);
                mLeftVolume=1.0f;
                mRightVolume=1.0f;
            }
            isFristPlay=false;
        }
        int soundId = INVALID_SOUND_ID;
        if(bSoundEffectEnable)
        {
            path = updateSoundEffectExtension(path);
            Integer id = mPathSoundIDMap.get(path);
            MediaPlayer player = mMediaPlayerMap.get(path);
            if(player != null)
            {
                restartMediaPlayer(player);
                soundId = mMediaPlayerIdMap.get(path);
            }
            else
            {   
                if(id != null) 
                {
                    mSoundPool.stop(mSoundIdStreamIdMap.get(id));
                    // Loop count 0 means the sound plays a single time.
                    int streamId = mSoundPool.play(id, mLeftVolume, mRightVolume, SOUND_PRIORITY, 0, pitch);
                    mSoundIdStreamIdMap.put(id,streamId);
                    soundId = id;
                }
                else
                {
                    soundId = preloadSoundEffect(path);
                    if(soundId == INVALID_SOUND_ID) return INVALID_SOUND_ID;
                    playSoundEffectWithPitch(path,pitch);
                }
            }
        }
        return soundId;
    }

    // Stop/Pause/Resume
    
    /* Stop a sound effect */
    public void stopSoundEffect(int soundId) 
    { 
        // Both maps are read up front; an id found in mMediaPlayerPathMap is treated as a
        // MediaPlayer effect before any SoundPool lookup.
        Integer streamId = mSoundIdStreamIdMap.get(soundId);
        String path = mMediaPlayerPathMap.get(soundId);
        if( path != null)
        {
            mMediaPlayerMap.get(path).stop();
        }
        else
        {
            if(streamId != null) 
            {
                // A sound that was never played still holds INVALID_STREAM_ID and is skipped.
                if(streamId!=INVALID_STREAM_ID) 
                {
                    mSoundPool.stop(streamId);
                    mPathSoundIDMap.remove(soundId);
                }
            }
        }
    }

    /**
     * Follows the same id dispatch as stopSoundEffect, but pauses instead of stopping, so the
     * effect can be resumed later.
     */
    public void pauseSoundEffect(int soundId) 
    { 
        Integer streamId = mSoundIdStreamIdMap.get(soundId);
        String path = mMediaPlayerPathMap.get(soundId);
        if( path != null)
        {
            mMediaPlayerMap.get(path).pause();
        }
        else
        {
            if(streamId != null) 
            {
                if(streamId != INVALID_STREAM_ID) 
                {
                    mSoundPool.pause(streamId);
                    mPathSoundIDMap.remove(soundId);
                }
            }
        }
    }

    /**
     * Does nothing while effects are disabled; otherwise MediaPlayer effects are started again and
     * SoundPool streams are resumed.
     */
    public void resumeSoundEffect(int soundId) 
    { 
        if (bSoundEffectEnable)
        {
            Integer streamId = mSoundIdStreamIdMap.get(soundId);
            String path = mMediaPlayerPathMap.get(soundId);
            if( path != null)
            {
                mMediaPlayerMap.get(path).start();
            }
            else
            {
                if(streamId != null) 
                {
                    if(streamId != INVALID_STREAM_ID) 
                    {
                        mSoundPool.resume(streamId);
                        mPathSoundIDMap.remove(soundId);
                    }
                }
            }
        }
    }

    /**
     * Visits only ids in mSoundIdStreamIdMap, so MediaPlayer effects keep playing.
     */
    public void pauseAllSoundEffects() { 
        pauseOrResumeAllSoundEffects(true); 
    }
    
    /**
     * Resumes SoundPool streams only, and only while effects are enabled.
     */
    public void resumeAllSoundEffects() 
    { 
        if (bSoundEffectEnable)
        {
            pauseOrResumeAllSoundEffects(false); 
        }
    }
    
    public void stopAllSoundEffects() 
    { 
        // SoundPool ids first, then the MediaPlayer-backed effects, which are not in this map.
        Iterator<Map.Entry<Integer,Integer>> iter = mSoundIdStreamIdMap.entrySet().iterator();
        while (iter.hasNext()) 
        {
            Map.Entry<Integer,Integer> entry = iter.next();
            int key = entry.getKey().intValue();
            // Entries stay in the map, so the ids can be played again later.
            stopSoundEffect(key);
        }
        // The MediaPlayer loop runs second because those ids never appear in mSoundIdStreamIdMap.
        for (Integer key : mMediaPlayerPathMap.keySet())
            stopSoundEffect(key);
    }

    // Helpers
    public float getSoundEffectsVolume()
    {
        // Average of both channels, as for the music volume.
        return (mLeftVolume+ mRightVolume)*0.5f;
    }

    /**
     * set the sound of all sound effects.
     */
    public void setSoundEffectsVolume(float volume)
    {
        // Values are clamped to 0..1: 1.4 becomes 1.0 and -0.2 becomes 0.0.
        if(volume<0.0f) volume = 0.0f;
        if(volume>1.0f) volume = 1.0f;
        mRightVolume = volume;
        mLeftVolume = volume;
        // The new volume is pushed to the latest stream of every SoundPool sound; MediaPlayer
        // effects keep the volume they were given at preload.
        Iterator<Map.Entry<Integer,Integer>> iter = mSoundIdStreamIdMap.entrySet().iterator();
        while (iter.hasNext()) 
        {
            Map.Entry<Integer,Integer> entry = iter.next();
            mSoundPool.setVolume(entry.getValue(),mLeftVolume,mRightVolume);
        }

    }

    // Platform specific methods
    
    // Creating sound
    public int createSoundIdFromAsset(String path)
    {
        // Returns INVALID_SOUND_ID when the file cannot be opened or loaded; the error is only
        // logged.
        int soundId = INVALID_SOUND_ID;
        path = updateSoundEffectExtension(path);
        try 
        {
            AssetFileDescriptor afd = SysUtils.getExpansionFileDescriptor(path);
            if (afd == null)
                afd = mContext.getAssets().openFd(path);
            // SoundPool.load returns the id at once and decodes in the background; the second
            // argument is the load priority.
            soundId = mSoundPool.load(afd, 0);
            // SoundPool has already read what it needs from the descriptor, so it is closed right
            // away.
            afd.close();
        } 
        catch (Exception e) {
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
        return soundId;
    }

  
    // pauseOrResume sound
    protected void pauseOrResumeAllSoundEffects(boolean isPause) 
    {
        // Shared by pauseAllSoundEffects and resumeAllSoundEffects; it reaches only SoundPool ids,
        // and each id goes through the single-effect method so its dispatch and checks apply.
        Iterator<Map.Entry<Integer,Integer>> iter = mSoundIdStreamIdMap.entrySet().iterator();
        while (iter.hasNext()) 
        {
            Map.Entry<Integer,Integer> entry = iter.next();
            int key = entry.getKey().intValue();
            if(isPause) pauseSoundEffect(key);
            else resumeSoundEffect(key);
        }
    }
    
}
