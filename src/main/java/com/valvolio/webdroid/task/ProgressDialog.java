/*
 * Builds an AlertDialog with a custom progress layout bound to one ProgressTask: a message, a main
 * bar, and a second bar that enableSubProgress makes visible. The constructor sets the layout and
 * title. If the shared MainActivity.dialogShown flag is set, the dialog becomes an uncancellable
 * update dialog and the flag is cleared; otherwise a Cancel button cancels the task. The setters
 * touch views directly, so they must run on the UI thread, which ProgressTask arranges.
 */
package com.valvolio.webdroid.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.R;

/**
 * {@link AlertDialog} wrapper of {@link ProgressBar}.
 */
public class ProgressDialog extends AlertDialog
{

    private Context mContext;
    /**
     * Cancelled with interruption when the negative button is pressed.
     */
    private ProgressTask<?, ?, ?> mTask;

    private View mProgressView;
    private TextView mMessage;
    private ProgressBar mProgressBar;
    private ProgressBar mSubProgressBar;

    public ProgressDialog(Context context, ProgressTask<?, ?, ?> task)
    {
        super(context);

        this.mContext = context;
        this.mTask = task;

        initView();
    }

    private void initView()
    {
        this.setTitle(R.string.deal_with);		

        final LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mProgressView = inflater.inflate(R.layout.progress_dialog, null);

        this.mProgressBar = (ProgressBar) mProgressView
                .findViewById(R.id.progress_bar);
        this.mSubProgressBar = (ProgressBar) mProgressView
                .findViewById(R.id.sub_progress_bar);
        this.mMessage = (TextView) mProgressView
                .findViewById(R.id.progress_text);

        // A max of 1 and progress of 0 leave the main bar empty until the task sets a real
        // maximum.
        this.mProgressBar.setMax(1);
        this.mProgressBar.setProgress(0);
        this.mMessage.setText("");

        this.setView(mProgressView);
		
		// The flag is read and cleared here, so only the next dialog built after it is set gets
		// the update form without a cancel button.
		if(MainActivity.dialogShown){
			this.setTitle(R.string.is_update);
			this.setCancelable(false);
			MainActivity.dialogShown = false;
		}
		else{
			this.setButton(DialogInterface.BUTTON_NEGATIVE,
					   mContext.getString(R.string.cancel),
					   new DialogInterface.OnClickListener()
					   {
						   public void onClick(DialogInterface dialog,
											   int which)
						   {
							   // cancel(true) may interrupt doInBackground; once the background
							   // work returns, ProgressTask's onCancelled dismisses this dialog.
							   mTask.cancel(true);
						   }
					   });
		}
    }

    public void setMessage(int messageId)
    {
        this.mMessage.setText(messageId);
    }

    @Override
    public void setMessage(CharSequence message)
    {
        this.mMessage.setText(message);
    }

	/**
	 * enable the sub progress bar.
	 * @param max the max value of the sub progress bar.
	 */
    public void enableSubProgress(int max)
    {
        this.mSubProgressBar.setMax(max);
        this.mSubProgressBar.setVisibility(View.VISIBLE);
    }

    public void setMax(int max)
    {
        this.mProgressBar.setMax(max);
    }

	public void setSubMax(int max)
    {
        this.mSubProgressBar.setMax(max);
    }
	
    public void setProgress(int progress)
    {
        this.mProgressBar.setProgress(progress);
    }
	
	public void setSubProgress(int progress)
	{
		this.mSubProgressBar.setProgress(progress);
	}

    public void incrementProgressBy(int diff)
    {
        this.mProgressBar.incrementProgressBy(diff);
    }
	
	public void incrementSubProgressBy(int diff)
	{
		this.mSubProgressBar.incrementProgressBy(diff);
	}

    public void setProgressUpToMax()
    {
        // Adding the maximum fills the bar, since ProgressBar clamps progress at max.
        this.mProgressBar.incrementProgressBy(mProgressBar.getMax());
    }
	
	public void setSubProgressUpToMax()
	{
		this.mSubProgressBar.incrementProgressBy(mSubProgressBar.getMax());
	}
}
