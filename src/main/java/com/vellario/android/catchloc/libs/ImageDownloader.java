/*
 * Downloads an image from a URL into a catchloc folder under the app's external pictures
 * directory, and reuses the file if it is already there. Each constructor builds that folder path,
 * creates the directory and starts a background task at once. One task takes the URL from an
 * ImageView's tag and shows the file in that view when done; the other only caches the file. Both
 * check for the file through convertUrlToFileName and isFile and download only when it is missing.
 */
package com.vellario.android.catchloc.libs;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// ImageDownloader
public class ImageDownloader {
	private String mFilePath;
	
	/**
	 * The view's tag must already hold the image URL, because the task reads it with
	 * getTag().toString() in the background and again afterwards.
	 */
	public ImageDownloader(Context con, ImageView image_view) {
        mFilePath = con.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/catchloc";
        CommonUtil.makeDirectory(mFilePath);
        new ImageDownloadTask().execute(image_view);
    }
	
	public ImageDownloader(Context con, String img_url) {
        mFilePath = con.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/catchloc";
        CommonUtil.makeDirectory(mFilePath);
        new ImageDownloadTaskOnly().execute(img_url);
    }
    
    public String convertUrlToFileName(String url) {
    	String file_name = url.substring(url.lastIndexOf("/") + 1);
    	
        return mFilePath + "/" + file_name;
    }
    
    /**
     * True only for a non-null path that exists and is a regular file, not a directory.
     */
    public boolean isFile(File file) {
    	boolean file_check;
    	
    	if(file != null && file.exists() && file.isFile()) {
    		file_check = true;
    	} else {
			file_check = false;
		}
    	
    	return file_check;
    }
    
    // img download and save
    private String asyncImageDownload(String img_url) {
    	// Stays null when any exception is thrown or the rename fails, so a null result means
    	// nothing usable was stored.
    	String file_name = null;
    	
    	try {
	        URL url = new URL(img_url);
	        
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.connect();
           
	        InputStream is = conn.getInputStream();
           
	        byte[] buffer = new byte[1024];
	        int bufferLength = 0;
           
	        // Written under a temporary name and given the name convertUrlToFileName gives only
	        // once complete, so the cache check never finds an interrupted download.
	        File file = new File(convertUrlToFileName(url.toString()));
	        File part = new File(file.getPath() + ".part");
	        FileOutputStream os = new FileOutputStream(part);
           
	        while ((bufferLength = is.read(buffer)) > 0) {
	        	os.write(buffer, 0, bufferLength);
	        }
           
	        os.close();
	        conn.disconnect();
	        is.close();
	           
	        if (part.renameTo(file)) file_name = file.toString();
    	} catch (Exception e) {
    	}
        
        return file_name;
    }
    
    // ImageView Tag image download
    private class ImageDownloadTask extends AsyncTask<ImageView, Integer, String> {
    	private ImageView image_view;
    	
    	/**
    	 * Only the first view passed is used, and it is kept in the field so onPostExecute can
    	 * reach it.
    	 */
    	protected String doInBackground(ImageView... f_image_view) {
        	String file_name = null;
        	File   file      = null;
        	
        	image_view = f_image_view[0];
        	file = new File(convertUrlToFileName(image_view.getTag().toString()));
        	if(isFile(file)) {
        		file_name = file.toString();
        	} else {
        		file_name = asyncImageDownload(image_view.getTag().toString());
        	}
        	
        	return file_name;
        }   

        //when finished
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            
            // Loads from the path derived from the tag, the same one doInBackground checked or
            // wrote, rather than from the returned s.
            Uri image2path = Uri.parse(convertUrlToFileName(image_view.getTag().toString()));
            
            image_view.setImageURI(image2path);
        }

    }
    
    // img download
    private class ImageDownloadTaskOnly extends AsyncTask<String, Integer, String> {
    	private String img_url;
    	
    	protected String doInBackground(String... f_img_url) {
        	String file_name = null;
        	File   file      = null;
        	
        	img_url = f_img_url[0];
        	file = new File(convertUrlToFileName(img_url));
        	if(isFile(file)) {
        		file_name = file.toString();
        	} else {
        		file_name = asyncImageDownload(img_url);
        	}
        	
        	return file_name;
        }   

        //when finished
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
} // end ImageDownloader
