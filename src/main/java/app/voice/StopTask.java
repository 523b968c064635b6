/*
 * Stops playback in two hops. Kind 0 calls stopPlayback, passing any error to a.a_2.n, and posts a
 * kind 1 copy carrying the same action to the handler. Kind 1 clears ready and, only while the
 * controller is active, refreshes the panel and then runs the action.
 */
package app.voice;

import O2.a_2;

public final class StopTask implements Runnable
{
	public final int kind;
	public final RecordingController presenter;
	public final a_2 action;

	public StopTask(final RecordingController presenter, final a_2 action, final int kind)
	{
		this.kind = kind;
		this.presenter = presenter;
		this.action = action;
	}

	@Override
	public final void run()
	{
		switch (kind)
		{
		case 0:
		{
			RecordingController presenter = this.presenter;
			try
			{
				presenter.audioRecorder.stopPlayback();
			}
			catch (Throwable thrown)
			{
				a.a_2.n(thrown);
			}
			presenter.handler.post(new StopTask(presenter, action, 1));
			break;
		}
		default:
		{
			RecordingController presenter = this.presenter;
			presenter.ready = false;
			if (presenter.isActive())
			{
				presenter.dialogPanel.registerService();
				action.c();
			}
			break;
		}
		}
	}
}
