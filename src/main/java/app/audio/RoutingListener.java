/*
 * Records the audio track's current output device each time the system reroutes it.
 */
package app.audio;

import android.media.AudioDeviceInfo;
import android.media.AudioRouting;
import android.media.AudioTrack;

import app.util.DateHolder;

/** Keeps the pipeline's routed output device (shown in the window status) current. */
public final class RoutingListener implements AudioRouting.OnRoutingChangedListener {
    public final AudioPipeline pipeline;
    public final AudioTrack track;
    public final DateHolder device;

    public RoutingListener(AudioPipeline pipeline, AudioTrack track, DateHolder device) {
        this.pipeline = pipeline;
        this.track = track;
        this.device = device;
    }

    @Override
    public void onRoutingChanged(AudioRouting router) {
        AudioDeviceInfo routed = track.getRoutedDevice();
        device.value = routed;
        // Set to null when the track has no routed device, so the device type is cleared rather
        // than left stale.
        pipeline.routedDeviceType = routed != null ? Integer.valueOf(routed.getType()) : null;
    }
}
