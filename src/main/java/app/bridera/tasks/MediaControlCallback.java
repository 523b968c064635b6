/*
 * Each command fetches the session from the service at call time instead of keeping one, so each
 * key goes to whatever session the service holds at that moment.
 */
package app.bridera.tasks;

import android.media.session.MediaSession;
import android.view.KeyEvent;

import cn.elrotro.tie.bridera.session.CarConnectionService;

// Forwards media session commands to the connection session as media key codes.
public final class MediaControlCallback extends MediaSession.Callback {
    public final CarConnectionService service;

    public MediaControlCallback(CarConnectionService service) {
        this.service = service;
    }

    @Override
    public void onPlay() {
        service.getSession().sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    @Override
    public void onPause() {
        service.getSession().sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
    }

    @Override
    public void onStop() {
        // Stop sends the pause key code, so the session receives the same input as for onPause.
        service.getSession().sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
    }

    @Override
    public void onSkipToNext() {
        service.getSession().sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    @Override
    public void onSkipToPrevious() {
        service.getSession().sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }
}
