/*
 * Keeps one shared CssCache holding CSS items by key, and persists the raw CSS list text as
 * csslist.txt under ObviNo/css on external storage. init stores a new list and key. load hands the
 * saved text to CssParser when no instance exists yet. List text arriving as a NamedControl from
 * an ApiRequest is also passed to CssParser.
 */
package com.jb.css;

import android.os.Environment;

import com.obvino.http.ApiRequest;
import com.obvino.http.ResultCallback;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.util.ByteWriter;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class CssCache implements ResultCallback {
	
	public static int KIND_FIRST = 10001;
	public static int KIND_SECOND = 10002;
	public static int KIND_THIRD = 10003;

	/**
	 * Every constructor call assigns this, so each new CssCache replaces the shared one.
	 */
	private static CssCache instance;
	
	private String key;
	private Map<String, CssItem> items;

	private CssCache() {
		items = new HashMap<String, CssItem>();
		instance = this;
	}
	
	/**
	 * Null or empty arguments leave the current instance untouched and return it, possibly null.
	 */
	public static CssCache init(String key, String cssList) {
		if (key != null && !key.equals("") && cssList != null && !cssList.equals("")) {
			new CssCache();
			instance.key = key;
			saveCssList(cssList);
		}
		return instance;
	}
	
	public static void load() {
		loadFromStorage();
	}
	
	private static CssCache loadFromStorage() {
		// Runs only while no instance exists; readCssList creates an empty one when the file is
		// missing.
		if (instance == null) {
			String cssList = readCssList();
			if (cssList != null && !cssList.equals("")) {
				try {
					new CssParser(cssList);

				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return instance;
	}
	
	/**
	 * A duplicate key replaces the earlier item; null is ignored.
	 */
	public void addItem(CssItem item) {
		if (item != null) items.put(item.getKey(), item);
	}
	
	//保存css列表
	private static void saveCssList(String cssList) {
		String pathStr = Environment.getExternalStorageDirectory() + "/ObviNo/css/";
		File path = new File(pathStr);
		if (!path.exists() && !path.mkdirs()) {
			return;
		}
		RandomAccessFile os = null;
		// Write failures are dropped silently.
		try {
			File file = new File(pathStr + File.separatorChar + "csslist.txt");
			os = new RandomAccessFile(file, "rw");
			// Truncating first stops a shorter list from keeping the old tail.
			os.setLength(0);
			os.write(cssList.getBytes());
		}
		catch (IOException e) {
		}
		finally {
			if (os != null) {
				try {
					os.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
	}
	
	//读取css信息
	private static String readCssList() {
		String pathStr = Environment.getExternalStorageDirectory() + "/ObviNo/css/";
		File file = new File(pathStr + File.separatorChar + "csslist.txt");
		// A missing file yields an empty list and, as a side effect, a new empty instance.
		if (!file.exists()) {
			new CssCache();
			return "";
		}
		FileInputStream inf = null;
		ByteWriter baos = new ByteWriter();
		DataInputStream dis = null;
		try {
			inf = new FileInputStream(file);
			dis = new DataInputStream(inf);
			byte[] buffer = new byte[10 * 1024];
	        int count = 0;
	        while ((count = dis.read(buffer)) != -1) {
	        	baos.writeBytes(buffer, 0, count);
	        }
			if (baos.size() > 0) {
				// Decodes with the platform default charset, as getBytes() in saveCssList encodes.
				return new String(baos.toByteArray());
			}
			return "";
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}	
		finally {
			try {
				if (dis != null) dis.close();
				baos.close();
				if (inf != null) inf.close();
			}
			catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return "";
	}

	@Override
	public void onNoNetwork(ApiRequest request) {

	}

	@Override
	public void onResult(ApiRequest request, BaseControl control) {
		// Another control type makes the cast throw ClassCastException; a null control passes the
		// cast and is skipped.
		NamedControl s = (NamedControl) control;
		if (s != null && s.getText() != null && !s.getText().equals("")) {
			try {
				new CssParser(s.getText());
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSuccess(ApiRequest request) {

	}

	@Override
	public void onError(ApiRequest request) {

	}

	@Override
	public boolean isCancelled() {

		return false;
	}
}
