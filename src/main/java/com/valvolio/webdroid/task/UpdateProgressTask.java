/*
 * Downloads a file from a URL into the device download directory with a progress dialog, then asks
 * PackageUtils to install it. doInBackground calls downloadMyselfApk, which prepares the target
 * file with initTemp and opens the response with getEntity. It then streams the body in 16 KiB
 * chunks while advancing the main bar. Any failure sets a failure message and returns false. The
 * temp name is DeviceHelper's md5 of the URL plus the URL's extension.
 */
package com.valvolio.webdroid.task;

import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.R;
import com.valvolio.webdroid.util.DeviceHelper;
import com.valvolio.webdroid.util.PackageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateProgressTask extends ProgressTask<Void, Void, Boolean>
{
	private static final int BUFFER = 16 * 1024;
	
	private MainActivity context;
	private String mUrl;
	private File tempFile;
	private String tempFileName;
	private HttpClient client;

	public UpdateProgressTask(MainActivity activity, String url)
	{
		super(activity);
		context = activity;
		mUrl = url;
		// Example: for a URL ending in /app.apk the name is the hash followed by .apk; the URL
		// must contain a dot, since lastIndexOf returning -1 makes substring throw.
		tempFileName = new StringBuilder().append(DeviceHelper.md5(mUrl)).append(mUrl.substring(mUrl.lastIndexOf("."))).toString();
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{	
		if (!downloadMyselfApk()){
			this.setMessage("Download failed!");
			return false;
		}
		PackageUtils.installApk(new File(this.tempFile.getPath()), context);
		return true;
	}
	@Override
	protected void onPostExecute(Boolean result){
		super.onPostExecute(result);
	}
	@Override
	protected void onFinished()
	{
		super.onFinished();
	}

	private boolean downloadMyselfApk()
	{
		boolean ok = false;

		if (initTemp())
		{
			HttpEntity entity = getEntity();
			if (entity != null)
			{
				this.setMessage(R.string.downloading);

				long len = entity.getContentLength();
				// The bar's maximum is the byte count, so each chunk's length advances it
				// directly.
				this.setMax((int) len);
				
				InputStream is = null;
				RandomAccessFile os = null;
				try
				{
					// "rw" mode does not truncate an existing file, which is why initTemp deletes
					// any old copy first.
					os = new RandomAccessFile(this.tempFile, "rw");
					is = entity.getContent();

					byte[] b = new byte[BUFFER];
					int length = 0;

					while ((length = is.read(b)) != -1)
					{
						// Checked once per chunk, so a cancel stops the copy within one buffer;
						// the finally block still closes the streams and the client.
						if (this.isCancelled())
						{
							return false;
						}
						os.write(b, 0, length);
			            this.incrementProgressBy(length);
					}

					ok = true;
				}
				catch (Exception e)
				{
					ok = false;
				}
				finally
				{
					try
					{
						if (is != null)
						{
							is.close();
						}
						if (os != null)
						{
							os.close();
						}
						if (entity != null)
						{
							entity.consumeContent();
						}
						// Once getEntity has returned an entity, the client is shut down here,
						// releasing its connection.
						client.getConnectionManager().shutdown();
					}
					catch (IOException e)
					{
					}
				}
			}
		}

		return ok;
	}

	private HttpEntity getEntity()
	{
		HttpEntity entity = null;

		HttpGet get = new HttpGet(mUrl);
		client = new DefaultHttpClient();
		HttpResponse res;
		try
		{
			res = client.execute(get);
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			return entity;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return entity;
		}

		// Only a 200 answer is the file; an error page is no download.
		if (res.getStatusLine().getStatusCode() == 200)
		{
			entity = res.getEntity();
		}
		else
		{
			// Non-200 answers shut the client down here, because downloadMyselfApk only cleans up
			// when an entity is returned.
			client.getConnectionManager().shutdown();
		}

		return entity;
	}

	private boolean initTemp()
	{
		boolean ok = false;

		File dir = new File(DeviceHelper.getDownloadPath());
		if (dir.exists() || dir.mkdirs())
		{
			this.tempFile = new File(dir, this.tempFileName);
			// An old file of the same name is deleted so the download starts from zero; a
			// directory with that name makes initTemp fail.
			if (tempFile.exists())
			{
				if (tempFile.isFile())
				{
					tempFile.delete();
				}
				else
				{
					return ok;
				}
			}

			ok = true;
		}

		return ok;
	}
}
