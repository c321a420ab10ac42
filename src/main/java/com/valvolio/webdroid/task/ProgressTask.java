/*
 * Extends AsyncTask so that a ProgressDialog shows while the task runs and is dismissed when it
 * ends or is cancelled. The constructor records the creating thread as the UI thread and builds
 * the dialog. onPreExecute shows the dialog, and both onPostExecute and onCancelled route to
 * onFinished, which dismisses it. Each setter wraps its dialog call in runSafe, so doInBackground
 * can report progress directly: calls from other threads are posted through the Activity, and
 * calls on the recorded thread run at once. The title and message setters return the task for
 * chaining.
 */
package com.valvolio.webdroid.task;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Special {@link AsyncTask} that enables special progress dialog for user
 * feedback.
 */
public abstract class ProgressTask<Params, Progress, Result>
	extends
		AsyncTask<Params, Progress, Result>
{

    private ProgressDialog mDialog;
    private Activity mActivity;
    /**
     * Thread that ran the constructor; runSafe treats it as the UI thread, so the task must be
     * built on the main thread for that to hold.
     */
    private Thread mUiThread;

    public ProgressTask(Activity activity)
    {
        this.mActivity = activity;
        this.mUiThread = Thread.currentThread();

        this.mDialog = new ProgressDialog(mActivity, this);
        // Touches outside the dialog do not close it; it closes through the cancel button or
        // onFinished.
        this.mDialog.setCanceledOnTouchOutside(false);
    }

    public Activity getActivity()
    {
        return mActivity;
    }

    public ProgressDialog getFeProgressDialog()
    {
        return this.mDialog;
    }

    /**
     * Resolves the resource on the caller's thread, then defers to the String overload.
     */
    public ProgressTask<Params, Progress, Result> setTitle(final int titleId)
    {
        return setTitle(mActivity.getString(titleId));
    }
	
    public ProgressTask<Params, Progress, Result> setTitle(final String title)
    {
        runSafe(new Runnable()
        {
            @Override
            public void run()
            {
                if (mDialog != null)
                    mDialog.setTitle(title);
            }
        });

        return this;
    }

    public ProgressTask<Params, Progress, Result> setMessage(final int messageId)
    {
        return setMessage(mActivity.getString(messageId));
    }

    public ProgressTask<Params, Progress, Result> setMessage(final String message)
    {
        runSafe(new Runnable()
        {
            @Override
            public void run()
            {
                if (mDialog != null)
                    mDialog.setMessage(message);
            }
        });

        return this;
    }

	public void enableSubProgress(final int max)
	{
        runSafe(new Runnable()
        {
            @Override
            public void run()
            {
                if (mDialog != null)
                    mDialog.enableSubProgress(max);
            }
        });
	}

    public void setMax(final int max)
	{
        runSafe(new Runnable()
        {
            @Override
            public void run()
            {
                if (mDialog != null)
                    mDialog.setMax(max);
            }
        });
	}

	public void setSubMax(final int max)
	{
		runSafe(new Runnable()
        {
            @Override
            public void run()
            {
                if (mDialog != null)
                    mDialog.setSubMax(max);
            }
        });
	}
	
    public void setProgress(final int progress)
	{
        runSafe(new Runnable()
        {
            @Override
            public void run()
            {
                if (mDialog != null)
                    mDialog.setProgress(progress);
            }
        });
	}
	
	public void setSubProgress(final int progress)
	{
        runSafe(new Runnable()
        {
            @Override
            public void run()
            {
                if (mDialog != null)
                    mDialog.setSubProgress(progress);
            }
        });
	}
    public void incrementProgressBy(final int diff)
	{
        runSafe(new Runnable()
        {
            @Override
            public void run()
            {
                if (mDialog != null)
                    mDialog.incrementProgressBy(diff);
            }
        });
	}
	
	public void incrementSubProgressBy(final int diff)
	{
        runSafe(new Runnable()
        {
            @Override
            public void run()
            {
                if (mDialog != null)
                    mDialog.incrementSubProgressBy(diff);
            }
        });
	}

    public void setProgressUpToMax()
	{
        runSafe(new Runnable()
        {
            @Override
            public void run()
            {
                if (mDialog != null)
                    mDialog.setProgressUpToMax();
            }
        });
	}
	
	public void setSubProgressUpToMax()
	{
		runSafe(new Runnable()
        {
            @Override
            public void run()
            {
                if (mDialog != null)
                    mDialog.setSubProgressUpToMax();
            }
        });
	}

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // onPreExecute runs on the UI thread before doInBackground, so the dialog is already
        // showing when the first progress update is posted.
        this.mDialog.show();
    }

    @Override
    protected void onPostExecute(Result result)
    {
        super.onPostExecute(result);

        onFinished();
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();

        onFinished();
    }

    /**
     * Use this <b>onFinished()</b> replace of <b>onPostExecute()</b> and
	 * <b>onCancelled()</b>
     */
    protected void onFinished()
    {
        // Subclasses that override this must call super for the dismiss to happen; dismiss
        // failures are ignored so finishing never throws.
        if (mDialog != null && mDialog.isShowing())
        {
            try
            {
                mDialog.dismiss();
            }
            catch (Exception e)
            {
            }
        }
    }

    protected void runSafe(Runnable runnable)
    {
        // This is an identity check against the recorded thread; from a worker, runOnUiThread
        // queues the change, so it happens after this call returns.
        if (Thread.currentThread() != mUiThread)
            mActivity.runOnUiThread(runnable);
        else
            runnable.run();
    }
}
