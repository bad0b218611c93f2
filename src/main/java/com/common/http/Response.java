/*
 * Wraps an HttpResponse and lets its body be read once, as a stream, text, JSON or bitmap.
 * asStream hands out the content, unpacked when the entity declares gzip encoding, and then drops
 * the wrapped response, so any later asStream or asString returns null. The text and JSON readers
 * build on asStream, while asBitmap reads the entity directly.
 */
package com.common.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求返回数据封装
 */

public class Response {
	private static final String TAG = "Response";
	private HttpResponse mResponse = null;
	/**
	 * Set to true only by asString once a reader was created; asStream alone leaves it false.
	 */
	private boolean mStreamConsumed = false;
	
	public Response(HttpResponse res) {
		this.mResponse = res;
	}
	
	public HttpResponse getHttpResponse() {
		return mResponse;
	}
	
	public InputStream asStream() throws ResponseException {
		if (mResponse == null) {
			return null;
		}
		HttpEntity entity = mResponse.getEntity();
		if (entity == null) {
			return null;
		}
		InputStream is;
		try {
			is = entity.getContent();
			Header h = entity.getContentEncoding();
			// Only gzip is decoded here; a deflate body is returned as received.
			if(h != null && h.getValue().equalsIgnoreCase("gzip")){
				is = new GZIPInputStream(is);
			}
		} catch (IllegalStateException e) {
			throw new ResponseException(e.getMessage(), e);
		} catch (IOException e) {
			throw new ResponseException(e.getMessage(), e);
		}
		// the content stream can only be handed out once
		mResponse = null ;
		return is ;
	}
	
	public String asString() throws ResponseException {
		return asString("UTF-8") ;
	}
	
	public String asString(String encode) throws ResponseException {
		
		InputStream is = this.asStream();
		if (is == null) {
			return null;
		}
		BufferedReader br = null;
		try {
			// A null charset falls back to the platform default.
			if(encode == null){
				br = new BufferedReader(new InputStreamReader(is));
			}
			else{
				br = new BufferedReader(new InputStreamReader(is, encode));
			}
			String NL = System.getProperty("line.separator");
			String line;
			StringBuffer buf = new StringBuffer();
			// readLine drops each line terminator and the loop appends the platform separator
			// after every line, the last included; on a Unix-like system "a\r\nb" becomes
			// "a\nb\n".
			while ((line = br.readLine()) != null) {
				buf.append(line + NL);
			}
			return buf.toString();
		} catch (NullPointerException npe) {
			throw new ResponseException(npe.getMessage(), npe);
		}catch (IOException ioe) {
			throw new ResponseException(ioe.getMessage(), ioe);
		} finally {
			// Runs only when a reader was created; a failure while closing replaces any result
			// with a ResponseException.
			if(br != null){
				try {
					this.setStreamConsumed(true); 
					is.close();
					br.close();
				} catch (IOException e) {
					throw new ResponseException(e.getMessage(), e);
				}
			}
		}
	}
	
	public Bitmap asBitmap() throws IOException {

		// Any status other than 200 is refused. Because this reads mResponse directly, it must be
		// called before asStream or asString, which clear it, and a gzip body is not unpacked.
		if (mResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException("Non OK response: " + mResponse.getStatusLine().getStatusCode());
		}

        HttpEntity entity = mResponse.getEntity();
        BufferedInputStream bis = new BufferedInputStream(entity.getContent());
        // BitmapFactory.decodeStream returns null when the bytes are not a decodable image.
        Bitmap bitmap = BitmapFactory.decodeStream( bis );
        bis.close();
        
        
        return bitmap;
	} 

	/**
	 * Return the body as JSONObject
	 * @return
	 * @throws ResponseException
	 */
    public JSONObject asJSONObject() throws ResponseException {
    	String str = this.asString();
    	if(str == null){
    		return null;
    	}
        try {
			return new JSONObject(str);
        } catch (JSONException jsone) {
        	throw new ResponseException(jsone.getMessage()+":"+ this.asString(), jsone);
        }catch(RuntimeException e){
        	throw new ResponseException(e.getMessage()+":"+ this.asString(), e);
        }
    }

	/**
	 * Return the body as JSONArray
	 * @return
	 * @throws ResponseException
	 */
    public JSONArray asJSONArray() throws ResponseException {
    	String str = this.asString();
    	// A null, empty or literal "null" text yields null instead of a parse error.
    	if(str == null || "".equals(str) || "null".equals(str)){
    		return null;
    	}
        try {
			return new JSONArray(str);
        }catch(RuntimeException e){
        	throw new ResponseException(e.getMessage()+":"+ this.asString(), e);
        }catch (Exception jsone) {
        	throw new ResponseException(jsone.getMessage()+":"+ this.asString(), jsone);
        }
    }
	
	
	private void setStreamConsumed(boolean consumed) {
		this.mStreamConsumed = consumed;
	}

	public boolean isStreamConsumed() {
		return this.mStreamConsumed;
	}



    /**
     * Return the body as JSONObject
     */
    public JSONObject asJSONObject(String charset_pattern) throws ResponseException {
    	// Same as asJSONObject() but decodes the body in the given charset.
    	String str = this.asString(charset_pattern);
    	if(str == null){
    		return null;
    	}
			try {
				return new JSONObject(str);
			} catch (JSONException jsone) {
				throw new ResponseException(jsone.getMessage()+":"+ this.asString(), jsone);
			}catch(RuntimeException e){
				throw new ResponseException(e.getMessage()+":"+ this.asString(), e);
			}
    }

    
}
