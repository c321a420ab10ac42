/*
 * Runs one piece of background work for a BackgroudCallbacks client, at most once per instance.
 * start calls onStart on the caller's thread and hands doWork to a private single-thread executor.
 * When doWork returns, a completion step is posted to the main looper of the given Context; it
 * dismisses any dialog and calls onEnd, or onCancel if the task was flagged as cancelled. The text
 * and progress setters also post their view changes to the main looper, and do so only once a
 * dialog or builder exists. Cancelling sets a flag that the work must poll; the Context variant
 * also interrupts the executor.
 */
package com.valvolio.webdroid.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 后台任务处理类，执行完成后不能再次执行
 */
public class BackgroudTask
{

    /**
     * Each constructor creates one for its own instance; it is shut down right after start submits
     * the work, or by CancelByUser(Context).
     */
    private ExecutorService threadPool;

    private Thread mainThread = null;

    /**
     * Set by start and never cleared, so a second start returns without doing anything.
     */
    private AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Set by either CancelByUser and read after doWork returns, to choose onCancel over onEnd.
     */
    private AtomicBoolean isCanceled = new AtomicBoolean(false);

    private boolean isDeamon = false;
    /**
     * Cleared by start and set after onCancel runs, so the completion step calls onCancel at most
     * once.
     */
    private boolean onCancelCalled = false;

    private BackgroudCallbacks callbacks;

    private boolean showStopBtn;

    private AlertDialog mDialog;
    private AlertDialog.Builder mBuilder;
    private ProgressBar pro_bar;
    private TextView tv_msg;
    private String tv_text = "";
    private Object tag;

    public BackgroudTask(BackgroudCallbacks callbacks)
    {
        this.callbacks = callbacks;
        threadPool = Executors.newSingleThreadExecutor();
    }

    public BackgroudTask(BackgroudCallbacks callbacks, boolean showDlg)
    {
        this.callbacks = callbacks;
        threadPool = Executors.newSingleThreadExecutor();
    }

    public BackgroudTask(BackgroudCallbacks callbacks, boolean showDlg,
            boolean showStopBtn)
    {
        this.callbacks = callbacks;
        this.showStopBtn = showStopBtn;
        threadPool = Executors.newSingleThreadExecutor();
    }

    public BackgroudTask(BackgroudCallbacks callbacks, boolean showDlg,
            boolean showStopBtn, boolean showNotify)
    {
        this.callbacks = callbacks;
        this.showStopBtn = showStopBtn;
        threadPool = Executors.newSingleThreadExecutor();
    }

    public BackgroudTask(BackgroudCallbacks callbacks, boolean showDlg,
            boolean showStopBtn, boolean showHideBtn, boolean showNotify)
    {
        this.callbacks = callbacks;
        this.showStopBtn = showStopBtn;
        threadPool = Executors.newSingleThreadExecutor();
    }

    public BackgroudCallbacks getCallback()
    {
        return this.callbacks;
    }

    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    public Object getTag()
    {
        return this.tag;
    }

    /**
     * Affect children thread like Thread#isDeamon Default <b>false</b>.
     * 
     * @param deamon
     *            True if is for deamon.
     */
    public void setDeamon(boolean deamon)
    {
        this.isDeamon = deamon;
    }

    /**
     * start task in threadPool.
     * 
     */
    public void start(final Context parent)
    {

        if (started.get())
        {

            return;
        }

        started.set(true);
        this.onCancelCalled = false;

        // onStart runs synchronously on the caller's thread, before any work is queued.
        callbacks.onStart(this);

        // The Thread object is passed to the executor as a Runnable, so its run method executes on
        // the pool's own thread.
        mainThread = new Thread()
        {

            public void run()
            {
                // doWork blocks this worker; a cancel only takes effect if the work checks
                // isCancelByUser or reacts to interruption.
                callbacks.doWork(BackgroudTask.this);

                // The completion step goes through parent's main looper, so onEnd and onCancel run
                // on the UI thread; if the post fails it is dropped and neither callback runs.
                runOnUiThread(new Runnable()
                {

                    public void run()
                    {
                        if (mDialog != null && mDialog.isShowing())
                        {
                            mDialog.dismiss();
                        }
                        // Example: if CancelByUser is called while doWork runs, this branch calls
                        // onCancel instead of onEnd, even when doWork finished its work normally.
                        if (!isCancelByUser())
                            callbacks.onEnd(BackgroudTask.this);
                        else
                        {
                            if (!onCancelCalled)
                            {
                                callbacks.onCancel(BackgroudTask.this);
                                onCancelCalled = true;
                            }
                        }
                    }
                }, parent);

            };
        };

        mainThread.setDaemon(this.isDeamon);
        mainThread.setName("BackgroudTask Main Thread");

        threadPool.execute(mainThread);
        // The task runs once: its pool thread ends when it is done.
        threadPool.shutdown();
    }

    public boolean isStarted()
    {
        return started.get();
    }

    /**
     * Stores the text and, only if a dialog exists, posts the label update through the Activity's
     * own runOnUiThread.
     */
    public void setText(final String text, final Activity act)
    {
        tv_text = text;
        if (mDialog != null)
            act.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    tv_msg.setText(text);
                }
            });
    }

    public void setText(final String text, final Context act)
    {
        tv_text = text;
        if (mDialog != null)
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    tv_msg.setText(text);
                }
            }, act);
    }

    public void setText(final int text, final Context act)
    {
        // Resolves the string resource for tv_text, while the posted update passes the id so the
        // TextView resolves it itself.
        tv_text = act.getString(text);
        if (mDialog != null)
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    tv_msg.setText(text);
                }
            }, act);
    }

    public void setDlgTitle(final String title, final Context act)
    {
        if (mDialog != null)
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mBuilder.setTitle(title);
                }
            }, act);
    }

    public void setDlgTitle(final int title, final Context act)
    {
        if (mDialog != null)
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mBuilder.setTitle(title);
                }
            }, act);
    }

    /**
     * This method, setMax, setProgress and the increment methods check mBuilder rather than
     * mDialog before posting to the UI thread.
     */
    public void enableProgress(final boolean isShow, final Context act)
    {
        if (mBuilder != null)
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (isShow)
                        pro_bar.setVisibility(View.VISIBLE);
                    else
                        pro_bar.setVisibility(View.GONE);
                }
            }, act);
    }

    public void setMax(final int max, final Context act)
    {
        if (mBuilder != null)
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    pro_bar.setMax(max);
                }
            }, act);
    }

    public void setProgress(final int progress, final Context act)
    {
        if (mBuilder != null)
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    pro_bar.setProgress(progress);
                }
            }, act);
    }

    public void incrementProgressBy(final int diff, final Context act)
    {
        if (mBuilder != null)
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    pro_bar.incrementProgressBy(diff);
                }
            }, act);
    }

    public void setProgressUpToMax(final Context act)
    {
        if (mBuilder != null)
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Adds the whole maximum instead of setting it; ProgressBar clamps at max, so
                    // 30 of 100 plus 100 shows 100.
                    pro_bar.incrementProgressBy(pro_bar.getMax());
                }
            }, act);
    }

    /**
     * shutdown then shutdownNow stops the executor and interrupts a running doWork; the flag is
     * set afterwards, so if doWork returns, the completion step picks onCancel.
     */
    public void CancelByUser(Context context)
    {
        if (!(threadPool.isTerminated()))
        {
            threadPool.shutdown();

            threadPool.shutdownNow();
        }
        isCanceled.set(true);
    }

    /**
     * Only raises the flag; the worker keeps running until doWork notices the flag and returns.
     */
    public void CancelByUser()
    {
        isCanceled.set(true);
    }

    public boolean isCancelByUser()
    {
        return isCanceled.get();
    }

    /**
     * Posts through a new Handler on the Context's main looper; any exception is swallowed, so a
     * failed post is silent.
     */
    private void runOnUiThread(Runnable runnable, Context context)
    {
        try
        {
            Handler mainHandler = new Handler(context.getMainLooper());
            mainHandler.post(runnable);
        }
        catch (Exception e)
        {
        }
    }
}
