/*
 * Implements MediaPlayer2 on top of an ExoPlayer with video, audio and optional subtitle renderers
 * fed by an FlvSampleSource. prepareAsync starts a loader thread whose result is posted to the
 * main handler and checked by LoadResultNotifier before onMetadataLoaded parses the playlist,
 * picks a quality and moves to Prepared. start builds renderers lazily and sets play-when-ready,
 * and getState derives the reported state from the stored state, ExoPlayer's playback state and
 * autoPlay. Positions are basePosition plus ExoPlayer's elapsed time scaled by speed, and each
 * seek stops the player and rebuilds the renderers from the new basePosition. Listener callbacks
 * are always posted to the main looper.
 */
package com.jalnorio.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer.SingleSampleSource;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

class MediaPlayerEngine implements com.google.android.exoplayer.text.TextRenderer, CallbackLoaderThread.LoadCallback, MediaPlayer2
{
    ServerSelector serverSelector;
    /**
     * Byte budget for the frame cache: the smaller of 50 MiB and half the heap limit, so a 64 MiB
     * heap gives 32 MiB.
     */
    int maxBufferSize;

    SingleSampleSource subtitleSource;
    FlvSampleSource sampleSource;
    com.google.android.exoplayer.MediaCodecVideoTrackRenderer videoRenderer;
    MediaCodecAudioTrackRenderer audioRenderer;
    com.google.android.exoplayer.text.TextTrackRenderer subtitleRenderer;

    String subtitleUrl = null;
    Context context;
    Handler handler;
    /**
     * Copy-on-write, so notification loops can iterate while listeners are being added.
     * setListener adds rather than replaces, and the set ignores a listener that is added twice.
     */
    private final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet<>();
    String url = null;
    Surface surface = null;
    /**
     * The coarse stored state. getState refines Preparing and Prepared from ExoPlayer and
     * autoPlay, so read the state through getState.
     */
    MediaPlayer2.State state = MediaPlayer2.State.Idle;
    /**
     * The last state reported to listeners; null makes the next updateState notify regardless.
     */
    MediaPlayer2.State lastState = null;
    SurfaceHolder surfaceHolder;
    CallbackLoaderThread loadTask;
    ServerGroup sharedServers;
    CachingMediaPlayer localSource;
    PlaylistInfo playlist;
    /**
     * Millisecond position at which the current renderers started; reported positions are measured
     * from it.
     */
    long basePosition = 0;
    AppServices services;
    FrameCache frameCache;
    com.google.android.exoplayer.ExoPlayer exoPlayer;

    /**
     * Index into playlist.levels of the active quality.
     */
    int qualityIndex;
    /**
     * -1 means no video size is known, which also keeps updateScreenOn from holding the screen on.
     */
    int videoWidth = -1;
    int videoHeight = -1;
    boolean keepScreenOn = true;
    double speed = 1.0;
    /**
     * When false, the loaders are paused and network sources report the paused variants of
     * preparing and buffering.
     */
    boolean autoPlay = true;

    public MediaPlayerEngine(Context context, int minBufferMs, int minRebufferMs)
    {
        this.context = context.getApplicationContext();
        this.services = AppServices.getInstance(this.context);
        this.handler = new Handler(context.getMainLooper());
        this.serverSelector = services.getSelector();
        this.maxBufferSize = (int) Math.min(50 * 1024 * 1024, Runtime.getRuntime().maxMemory() / 2);
        this.frameCache = new FrameCache(maxBufferSize);
        // Three renderer slots cover the most renderers that prepareRenderers passes: video, audio
        // and subtitles.
        this.exoPlayer = com.google.android.exoplayer.ExoPlayer.Factory.newInstance(3, minBufferMs, minRebufferMs);
        this.exoPlayer.addListener(new EngineEventListener(this));
    }

    @Override
    public void setListener(MediaPlayer2.Listener listener)
    {
        this.listeners.add(listener);
    }

    /**
     * Notifies only when the derived state differs from the last one reported, so repeated
     * ExoPlayer callbacks with the same mapped state stay silent. It runs on the caller's thread,
     * but each listener is called later on the main looper.
     */
    protected void updateState()
    {
        if (lastState != this.getState())
        {
            lastState = this.getState();
            this.updateScreenOn();

            for (Iterator iter = this.listeners.iterator(); iter.hasNext(); )
            {
                MediaPlayer2.Listener listener = (MediaPlayer2.Listener) iter.next();
                this.handler.post(new StateNotifier(this, listener));
            }
        }
    }

    protected void setState(MediaPlayer2.State state)
    {
        this.state = state;
        this.updateState();
    }

    @Override
    public void setDataSource(String url)
    {
        this.url = url;
    }

    @Override
    public Object getDataSource()
    {
        // getState tests this result with instanceof CachingMediaPlayer to tell a local download
        // from a URL.
        return this.localSource != null ? this.localSource : this.url;
    }

    void updateScreenOn()
    {
        if (this.surfaceHolder != null)
        {
            // The screen is kept on only while playing with a positive video size, so audio-only
            // playback lets the screen sleep.
            this.surfaceHolder.setKeepScreenOn(this.keepScreenOn && this.getState() == MediaPlayer2.State.PLAYING && this.getVideoHeight() > 0 && this.getVideoWidth() > 0);
        }
    }

    public void setSurface(Surface surface)
    {
        if (this.surface != surface)
        {
            this.surface = surface;
            if (this.surface != null)
            {
                // Seeking to the current position rebuilds the renderers, and prepareRenderers
                // then hands this surface to the new video renderer.
                this.seekTo(this.getCurrentPosition());
            } else if (this.videoRenderer != null)
            {
                // The blocking send returns only after the renderer has handled the detach.
                this.exoPlayer.blockingSendMessage(this.videoRenderer, com.google.android.exoplayer.MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, null);
            }
        }

    }

    @Override
    public void setDisplay(SurfaceHolder holder)
    {
        this.surfaceHolder = holder;
        // A surface that is not yet valid is skipped here; later surface events reach the
        // SurfaceCallback added below.
        if (this.surfaceHolder.getSurface().isValid())
        {
            this.setSurface(this.surfaceHolder.getSurface());
        }

        this.surfaceHolder.addCallback(new SurfaceCallback(this));
        this.updateScreenOn();
    }

    /**
     * Does nothing while sampleSource exists, so it is cheap to call before every start. The
     * renderers capture basePosition at construction.
     */
    void prepareRenderers()
    {
        if (this.sampleSource == null)
        {
            this.sampleSource = new FlvSampleSource(this.basePosition, this);
            // The video renderer reports size changes through RendererEventListener on the main
            // handler.
            this.videoRenderer = new com.google.android.exoplayer.MediaCodecVideoTrackRenderer(this.context,
                    this.sampleSource,
                    1,
                    -1L,
                    this.handler,
                    new RendererEventListener(this),
                    50);
            this.audioRenderer = new MediaCodecAudioTrackRenderer(this.sampleSource);
            if (this.subtitleUrl != null)
            {
                // The subtitle source survives renderer rebuilds and is cleared only by reset, so
                // seeks reuse it.
                if (this.subtitleSource == null)
                {
                    com.google.android.exoplayer.upstream.DefaultUriDataSource dataSourceFactory = new com.google.android.exoplayer.upstream.DefaultUriDataSource(this.context, "android_1.4.5");
                    this.subtitleSource = new SingleSampleSource(Uri.parse(this.subtitleUrl), dataSourceFactory, com.google.android.exoplayer.MediaFormat.createTextFormat(null, "application/x-subrip", -1, -2L, null));
                }

                this.subtitleRenderer = new SubtitleRenderer(this, this.subtitleSource, this, null);
                this.exoPlayer.prepare(new com.google.android.exoplayer.TrackRenderer[] {this.videoRenderer, this.audioRenderer, this.subtitleRenderer});
            } else
            {
                this.exoPlayer.prepare(this.videoRenderer, this.audioRenderer);
            }

            // The message is sent asynchronously. If surface is still null, the video renderer has
            // no output until setSurface supplies one, and that call rebuilds the renderers.
            this.exoPlayer.sendMessage(this.videoRenderer, com.google.android.exoplayer.MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, this.surface);
        }
    }

    void releaseRenderers()
    {
        // Does nothing before the first prepare. Otherwise it clears the references and
        // prepareRenderers builds a fresh set at once, so a seek leaves renderers ready.
        if (this.sampleSource != null)
        {
            this.sampleSource = null;
            this.videoRenderer = null;
            this.audioRenderer = null;
            this.subtitleRenderer = null;
            this.prepareRenderers();
        }
    }

    @Override
    public void start()
    {
        // Ignored unless the metadata has loaded; a call made during Preparing is not queued.
        if (this.state == MediaPlayer2.State.Prepared)
        {
            // After playback has completed, start replays from the beginning.
            if (this.getState() == MediaPlayer2.State.PlaybackCompleted)
            {
                this.seekTo(0);
            }

            this.prepareRenderers();
            this.exoPlayer.setPlayWhenReady(true);
        }

    }

    @Override
    public void prepareAsync()
    {
        // A load that is still running makes repeat calls no-ops.
        if (this.loadTask != null && this.loadTask.isAlive())
        {
            return;
        }

        if (this.localSource != null)
        {
            this.loadTask = this.createLoader();
        } else if (this.url != null && !this.url.equals(""))
        {
            this.loadTask = this.createLoader();
        } else
        {
            // Without a local source or a non-empty URL, the call does nothing and the state is
            // unchanged.
            return;
        }

        // The state becomes Preparing before the loader thread starts, ahead of any result it
        // posts.
        this.setState(MediaPlayer2.State.Preparing);
        this.loadTask.start();
    }

    @Override
    public long getDuration()
    {
        // playlist.duration is in seconds, so 123.4567 becomes 123457 ms. The result is -1 when
        // there is no playlist or the duration is negative.
        return (this.playlist == null || this.playlist.duration < 0) ? -1 : Math.round(this.playlist.duration * 1000.0D);
    }

    @Override
    public boolean isPlaying()
    {
        // Buffering counts as playing, including BufferingPaused.
        return this.getState() == MediaPlayer2.State.PLAYING || this.getState() == MediaPlayer2.State.Buffering || this.getState() == MediaPlayer2.State.BufferingPaused;
    }

    @Override
    public int getBufferPercentage()
    {
        long time = getBufferedPositionMs();
        long duration = this.getDuration();
        // 30,000 ms buffered of 120,000 gives 25; the result is 0 when the duration is unknown.
        return (int) ((duration > 0L) ? (time * 100L / duration) : 0L);
    }

    public long getBufferedPositionMs()
    {
        // Streams scale the buffered time past basePosition by speed: base 10,000, ExoPlayer
        // buffered 16,000 and speed 2.0 give 22,000. Local downloads report download progress
        // instead.
        return this.localSource == null ? (long) (this.basePosition + (this.exoPlayer.getBufferedPosition() - this.basePosition) * this.speed) : this.localSource.getCurrentPositionMs();
    }

    long clampToDuration(long time)
    {
        // No clamp is applied when the duration is unknown or zero.
        return this.getDuration() > 0L ? Math.min(this.getDuration(), time) : time;
    }

    @Override
    public long getCurrentPosition()
    {
        // Base 60,000, ExoPlayer at 65,000 and speed 1.5 give 67,500, which is then capped at the
        // duration.
        return this.clampToDuration((long) (this.basePosition + (this.exoPlayer.getCurrentPosition() - this.basePosition) * this.speed));
    }

    @Override
    public MediaPlayer2.State getState()
    {
        if (this.state == MediaPlayer2.State.Preparing)
        {
            // Local downloads never report the paused variants, whatever autoPlay says.
            return !this.isAutoPlay() && !(this.getDataSource() instanceof CachingMediaPlayer) ? MediaPlayer2.State.PreparingPaused : MediaPlayer2.State.Preparing;
        } else
        {
            if (this.state == MediaPlayer2.State.Prepared)
            {
                // Preparing and buffering give buffering or paused, ready gives playing or paused, and
                // ended gives completed. Any other value falls back to the stored state.
                switch (this.exoPlayer.getPlaybackState())
                {
                    case com.google.android.exoplayer.ExoPlayer.STATE_PREPARING:
                    case com.google.android.exoplayer.ExoPlayer.STATE_BUFFERING:
                        if (this.exoPlayer.getPlayWhenReady())
                        {
                            return !this.isAutoPlay() && !(this.getDataSource() instanceof CachingMediaPlayer) ? MediaPlayer2.State.BufferingPaused : MediaPlayer2.State.Buffering;
                        } else
                        {
                            return MediaPlayer2.State.Paused;
                        }

                    case com.google.android.exoplayer.ExoPlayer.STATE_READY:
                        return this.exoPlayer.getPlayWhenReady() ? MediaPlayer2.State.PLAYING : MediaPlayer2.State.Paused;

                    case com.google.android.exoplayer.ExoPlayer.STATE_ENDED:
                        return MediaPlayer2.State.PlaybackCompleted;
                }
            }

            return this.state;
        }
    }

    @Override
    public String[] getTrackNames()
    {
        // Returns null until a playlist with levels has loaded. Names are in level order, so an
        // index here is the one selectTrack takes.
        if (this.playlist != null && this.playlist.levels != null)
        {
            String[] names = new String[this.playlist.levels.length];

            for (int i = 0; i < names.length; ++i)
            {
                names[i] = this.playlist.levels[i].qualityLabel();
            }

            return names;
        } else
        {
            return null;
        }
    }

    @Override
    public int getSelectedTrack()
    {
        return this.qualityIndex;
    }

    @Override
    public void selectTrack(int index, boolean persist)
    {
        // Indexes past the last level, and the current index, are ignored.
        if (this.playlist != null && this.playlist.levels != null && index < this.playlist.levels.length && index != this.qualityIndex)
        {
            this.qualityIndex = index;
            // A level without a positive height is treated as audio only, so the video size is
            // reset to unknown.
            if (this.playlist.levels[this.qualityIndex].height <= 0)
            {
                this.setVideoSize(-1, -1);
            }

            // Seeking to the current position rebuilds the renderers at the same point now that
            // qualityIndex has changed.
            this.seekTo(this.getCurrentPosition());
            if (persist)
            {
                // onMetadataLoaded prefers this saved label on later loads.
                android.content.SharedPreferences.Editor edit = this.services.getPrefs().edit();
                edit.putString("qualityLabel", this.playlist.levels[index].qualityLabel());
                edit.apply();
            }
        }

    }

    void setVideoSize(int width, int height)
    {
        this.videoHeight = height;
        this.videoWidth = width;
        this.updateScreenOn();
        // Listeners are told even when the size is unchanged.
        for (Iterator iter = this.listeners.iterator(); iter.hasNext(); )
        {
            MediaPlayer2.Listener listener = (MediaPlayer2.Listener) iter.next();
            this.handler.post(new VideoSizeNotifier(this, listener));
        }
    }

    @Override
    public int getVideoHeight()
    {
        return this.videoHeight;
    }

    @Override
    public int getVideoWidth()
    {
        return this.videoWidth;
    }

    public double getSpeed()
    {
        return this.speed;
    }

    @Override
    public void setSpeed(double rate)
    {
        // Rates outside the open range 0.1 to 10 are ignored.
        if (rate > 0.1D && rate < 10.0D)
        {
            // The position is read under the old speed and then re-based by the seek. Base 0,
            // ExoPlayer at 10,000 and speed 1.0 give 10,000; without the seek, that would read as
            // 20,000 once the speed is 2.0.
            long pos = this.getCurrentPosition();
            this.speed = rate;
            this.seekTo(pos);
        }

    }

    @Override
    public long getDownloadSpeed()
    {
        // Returns 0 for a stream before any renderers exist.
        return this.localSource != null ? this.localSource.getSpeed() : (this.sampleSource != null ? this.sampleSource.getDownloadSpeed() : 0);
    }

    CallbackLoaderThread createLoader()
    {
        // The network loader receives !autoPlay, the same value setAutoPlay passes to setPaused; a
        // local source gets a DownloadLoaderThread instead.
        return this.localSource == null
                ? new CallbackLoaderThread(this.serverSelector, this.sharedServers, this.services.getBlackList(), !this.autoPlay, this.url, this)
                : new DownloadLoaderThread(this.localSource, this);
    }

    @Override
    public void pause()
    {
        // The stored state stays Prepared; getState derives Paused from ExoPlayer while it is
        // ready or buffering.
        this.exoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(long time)
    {
        if (this.localSource != null)
        {
            // A local download cannot seek past what has been downloaded: asking for 90,000 with
            // 40,000 available gives 40,000.
            this.basePosition = Math.min(time, this.localSource.getCurrentPositionMs());
        } else
        {
            this.basePosition = this.clampToDuration(time);
        }

        this.exoPlayer.stop();
        this.exoPlayer.seekTo(this.basePosition);
        // The renderers are rebuilt because FlvSampleSource captured the old basePosition.
        this.releaseRenderers();
    }

    public void reset()
    {
        // Cancelling the loader and clearing loadTask makes LoadResultNotifier drop any result
        // that loader has already posted.
        if (this.loadTask != null && this.loadTask.isAlive())
        {
            this.loadTask.cancel();
            this.loadTask = null;
        }

        this.exoPlayer.stop();
        this.exoPlayer.seekTo(0L);
        this.url = null;
        this.subtitleUrl = null;
        if (this.localSource != null)
        {
            try {
                this.localSource.closeReadFile();
                this.localSource= null;
            } catch (IOException ex) {
                Log.e("JalnorioMediaPlayer", Log.getStackTraceString(ex));
            }
        }

        this.playlist = null;
        this.basePosition = 0;
        // Listeners are told that the video size is unknown.
        this.setVideoSize(-1, -1);
        this.sampleSource = null;
        this.subtitleSource = null;
        this.videoRenderer = null;
        this.audioRenderer = null;
        this.subtitleRenderer = null;
        this.serverSelector = this.services.getSelector();
        this.sharedServers = null;
        // Clearing lastState makes the Idle state below reach listeners even if Idle was the last
        // state reported.
        this.lastState = null;
        this.autoPlay = true;
        this.setState(MediaPlayer2.State.Idle);
    }

    @Override
    public void setAutoPlay(boolean autoPlay)
    {
        // Acts only on a change. Both the metadata loader and the segment loader are paused or
        // resumed, then listeners are told, since getState depends on autoPlay.
        if (this.autoPlay != autoPlay)
        {
            this.autoPlay = autoPlay;
            if (this.loadTask != null)
            {
                this.loadTask.setPaused(!autoPlay);
            }

            if (this.sampleSource != null)
            {
                SegmentLoader segmentLoader = this.sampleSource.segmentLoader;
                if (segmentLoader != null)
                {
                    segmentLoader.setPaused(!autoPlay);
                }
            }

            this.updateState();
        }
    }

    public boolean isAutoPlay()
    {
        return this.autoPlay;
    }

    @Override
    public void release()
    {
        // Reset cancels loading and clears the source before the ExoPlayer is released; the engine
        // cannot play after this.
        if (this.state != MediaPlayer2.State.Idle)
        {
            this.reset();
        }

        this.exoPlayer.release();
    }

    public Segment[] getSegments()
    {
        // Returns null without a playlist or when qualityIndex is past the last level.
        return this.playlist != null && this.playlist.levels.length > this.qualityIndex ? this.playlist.levels[this.qualityIndex].segments : null;
    }

    public FrameCache getFrameCache()
    {
        return this.frameCache;
    }

    public ServerSelector getServerSelector()
    {
        return this.serverSelector;
    }

    public String getUrlValue()
    {
        return this.url;
    }

    public void onMetadataLoaded(byte[] data)
    {
        // A null result goes straight to PrepareError.
        if (data == null)
        {
            this.setState(MediaPlayer2.State.PrepareError);
        } else
        {
            try
            {
                // The data is decoded with the platform default charset.
                this.playlist = new PlaylistInfo(new JSONObject(new String(data)));
                if (this.playlist.levels.length == 0)
                {
                    this.setState(MediaPlayer2.State.PrepareError);
                    return;
                }

                if (this.localSource != null)
                {
                    // The quality the download was saved with must exist in the fetched playlist.
                    if (this.localSource.index.quality >= this.playlist.levels.length)
                    {
                        this.setState(MediaPlayer2.State.PrepareError);
                        return;
                    }

                    // a local download only holds the quality it was saved with
                    this.playlist.levels = new StreamInfo[] {this.playlist.levels[this.localSource.index.quality]};
                }

                // The first 360P level is chosen, or level 0 if there is none, and a saved label
                // then overrides it. Levels 240P, 360P and 720P give index 1, or 2 when 720P is
                // saved; a saved 1080P that is absent keeps 1.
                this.qualityIndex = 0;
                for (int i = 0; i < this.playlist.levels.length; ++i)
                {
                    if (this.playlist.levels[i].qualityLabel().equals("360P"))
                    {
                        this.qualityIndex = i;
                        break;
                    }
                }

                String qualityPref = this.services.getPrefs().getString("qualityLabel", "");

                for (int i = 0; i < this.playlist.levels.length; ++i)
                {
                    if (qualityPref.equals(this.playlist.levels[i].qualityLabel()))
                    {
                        this.qualityIndex = i;
                        break;
                    }
                }

                this.setState(MediaPlayer2.State.Prepared);
            } catch (JSONException ex)
            {
                Log.d("JalnorioMediaPlayer", Log.getStackTraceString(ex));
                this.setState(MediaPlayer2.State.PrepareError);
            }
        }

    }

    @Override
    public void onResult(CallbackLoaderThread source, StreamLoader.LoadResult result)
    {
        // Called on the loader thread; posting moves the state changes onto the main looper.
        this.handler.post(new LoadResultNotifier(this, source, result));
    }

    void notifySubtitle(String message)
    {
        for (Iterator iter = this.listeners.iterator(); iter.hasNext(); )
        {
            MediaPlayer2.Listener listener = (MediaPlayer2.Listener) iter.next();
            this.handler.post(new SubtitleNotifier(this, listener, message));
        }

    }

    @Override
    public void onCues(List cues)
    {
        // Only the first cue is shown, and text in braces is removed non-greedily, so "A{b}C{d}"
        // becomes "AC". An empty cue list sends empty text.
        if (cues.size() > 0)
        {
            this.notifySubtitle(((com.google.android.exoplayer.text.Cue) cues.get(0)).text.toString().replaceAll("\\{.*?\\}", ""));
        } else
        {
            this.notifySubtitle("");
        }

    }
}
