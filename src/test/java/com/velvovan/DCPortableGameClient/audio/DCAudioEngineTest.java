/*
 * Exercises the game's audio engine through the instance the game activity holds, with SoundPool
 * replaced by a recording shadow and MediaPlayer emulated by Robolectric. Music and long effects
 * go through MediaPlayer, whose media info is registered ahead of time by path, or by
 * file-descriptor offset for expansion entries. Short effects go through the pool, and its
 * recorded calls are compared as one string. The expansion helper writes a zip OBB holding a
 * stored entry, and offsetOf finds that entry's bytes in the file so tests can predict the offset
 * the engine opens.
 */
package com.velvovan.DCPortableGameClient.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.velvovan.DCPortableGameClient.DCPortableGameClient;
import com.velvovan.DCPortableGameClient.GameDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

/**
 * Jobs 8, 9 and 10: background music, sound effects and expansion files, through the audio
 * engine that the game activity makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DCAudioEngineTest.RecordingSoundPool.class)
public class DCAudioEngineTest {
    private DCAudioEngine engine;
    private File music;

    /** SoundPool as a device runs it, with what it was asked to do recorded. */
    @Implements(SoundPool.class)
    public static class RecordingSoundPool extends ShadowSoundPool {
        /**
         * Shared by every pool instance and cleared in setUp; entries read as "load
         * offset+length", "play sound gain loop rate", "stop stream", "pause stream" and "resume
         * stream".
         */
        static final List<String> calls = new ArrayList<String>();
        /**
         * Stream ids start at 100 and rise by one per play on a pool instance, so the first two
         * plays in a test get 100 and 101.
         */
        private int nextStream = 100;

        @Implementation
        protected int load(AssetFileDescriptor afd, int priority) {
            calls.add("load " + afd.getStartOffset() + "+" + afd.getLength());
            // Every load gets sound id 7, which is why preload and play return 7 in the tests.
            return 7;
        }

        @Implementation
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerIId) {
            // Records only the left gain; a loop of -1 means repeat for ever in SoundPool.
            calls.add("play " + soundId + " " + left + " " + loop + " " + rate);
            return nextStream++;
        }

        @Implementation
        protected void stop(int streamId) {
            calls.add("stop " + streamId);
        }

        @Implementation
        protected void pause(int streamId) {
            calls.add("pause " + streamId);
        }

        @Implementation
        protected void resume(int streamId) {
            calls.add("resume " + streamId);
        }
    }

    @Before
    public void setUp() throws Exception {
        GameDevice.boot(ConnectivityManager.TYPE_WIFI);
        RecordingSoundPool.calls.clear();
        // File descriptors become data sources named fd@offset, so an expansion entry can be
        // registered by the offset that offsetOf computes.
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
        // EMULATE makes a call in a wrong player state act as on a device, instead of failing the
        // test outright.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        DCPortableGameClient game = GameDevice.startGame("46000").get();
        // The engine is a private field of the activity, so it is read by reflection.
        Field field = DCPortableGameClient.class.getDeclaredField("mAudioEngine");
        field.setAccessible(true);
        engine = (DCAudioEngine) field.get(game);
        music = new File(game.getFilesDir(), "title.mp3");
        // The music path is registered as 60 seconds long, so the player can prepare and advance
        // through it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getPath()), new MediaInfo(60000, 0));
    }

    @Test
    public void backgroundMusicPlaysPausesResumesRewindsAndFades() throws Exception {
        // Given a .wav path, which the engine swaps for .mp3 so that it matches the registered
        // music.
        engine.playBackGroundMusic(music.getPath().replace(".mp3", ".wav"), true);
        MediaPlayer player = engine.mBackgroundMediaPlayer;
        assertTrue(engine.isBackGroundMusicPlaying() && player.isLooping());
        engine.pauseBackGroundMusic();
        assertFalse(engine.isBackGroundMusicPlaying());
        engine.resumeBackGroundMusic();
        // Three seconds of looper time move the emulated position to 3000 ms; the rewind below
        // brings it back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3000, player.getCurrentPosition());
        engine.rewindBackGroundMusic();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player.getCurrentPosition());

        engine.setBackGroundMusicVolume(0.5f);
        engine.fadeBackGroundMusicToVolume(0.25f, 0.2f);
        // Polls up to 100 times at 20 ms, two seconds in all, until the fader field is cleared,
        // which marks the end of the fade.
        for (int i = 0; i < 100 && engine.backGroundMusicFader != null; i++) Thread.sleep(20);
        assertEquals(0.25f, engine.getBackGroundMusicVolume(), 0);
        assertEquals(0.25f, shadowOf(player).getLeftVolume(), 0);
        // A fade to the current volume with zero time must leave the volume at 0.25.
        engine.fadeBackGroundMusicToVolume(0.25f, 0f);
        for (int i = 0; i < 100 && engine.backGroundMusicFader != null; i++) Thread.sleep(20);
        assertEquals(0.25f, engine.getBackGroundMusicVolume(), 0);

        engine.stopBackGroundMusic();
        assertFalse(engine.isBackGroundMusicPlaying());
        // After stop, the engine no longer holds a background player.
        assertNull(engine.mBackgroundMediaPlayer);
    }

    @Test
    public void soundEffectsPlayStopPauseResumeAndUnload() throws Exception {
        // The text hit sound is 9 bytes, hence +9 in the load record.
        expansion("sfx/hit.ogg", "hit sound");
        assertEquals(7, engine.preloadSoundEffect("sfx/hit.wav"));
        // Each play first stops this sound's previous stream: -1 before any play, then 100. The
        // looping play records loop -1, rate 1.5 and gain 0.5; the next play gets stream 101 with
        // gain 1.0, loop 0 and rate 1.0.
        assertEquals(7, engine.playSoundEffect("sfx/hit", true, 1.5f, 0.5f));
        assertEquals(7, engine.playSoundEffect("sfx/hit", false));
        // Pause, resume and stop all go to stream 101, the latest one.
        engine.pauseSoundEffect(7);
        engine.resumeSoundEffect(7);
        engine.stopSoundEffect(7);
        // M4: the stream is stopped, not the sound id; pitch and gain reach the pool
        assertEquals("[load " + offsetOf("hit sound") + "+9, stop -1, play 7 0.5 -1 1.5, stop 100, play 7 1.0 0 1.0, pause 101, resume 101, stop 101]",
                RecordingSoundPool.calls.toString());

        // a long effect through MediaPlayer, played again after it was stopped (M3)
        File jingle = new File(music.getParent(), "jingle.ogg");
        // 2000 ms long, so it plays through MediaPlayer as a long effect.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(jingle.getPath()), new MediaInfo(2000, 0));
        int id = engine.playLongSoundEffect(jingle.getPath(), false);
        // Long effects are kept in mMediaPlayerMap under their path.
        MediaPlayer player = engine.mMediaPlayerMap.get(jingle.getPath());
        assertTrue(player.isPlaying());
        engine.stopSoundEffect(id);
        assertFalse(player.isPlaying());
        // Playing the same path again reuses the stopped player and returns the same id.
        assertEquals(id, engine.playSoundEffect(jingle.getPath(), false));
        assertTrue(player.isPlaying());

        engine.setSoundEffectsVolume(3f);
        // Volumes above 1 are held at 1.
        assertEquals(1f, engine.getSoundEffectsVolume(), 0);
        engine.unloadSoundEffect(jingle.getPath());
        engine.unloadSoundEffect("sfx/hit");
        // Unloading both paths leaves both maps empty.
        assertTrue(engine.mMediaPlayerMap.isEmpty() && engine.mPathSoundIDMap.isEmpty());
    }

    @Test
    public void expansionFileHoldsMusicAndEffects() throws Exception {
        expansion("bgm/title.mp3", "title music");
        // The stored entry's bytes start at offsetOf in the OBB, so the engine's descriptor source
        // is fd@ that offset.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("fd@" + offsetOf("title music")), new MediaInfo(60000, 0));
        // With no extension, bgm/title resolves to the bgm/title.mp3 entry in the expansion file.
        engine.playBackGroundMusic("bgm/title", false);
        assertTrue(engine.isBackGroundMusicPlaying());
        assertEquals(DataSource.toDataSource("fd@" + offsetOf("title music")), shadowOf(engine.mBackgroundMediaPlayer).getDataSource());

        // expansion rewrites the OBB, so from here on it holds only sfx/jingle.ogg and the filler.
        expansion("sfx/jingle.ogg", "long jingle");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("fd@" + offsetOf("long jingle")), new MediaInfo(2000, 0));
        engine.playLongSoundEffect("sfx/jingle", false);
        // The map key is the resolved entry name with .ogg.
        assertTrue(engine.mMediaPlayerMap.get("sfx/jingle.ogg").isPlaying());

        // bgm/none is not in the OBB, so nothing is loaded into the pool; the music and the long
        // effect never touched it either.
        engine.preloadSoundEffect("bgm/none");
        assertTrue(RecordingSoundPool.calls.isEmpty());
    }

    @Test
    public void extensionsAreFixedAndEnableSwitchesPauseAndResume() throws Exception {
        // Music always ends in .mp3, replacing .wav or added when missing; effects end in .ogg,
        // replacing .mp3, until auto-fix is turned off.
        assertEquals("bgm/title.mp3", engine.updateBackGroundMusicExtension("bgm/title.wav"));
        assertEquals("bgm/title.mp3", engine.updateBackGroundMusicExtension("bgm/title"));
        assertEquals("sfx/hit.ogg", engine.updateSoundEffectExtension("sfx/hit.mp3"));
        engine.setAutoFixSoundEffectExtension(false);
        assertEquals("sfx/hit.mp3", engine.updateSoundEffectExtension("sfx/hit.mp3"));

        engine.playBackGroundMusic(music.getPath());
        // Disabling music pauses the player rather than releasing it; enabling makes it play
        // again.
        engine.enableBackGroundMusic(false);
        assertFalse(engine.mBackgroundMediaPlayer.isPlaying());
        engine.enableBackGroundMusic(true);
        assertTrue(engine.isBackGroundMusicPlaying());

        expansion("sfx/hit.ogg", "hit sound");
        engine.setAutoFixSoundEffectExtension(true);
        // Two looping plays of one sound get streams 100 and then 101, and the first is stopped
        // before the second starts.
        engine.playSoundEffect("sfx/hit", true);
        engine.playSoundEffect("sfx/hit", true);
        String jingle = music.getPath().replace("title.mp3", "jingle.ogg");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(jingle), new MediaInfo(2000, 0));
        engine.playLongSoundEffect(jingle, true);
        RecordingSoundPool.calls.clear();
        // Turning effects off pauses the long effect and stops only the latest pool stream, 101.
        // While effects are off, playSoundEffect returns -1 and records nothing.
        engine.enableSoundEffect(false);
        assertFalse(engine.mMediaPlayerMap.get(jingle).isPlaying());
        assertEquals(-1, engine.playSoundEffect("sfx/hit", true));
        assertEquals("[stop 101]", RecordingSoundPool.calls.toString());
    }

    /** An expansion file main.1.<package>.obb holding one stored entry. */
    private File obb;

    private void expansion(String entry, String content) throws Exception {
        // External storage is set to mounted before the OBB is written under Android/obb and the
        // package name.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.brasaria.DoraemonGadgetRush.egame");
        dir.mkdirs();
        obb = new File(dir, "main.1.com.brasaria.DoraemonGadgetRush.egame.obb");
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        CRC32 crc = new CRC32();
        crc.update(data);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            // A deflated filler entry comes first, so the stored entry's data sits at a nonzero
            // offset.
            ZipEntry filler = new ZipEntry("readme.txt");
            zip.putNextEntry(filler);
            zip.write("expansion".getBytes(StandardCharsets.UTF_8));
            ZipEntry stored = new ZipEntry(entry);
            // STORED keeps the bytes verbatim, which offsetOf relies on; ZipOutputStream needs the
            // size and CRC of a stored entry set before putNextEntry.
            stored.setMethod(ZipEntry.STORED);
            stored.setSize(data.length);
            stored.setCrc(crc.getValue());
            zip.putNextEntry(stored);
            zip.write(data);
        }
    }

    private long offsetOf(String content) throws Exception {
        // ISO-8859-1 maps each byte to one char, so the string index equals the byte offset, or -1
        // if the content is absent; call it after expansion with the same content.
        return new String(Files.readAllBytes(obb.toPath()), StandardCharsets.ISO_8859_1).indexOf(content);
    }
}
