/*
 * Sends a POST carrying body as UTF-8 JSON to RequestManager.toRequestUrl(url) in the background,
 * keeping the whole reply text in response and the HTTP status in statusCode. runRequest calls
 * performRequest until one reply parses as a JSON object or the attempts run out. onPostExecute
 * then passes the final response and status code to the Context, which must implement
 * ImageCallback, through onRequestFinished.
 */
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
	/**
	 * retries is consumed by runRequest, one per attempt. statusCode stays 0 until some attempt
	 * reads a reply body.
	 */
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

	/**
	 * Returns true only when the reply body parses as a JSON object. response is reset to ""
	 * first, so an attempt that throws or gets no entity leaves "" rather than an earlier reply;
	 * statusCode is not reset.
	 */
	private boolean performRequest()
	{
		boolean parsed = false;
		try
		{
			setResponse("");
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(RequestManager.toRequestUrl(url));
			if (body != null)
				httpPost.setEntity(new StringEntity(body.toString(), "UTF-8"));
			httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null)
			{
				InputStream in = entity.getContent();
				// Read as UTF-8. Line breaks are dropped because lines are appended without
				// them.
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						in, "utf-8"), 8);
				StringBuilder builder = new StringBuilder();
				while (true)
				{
					String line = reader.readLine();
					if (line == null)
					{
						in.close();
						setResponse(builder.toString());
						setStatusCode(httpResponse.getStatusLine().getStatusCode());
						try
						{
							// Parsing only validates the text; the object is discarded and callers
							// get the string.
							new JSONObject(getResponse());
							parsed = true;
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						break;
					}
					builder.append(line);
				}
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return parsed;
	}

	public String getResponse()
	{
		return response;
	}

	/**
	 * Trace: retries 3, 2 and 1 allow three attempts, and at 0 the loop breaks. If the second
	 * attempt parses, the loop ends with retries at 1. The value returned is the last attempt's
	 * response, "" if it failed before reading.
	 */
	protected String runRequest(String[] params)
	{
		Boolean done = Boolean.valueOf(false);
		while (!done.booleanValue())
		{
			int i = retries;
			done = Boolean.valueOf(false);
			if (i <= 0)
				break;
			retries = (-1 + retries);
			done = Boolean.valueOf(performRequest());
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
