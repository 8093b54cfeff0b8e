/*
 * Offers generic HTTP calls to game code, all through the factory's "MidHttp" request. Each public
 * method fixes the isPost and isJson flags and passes them in an argument array with the url. The
 * L variants call sendL instead of send with the same arguments. Responses reach the caller's
 * IMidHttpHandler wrapped in MidHttpResponse, whose getters read the wrapped MidResponse.
 */
package com.tellelix.api;

import com.tellelix.request.IMidRequestHandler;
import com.tellelix.request.requests.MidResponse;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MidHttpApi extends MidBaseApi{

	/**
	 * Narrows the request handler's type to MidHttpResponse, so callers get the wrapper instead of
	 * the raw response.
	 */
	public interface IMidHttpHandler extends IMidRequestHandler<MidHttpResponse> {
		@Override
		void OnFail(Exception e);

		@Override
		void OnSuccess(MidHttpResponse response);
	}

	public static class MidHttpResponse{
		/**
		 * setEncode and every getter go through this field, so it must be set before any of them
		 * is used; a new instance holds null.
		 */
		public MidResponse response;

		public void setEncode(String encode){
			response.setEncode(encode);
		}

		public int getStatus(){
			return response.getStatus();
		}

		public Map<String, List<String>> getHeader(){
			return response.getHeader();
		}

		public JSONObject getJSONObject() throws JSONException {
			return response.getJSONObject();
		}

		public JSONArray getJSONArray() throws JSONException {
			return response.getJSONArray();
		}

		public String getStr(){
			return response.getStr();
		}

		public byte[] getBytes(){
			return response.getBytes();
		}
	}

	/**
	 * post sets isPost true and isJson false, postJson sets both true, and get sets both false.
	 * Example: postJson(url, map, h) ends as send(new Object[]{true, true, url}, map,
	 * MidHttpResponse.class, h).
	 */
	public static void post(String url, Map<String,Object> postData, IMidHttpHandler handler){
		http(url, postData, handler, true, false);
	}

	public static void postJson(String url, Map<String,Object> postJson, IMidHttpHandler handler){
		http(url, postJson, handler, true, true);
	}

	public static void get(String url, Map<String,Object> getData, IMidHttpHandler handler){
		http(url, getData, handler, false, false);
	}

	public static void postL(String url, Map<String,Object> postData, IMidHttpHandler handler){
		httpL(url, postData, handler, true, false);
	}

	public static void postJsonL(String url, Map<String,Object> postJson, IMidHttpHandler handler){
		httpL(url, postJson, handler, true, true);
	}

	public static void getL(String url, Map<String,Object> getData, IMidHttpHandler handler){
		httpL(url, getData, handler, false, false);
	}

	private static void http(String url, Map<String,Object> params, IMidHttpHandler handler, boolean isPost, boolean isJson){
		// The MidHttp request receives the array in the order isPost, isJson, url, and the params
		// map travels as a separate argument.
		getFactory().getRequest("MidHttp").send(new Object[]{isPost, isJson, url}, params, MidHttpResponse.class, handler);
	}

	private static void httpL(String url, Map<String,Object> params, IMidHttpHandler handler, boolean isPost, boolean isJson){
		getFactory().getRequest("MidHttp").sendL(new Object[] { isPost, isJson, url }, params, MidHttpResponse.class, handler);
	}

}
