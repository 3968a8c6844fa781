/*
 * Animates a button label once per second while detection runs. A Timer thread posts message code
 * 1 to a Handler, which sets the same base label with zero to three dots, padded with spaces to a
 * fixed width, then advances dotCount.
 */
package com.drarivik.kwifi.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public final class DetectingTextAnimator
{
	DetectingTextAnimator(Button button)
	{
		// The no-argument Handler binds to the constructing thread's Looper, so construct this on
		// a thread with one, such as the UI thread, where setText is allowed.
		handler = new Handler()
		{
			@Override
			public final void handleMessage(Message message)
			{
				if (message.what == 1)
				{
					switch (dotCount)
					{
					case 1:
						DetectingTextAnimator.this.button.setText("\u6B63\u5728\u68C0\u6D4B.  ");
						break;

					case 2:
						DetectingTextAnimator.this.button.setText("\u6B63\u5728\u68C0\u6D4B.. ");
						break;

					case 3:
						DetectingTextAnimator.this.button.setText("\u6B63\u5728\u68C0\u6D4B...");
						break;

					default:
						DetectingTextAnimator.this.button.setText("\u6B63\u5728\u68C0\u6D4B   ");
						break;
					}
					// Compares, then increments: from 3 it becomes 4 and is reset to 0, giving the
					// cycle 0, 1, 2, 3, 0.
					if (dotCount++ >= 3)
						dotCount = 0;
				}
				super.handleMessage(message);
			}
		};
		task = new TimerTask()
		{
			@Override
			public final void run()
			{
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		this.button = button;
	}

	public final void start()
	{
		timer = new Timer();
		// The single TimerTask can be scheduled only once, so a second start on the same instance
		// makes Timer throw IllegalStateException.
		timer.schedule(task, 1000L, 1000L);
	}

	public final void stop()
	{
		if (timer != null)
			timer.cancel();
		// A tick already queued would otherwise overwrite the caller's next label.
		handler.removeMessages(1);
	}

	Handler handler;
	TimerTask task;
	Button button;
	private Timer timer;
	int dotCount;
}
