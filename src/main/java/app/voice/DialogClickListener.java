/*
 * Handles a dialog button press for the recording controller, acting by the kind fixed at
 * construction: kinds 0 and 1 clear the controller's paused and active flags, and any other kind
 * hands work to the audio worker.
 */
package app.voice;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener
{
	public final int kind;
	public final RecordingController presenter;

	public DialogClickListener(final RecordingController presenter, final int kind)
	{
		this.kind = kind;
		this.presenter = presenter;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		switch (kind)
		{
		case 0:
		{
			RecordingController presenter0 = presenter;
			presenter0.paused = false;
			presenter0.active = false;
			return;
		}
		case 1:
		{
			RecordingController presenter1 = presenter;
			presenter1.paused = false;
			presenter1.active = false;
			// Both flags are cleared first; uploadMonitor.c() runs only if isActive still reports
			// true afterwards.
			if (presenter1.isActive())
				presenter1.uploadMonitor.c();
			break;
		}
		default:
		{
			RecordingController presenter2 = presenter;
			// Kind 3 stores the privacy acknowledgement and posts StateTask kind 0 back to the
			// handler.
			presenter2.audioWorker.execute(new VoiceTask(presenter2, 3));
		}
		}
	}
}
