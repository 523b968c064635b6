/*
 * Applies a background result to the recording controller on the handler thread, branching on
 * kind. The result is either a plain value or a kotlin Result.Failure; each branch gets a
 * Throwable from it with f_2.a and treats null as success, casting the result to the expected
 * type. Kind 0 takes a finished recording and moves the session to RECORDED. Kind 1 takes a
 * playback start result and schedules the dismiss task. Other kinds take a draft creation result
 * and move to DRAFT or show an error dialog. Every branch first checks isActive and, if the
 * controller is inactive, releases what the result holds instead of updating state.
 */
package app.voice;

import kotlin.Result.Failure;
import B2.f_2;
import app.api.DraftResult;
import app.api.HttpException;
import app.main.DeferredAction;
import app.picker2.RecordingResult;
import app.state.AttributionStore;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResultTask implements Runnable
{
	public final int kind;
	public final RecordingController presenter;
	public final int number;
	public final Object result;

	/**
	 * Always builds a kind 1 task; number is the request count the playback was started with.
	 */
	public ResultTask(final int number, final Object result, final RecordingController presenter)
	{
		kind = 1;
		this.presenter = presenter;
		this.number = number;
		this.result = result;
	}

	public ResultTask(final RecordingController presenter, final Object result, final int number, final int kind)
	{
		this.kind = kind;
		this.presenter = presenter;
		this.result = result;
		this.number = number;
	}

	@Override
	public final void run()
	{
		try
		{
			switch (kind)
			{
				case 0:
				{
					RecordingController t = presenter;
					t.scheduled = false;
					SessionState s = t.state;
					if (!t.isActive())
					{
						// A Failure carries no file, so only a real recording is deleted through
						// RecorderTask kind 2.
						RecordingResult fileInfo = (RecordingResult)((result instanceof Failure) ? null : result);
						if (fileInfo != null)
						{
							t.audioWorker.execute(new RecorderTask(t, fileInfo, 2));
						}
						return;
					}
					final Object x = result;
					final Throwable e = f_2.a(x);
					if (e == null)
					{
						RecordingResult recording = (RecordingResult)x;
						int attempt = number;
						// The same number goes into both the controller's attempts and the
						// session's retries; kind 1 later turns attempts into a delay.
						t.attempts = attempt;
						s.uploadTask = recording;
						s.retries = attempt;
						s.status = RecordPhase.RECORDED;
					}
					else
					{
						s.status = RecordPhase.IDLE;
						RecordingController.showError(t, "录音失败", AttributionStore.resolveNext(e), null, 28);
					}
					t.dialogPanel.registerService();
					break;
				}
				case 1:
				{
					RecordingController t = presenter;
					t.ready = false;
					SessionState s = t.state;
					if (!t.isActive())
					{
						// Inactive controller: playback is stopped on the audio worker through
						// VoiceTask kind 2.
						t.audioWorker.execute(new VoiceTask(t, 2));
						return;
					}
					// ignore results of an outdated playback request
					if (number != t.requestCount || s.status != RecordPhase.RECORDED)
						return;
					Object obj0 = result;
					Throwable e = f_2.a(obj0);
					if (e == null)
					{
						s.autoStart = true;
						// The delay treats attempts as seconds plus 300 ms, for example 5 gives 5
						// × 1000 + 300 = 5300 ms.
						t.handler.postDelayed(t.dismissTask, ((long)t.attempts) * 1000L + 300L);
					}
					else
					{
						RecordingController.showError(t, "无法试听", AttributionStore.resolveNext(e), null, 28);
					}
					t.dialogPanel.registerService();
					break;
				}
				default:
				{
					RecordingController t = presenter;
					t.scheduled = false;
					SessionState s = t.state;
					if (!t.isActive())
					{
						return;
					}
					Object obj0 = result;
					Throwable e = f_2.a(obj0);
					if (e == null)
					{
						DraftResult draftResult = (DraftResult)obj0;
						JSONObject draft = draftResult.draft;
						// number is reported as duration_seconds alongside the draft's type field.
						t.resultSink.invoke("voice_capture_draft_created", new JSONObject().put("duration_seconds", number).put("knot_kind", draft.optString("type")));
						s.result = draftResult;
						// Re-parsing the text gives an independent copy, so edits to draftJson
						// leave draftResult.draft unchanged.
						s.draftJson = new JSONObject(draft.toString());
						s.recordingInfo = draftResult.recordingInfo;
						s.responseJson = null;
						s.uploadTask = null;
						s.status = RecordPhase.DRAFT;
					}
					else
					{
						// Only an HttpException whose body is a JSONObject supplies responseJson;
						// any other error leaves it null.
						HttpException httpException;
						if (e instanceof HttpException)
						{
							httpException = (HttpException)e;
						}
						else
						{
							httpException = null;
						}
						Object obj1;
						if (httpException != null)
						{
							obj1 = httpException.body;
						}
						else
						{
							obj1 = null;
						}
						JSONObject j;
						if (obj1 instanceof JSONObject)
						{
							j = (JSONObject)obj1;
						}
						else
						{
							j = null;
						}
						s.responseJson = j;
						// The status goes back to RECORDED, so the recording stays available for
						// another attempt.
						s.status = RecordPhase.RECORDED;
						String text = null;
						if (j != null)
						{
							// A JSON null transcript counts as missing, so text ends up as ""
							// rather than the string "null".
							Object obj2 = j.opt("transcript");
							if (obj2 != null)
							{
								if (obj2 == JSONObject.NULL)
									obj2 = null;
								if (obj2 != null)
								{
									text = obj2.toString();
								}
							}
						}
						if (text == null)
							text = "";
						// details are offered only when the failed response still carries recognised content
						boolean canWrite;
						// Details are offered if any of these holds: the transcript is non-empty,
						// raw_response is a non-empty string, or parsed_response is present and
						// not JSON null. For example, an empty transcript with a non-empty
						// raw_response still enables them.
						if (text.length() > 0)
						{
							canWrite = true;
						}
						else
						{
							canWrite = false;
							details:
							{
								if (j != null)
								{
									Object obj2 = j.opt("raw_response");
									if (obj2 != null)
									{
										if (obj2 == JSONObject.NULL)
											obj2 = null;
										if (obj2 != null)
										{
											String q = obj2.toString();
											if (q != null && q.length() > 0)
											{
												canWrite = true;
												break details;
											}
										}
									}
								}
								Object obj2;
								if (j == null || (obj2 = j.opt("parsed_response")) == null || obj2 == JSONObject.NULL)
									obj2 = null;
								if (obj2 != null)
								{
									canWrite = true;
								}
							}
						}
						String message;
						if (text.length() > 0)
						{
							message = "语音已识别，但事项格式没有整理成功。录音仍保留，你可以查看识别内容或重新识别。";
						}
						else
						{
							message = AttributionStore.resolveNext(e);
						}
						String confirm;
						if (canWrite)
						{
							confirm = "查看详情";
						}
						else
						{
							confirm = "知道了";
						}
						DeferredAction positiveAction;
						if (canWrite)
						{
							// The transcript text, possibly empty, travels with DeferredAction
							// kind 29 for the details button.
							positiveAction = new DeferredAction(t, 29, text);
						}
						else
						{
							positiveAction = null;
						}
						// The second button label is given only when details are offered.
						t.showDialog(positiveAction, "未能生成事项草稿", message, confirm, canWrite ? "稍后处理" : null);
					}
					t.dialogPanel.registerService();
					break;
				}
			}
		}
		catch (JSONException thrown)
		{
			// JSONException is checked; it can come from put or from the JSONObject constructor
			// and is passed on unwrapped.
			throw rethrow(thrown);
		}
	}

	// rethrows a checked exception without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
