/*
 * Runs on the engine's main handler to deliver a loader result, which reaches onMetadataLoaded
 * only if that loader is still the engine's current loadTask and was not cancelled. Results from a
 * loader that reset has cleared are therefore dropped.
 */
package com.jalnorio.mediaplayer;

class LoadResultNotifier implements Runnable
{
    final MediaPlayerEngine engine;
    final CallbackLoaderThread source;
    final StreamLoader.LoadResult result;

    LoadResultNotifier(MediaPlayerEngine engine, CallbackLoaderThread source, StreamLoader.LoadResult result)
    {
        this.engine = engine;
        this.source = source;
        this.result = result;
    }

    @Override
    public void run()
    {
        if (this.engine.loadTask == this.source && this.result.status != StreamLoader.LoadStatus.LoadCancel)
        {
            this.engine.onMetadataLoaded(this.result.data);
        }

    }
}
