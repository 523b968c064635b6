/*
 * Runs the background steps of the voice recording flow, chosen by kind. Kinds 0, 3, 4 and the
 * default catch any Throwable, take a_2.n's return for it as the result, and post that result to
 * the handler inside a StateTask or TaskRunnable. Kind 0 fetches RecordingInfo from the quota
 * endpoint, kind 3 stores the privacy acknowledgement, kind 4 starts recording, and the default
 * kind reads the acknowledgement back. Kinds 1 and 6 reset session fields and refresh the panel.
 * Kinds 2 and 5 stop playback or discard the recording.
 */
package app.voice;

import B2.j_2;
import app.picker.a_2;
import app.api.InviteApi;
import app.account2.TaskRunnable;
import app.api.ApiClient;
import app.api.RecordingInfo;

public final class VoiceTask implements Runnable
{
	public final int kind;
	public final RecordingController presenter;

	public VoiceTask(final RecordingController presenter, final int kind)
	{
		this.kind = kind;
		this.presenter = presenter;
	}

	@Override
	public final void run()
	{
		switch (kind)
		{
		case 0:
		{
			RecordingController presenter = this.presenter;
			Object o;
			try
			{
				// Throwing here turns an inactive controller into a failure result, so no request
				// is sent.
				if (!presenter.isActive())
					throw new IllegalStateException("Check failed.");
				InviteApi api = presenter.session;
				String token = presenter.sessionId;
				o = RecordingInfo.parse(InviteApi.parse(ApiClient.request(api, "/api/v2/voice/quota", "GET", null, token)));
			}
			catch (Throwable thrown)
			{
				o = a_2.n(thrown);
			}
			presenter.handler.post(new StateTask(2, o, presenter));
			break;
		}
		case 1:
		{
			RecordingController presenter = this.presenter;
			if (presenter.isActive())
			{
				// Cancels any pending dismissTask, which ResultTask kind 1 schedules, before
				// resetting to IDLE.
				presenter.handler.removeCallbacks(presenter.dismissTask);
				SessionState s = presenter.state;
				s.autoStart = false;
				s.uploadTask = null;
				s.retries = 0;
				s.responseJson = null;
				s.status = RecordPhase.IDLE;
				presenter.dialogPanel.registerService();
			}
			break;
		}
		case 2:
			try
			{
				presenter.audioRecorder.stopPlayback();
				return;
			}
			catch (Throwable thrown)
			{
				a_2.n(thrown);
				return;
			}
		case 3:
		{
			RecordingController presenter = this.presenter;
			Object o;
			try
			{
				presenter.store.put("tie.voice_privacy_ack_v1", "1");
				// j_2.a stands as the success value, so StateTask sees a result that is not a
				// Failure.
				o = j_2.a;
			}
			catch (Throwable thrown)
			{
				o = a_2.n(thrown);
			}
			presenter.handler.post(new StateTask(0, o, presenter));
			break;
		}
		case 4:
		{
			RecordingController presenter = this.presenter;
			Object o;
			try
			{
				if (!presenter.isActive())
					throw new IllegalStateException("Check failed.");
				presenter.audioRecorder.startRecording(30);
				o = j_2.a;
			}
			catch (Throwable thrown)
			{
				o = a_2.n(thrown);
			}
			presenter.handler.post(new StateTask(1, o, presenter));
			break;
		}
		case 5:
			try
			{
				presenter.audioRecorder.discardRecording();
				return;
			}
			catch (Throwable thrown)
			{
				a_2.n(thrown);
				return;
			}
		case 6:
		{
			RecordingController presenter = this.presenter;
			if (presenter.isActive())
			{
				SessionState s = presenter.state;
				s.autoStart = false;
				presenter.dialogPanel.registerService();
			}
			break;
		}
		default:
		{
			RecordingController presenter = this.presenter;
			Object o;
			try
			{
				String s = presenter.store.get("tie.voice_privacy_ack_v1");
				// The acknowledgement counts as given only for a stored non-empty string; null or
				// "" yields false.
				o = s != null && s.length() != 0;
			}
			catch (Throwable thrown)
			{
				o = a_2.n(thrown);
			}
			presenter.handler.post(new TaskRunnable(presenter, 9, o));
			break;
		}
		}
	}
}
