/*
 * Fetches raw bytes from an HTTP URL or a bundled asset, posts multipart bodies, shortens links
 * through a web service, and parses XML replies into maps. XMLParse patches a <par> document into
 * well-formed XML before handing it to XMLContentHandler, whose collected contents become the
 * result. Both FileGrab variants share the instance fields bis, zis and out across calls, so
 * cleanup should run once the bytes have been taken; executePost keeps its own local streams
 * instead. The fetching methods report a caught failure by printing the stack trace and returning
 * null.
 */
package com.minevel.Utilities;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.minevel.Main.GlobalSettings;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class XMLGetter {

	/**
	 * Stream fields written by both FileGrab variants and released by cleanup; they stay set after
	 * a call returns.
	 */
	BufferedInputStream bis = null;
	GZIPInputStream zis = null;
	ByteArrayOutputStream out = null;

	/**
	 * Returns the map built by XMLContentHandler for the requested element names, or null when the
	 * text is empty, holds an empty <par></par> root, or fails to parse.
	 */
	@SuppressWarnings("boxing")
	public HashMap<String, Object> XMLParse(String XMLContents, ArrayList<String>elements){
		HashMap<String, Object> map = null;
		try {
			if (XMLContents.contains("<par>")){
				// A DOCTYPE is placed before <par> so the XHTML entity declaration is in scope for
				// the parser.
				XMLContents = XMLContents.replace("<par>","<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><par>");
				// Anything after the last '>' is cut off, and a closing </par> is appended when
				// none exists: "<par><a>1</a>xx" becomes the DOCTYPE, then "<par><a>1</a>", then
				// "\n</par>".
				if (XMLContents.lastIndexOf("</par>") != -1){
					XMLContents = XMLContents.substring(0,XMLContents.lastIndexOf(">")+1);
				}else{
					XMLContents = XMLContents.substring(0,XMLContents.lastIndexOf(">")+1);
					XMLContents = XMLContents + "\n</par>";
				}
			}

			if (!XMLContents.contains("<par></par>")){              
				if (XMLContents.length() != 0 && XMLContents != null){
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();

					XMLContentHandler xch = new XMLContentHandler(elements);
					xr.setContentHandler(xch);
					// Answers every external entity, including the DOCTYPE's DTD, with empty input
					// so parsing never fetches it over the network.
					xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

					xr.parse(new InputSource(new StringReader(XMLContents)));
					map = xch.getContents();
				}   
			}           
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Any string containing "http" is fetched over the network with 15-second connect and read
	 * timeouts; anything else is opened as a path in the app's assets. A name ending in ".gz" is
	 * gunzipped while read, and the data is copied in 1024-byte chunks into out.
	 */
	public byte[] FileGrab(Context activity, String urlString){
		if (urlString.contains("http")){
			HttpURLConnection con = null;
			try {
				URL url = new URL(urlString);
				con = (HttpURLConnection) url.openConnection();
				con.setDoInput(true);
				con.setConnectTimeout(15000);
				con.setReadTimeout(15000);
				con.connect();
				InputStream is = con.getInputStream();
				out = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024];

				int n;
				// if the url points to a .gz file, use an unzipped stream instead
				if (urlString.endsWith(".gz")){
					zis = new GZIPInputStream(new BufferedInputStream(is));
					while ((n = zis.read(buffer)) != -1){
						out.write(buffer, 0, n);            
					}
				}else{
					bis = new BufferedInputStream (is);
					while ((n = bis.read(buffer)) != -1){
						out.write(buffer, 0, n);
					}
				}

				if (is != null){
					is.close();
					is = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					if (zis != null) {
						zis.close();
					}
					if (bis != null) {
						bis.close();
					}
					if (con != null){
						con.disconnect();
					}

				} catch (IOException e) {           
					e.printStackTrace();
					return null;
				}        
			}        

			// Bytes are returned only when one of the read streams is set; otherwise control falls
			// through to the final null.
			if (zis != null || bis != null){
				return out.toByteArray();
			}           
		}else{
			try {
				InputStream is = activity.getAssets().open(urlString);
				byte[] buffer = new byte[1024];

				out = new ByteArrayOutputStream();

				int n;
				// The asset branch repeats the network logic but has no connection to disconnect.
				if (urlString.endsWith(".gz")){
					zis = new GZIPInputStream(new BufferedInputStream(is));
					while ((n = zis.read(buffer)) != -1){
						out.write(buffer, 0, n);            
					}
				}else{
					bis = new BufferedInputStream (is);
					while ((n = bis.read(buffer)) != -1){
						out.write(buffer, 0, n);
					}
				}

				if (is != null){
					is.close();
					is = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					if (zis != null) {
						zis.close();
					}
					if (bis != null) {
						bis.close();
					}

				} catch (IOException e) {                   
					e.printStackTrace();
					return null;
				}        
			}        

			if (zis != null || bis != null){                             
				return out.toByteArray();
			}
		}

		return null;
	}

	/**
	 * Runs the same fetch as the FileGrab method off the main thread; params[0] must be a Context
	 * and params[1] the URL or asset path, and the bytes, or null, become the task's result. It
	 * writes the enclosing instance's stream fields, so cleanup applies to it too.
	 */
	public class FileGrab extends AsyncTask<Object, Void, byte[]> {
		@Override
		protected byte[] doInBackground(Object... params){
			byte[] output = null;

			Context activity = (Context) params[0];
			String urlString = (String) params[1];
			InputStream is;
			byte[] buffer;
			int n;	

			if (urlString.contains("http")){
				HttpURLConnection con = null;
				try {
					URL url = new URL(urlString);
					con = (HttpURLConnection) url.openConnection();
					con.setDoInput(true);
					con.setConnectTimeout(15000);
					con.setReadTimeout(15000);
					con.connect();
					is = con.getInputStream();
					out = new ByteArrayOutputStream();

					buffer = new byte[1024];

					// if the url points to a .gz file, use an unzipped stream instead
					if (urlString.endsWith(".gz")){
						zis = new GZIPInputStream(new BufferedInputStream(is));
						while ((n = zis.read(buffer)) != -1){
							out.write(buffer, 0, n);            
						}
					}else{
						bis = new BufferedInputStream (is);
						while ((n = bis.read(buffer)) != -1){
							out.write(buffer, 0, n);
						}
					}

					if (is != null){
						is.close();
					}
					is = null;
					// Dropping the references lets the 1024-byte buffer and stream be collected
					// before the result is copied.
					buffer = null;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					try {
						if (zis != null) {
							zis.close();
						}
						if (bis != null) {
							bis.close();
						}
						if (con != null){
							con.disconnect();
						}

					} catch (IOException e) {           
						e.printStackTrace();
						return null;
					}        
				}        

				if (zis != null || bis != null){
					return out.toByteArray();
				}           
			}else{
				try {
					is = activity.getAssets().open(urlString);
					buffer = new byte[1024];

					out = new ByteArrayOutputStream();

					if (urlString.endsWith(".gz")){
						zis = new GZIPInputStream(new BufferedInputStream(is));
						while ((n = zis.read(buffer)) != -1){
							out.write(buffer, 0, n);            
						}
					}else{
						bis = new BufferedInputStream (is);
						while ((n = bis.read(buffer)) != -1){
							out.write(buffer, 0, n);
						}
					}

					if (is != null){
						is.close();
					}
					is = null;
					buffer = null;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					try {
						if (zis != null) {
							zis.close();
						}
						if (bis != null) {
							bis.close();
						}

					} catch (IOException e) {                   
						e.printStackTrace();
						return null;
					}        
				}        

				if (zis != null || bis != null){    	    		
					return out.toByteArray();
				}
			}

			return output;
		}
	}

	@SuppressWarnings({ "resource", "boxing" })
	public byte[] executePost(String targetURL, ArrayList<Object> urlParameters){
		URL url;   
		HttpURLConnection connection = null;        
		try {
			//Create connection
			url = new URL(targetURL);
			connection = (HttpURLConnection)url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + GlobalSettings.boundary);

			//Send request
			DataOutputStream wr = new DataOutputStream (connection.getOutputStream ());
			for (int i = 0; i < urlParameters.size(); i++){
				Object toWrite = urlParameters.get(i);
				if (toWrite instanceof String){
					wr.writeBytes((String)toWrite);
				}else if (toWrite instanceof byte[]){
					wr.write((byte[])toWrite);
				}
			}

			wr.flush ();
			wr.close ();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	
		InputStream is;
		byte[] buffer;
		int n;
		// local streams, independent of the instance fields
		BufferedInputStream bis = null;
		GZIPInputStream zis = null;
		ByteArrayOutputStream out = null;
		//Get Response    
		try {
			// A non-200 status is only logged; for statuses of 400 and above HttpURLConnection's
			// getInputStream throws, which lands in the catch and yields null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK){
				UtilitiesClass.DebugLog("connection error code: " + connection.getResponseCode());
			}
			is = connection.getInputStream();
			out = new ByteArrayOutputStream();

			buffer = new byte[1024];

			// if the url points to a .gz file, use an unzipped stream instead

			if (targetURL.endsWith(".gz")){
				zis = new GZIPInputStream(new BufferedInputStream(is));
				while ((n = zis.read(buffer)) != -1){
					out.write(buffer, 0, n);            
				}
			}else{
				bis = new BufferedInputStream (is);
				while ((n = bis.read(buffer)) != -1){
					out.write(buffer, 0, n);
				}
			}

			if (is != null){
				is.close();
			}
			is = null;
			buffer = null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				// Closing the GZIP stream also closes the BufferedInputStream it wraps, so only
				// one of the two needs closing here.
				if (zis != null) {
					zis.close();
				} else if (bis != null) {
					bis.close();
				}
				if (connection != null){
					connection.disconnect();
				}

			} catch (IOException e) {           
				e.printStackTrace();
				return null;
			}        
		}        

		// Only the local streams are tested, so a body read by either branch is returned.
		if (zis != null || bis != null){
			return out.toByteArray();
		}
		return null;
	}

	/**
	 * Posts the URL-encoded link to the shortening service and returns the response body as the
	 * short link; on a protocol or I/O error the original url is returned unchanged.
	 */
	public String shortenUrl(String url){
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("http://tinyurl.com/api-create.php?url=" + Uri.encode(url));
		// Execute the request
		HttpResponse response;
		try {
			ByteArrayOutputStream outS = new ByteArrayOutputStream();
			response = httpclient.execute(httppost);

			// Get hold of the response entity
			HttpEntity entity = response.getEntity();
			entity.writeTo(outS);
			url = outS.toString();
		} catch (ClientProtocolException e1) {
		} catch (IOException e2) {
		}

		return url;
	}

	/**
	 * Closes and clears the shared stream fields so a later FileGrab starts with them null; an
	 * exception is logged and leaves the remaining fields untouched.
	 */
	public void cleanup(){
		try{
			if (bis != null) {
				bis.close();
				bis = null;
			}
			if (zis != null){
				zis.close();
				zis = null;
			}

			if (out != null){
				out.close();
				out = null;
			}
		}catch (Exception e){
			UtilitiesClass.DebugLog("Cannot cleanup XMLGetter: " + e.toString());
		}
	}
}
