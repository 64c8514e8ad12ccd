package com.elvivik.paleochallenge.publica;

import android.content.Context;
import android.os.AsyncTask;

import com.elvivik.paleochallenge.utils.RequestManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs a JSON body and retries until the reply parses as a JSON object. The result always reaches
 * the context through onRequestFinished, whether or not it succeeded.
 */
public class JsonRequestTask extends AsyncTask
{
	private Boolean useCache;
	private ArrayList list;
	private Object tag;
	private Context context;
	private int retries = 3, statusCode;
	private JSONObject body;
	private String response, url;
	final RequestManager loader;

	public JsonRequestTask(RequestManager loader, Context context, String url,
			JSONObject body, ArrayList list, Boolean useCache,
			Object tag)
	{
		super();
		this.loader = loader;
		this.context = context;
		this.list = list;
		this.url = url;
		this.useCache = useCache;
		this.tag = tag;
		this.body = body;
	}

	private boolean performRequest()
	{
		boolean bool = false;
		try
		{
			// Clearing first keeps one attempt's body from being mistaken for a later attempt's.
			setResponse("");
			DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
			HttpPost localHttpPost = new HttpPost(RequestManager.toRequestUrl(url));
			if (body != null)
				localHttpPost.setEntity(new StringEntity(body.toString(), "UTF-8"));
			localHttpPost.setHeader("Content-Type", "application/json; charset=utf-8");
			HttpResponse localHttpResponse = localDefaultHttpClient.execute(localHttpPost);
			HttpEntity localHttpEntity = localHttpResponse.getEntity();
			if (localHttpEntity != null)
			{
				InputStream localInputStream = localHttpEntity.getContent();
				// Read as UTF-8. Line breaks are dropped because lines are appended without
				// them.
				BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(
						localInputStream, "utf-8"), 8);
				StringBuilder localStringBuilder = new StringBuilder();
				while (true)
				{
					String str = localBufferedReader.readLine();
					if (str == null)
					{
						localInputStream.close();
						setResponse(localStringBuilder.toString());
						// Only set when the reply has an entity; otherwise it keeps an earlier
						// attempt's code or 0.
						setStatusCode(localHttpResponse.getStatusLine().getStatusCode());
						try
						{
							// Only a body that parses as a JSON object counts as success; an array
							// or an empty body causes another attempt.
							new JSONObject(getResponse());
							bool = true;
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						break;
					}
					localStringBuilder.append(str);
				}
			}
		}
		catch (UnsupportedEncodingException localUnsupportedEncodingException)
		{
			localUnsupportedEncodingException.printStackTrace();
		}
		catch (ClientProtocolException localClientProtocolException)
		{
			localClientProtocolException.printStackTrace();
		}
		catch (IOException localIOException)
		{
			localIOException.printStackTrace();
		}
		return bool;
	}

	public String getResponse()
	{
		return response;
	}

	protected String runRequest(String[] params)
	{
		Boolean localBoolean = Boolean.valueOf(false);
		// The retry budget belongs to the task: with 3, at most three requests are made, and the
		// last response is returned whether valid or not.
		while (!localBoolean.booleanValue())
		{
			int i = retries;
			localBoolean = Boolean.valueOf(false);
			if (i <= 0)
				break;
			retries = (-1 + retries);
			localBoolean = Boolean.valueOf(performRequest());
		}
		return getResponse();
	}

	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}

	protected void deliverResult(String result)
	{
		((ImageCallback) context).onRequestFinished(url, result, getStatusCode(), list, useCache.booleanValue(), tag);
		// Calls the base AsyncTask hook rather than this class's override, which would recurse.
		super.onPostExecute(result);
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public void setResponse(String response)
	{
		this.response = response;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return runRequest((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		deliverResult((String) result);
	}
}
