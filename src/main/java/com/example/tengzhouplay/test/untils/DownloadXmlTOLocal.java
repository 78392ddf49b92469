/*
 * Downloads a URL with HTTP GET into JWZT/XML1 on external storage. It writes first to a file
 * named from the current time, then renames that file to the path's hashCode plus ".xml". The
 * outcome comes back as a status code: 1 once the rename has been tried, 3 for a response other
 * than 200 (the temporary file is deleted), and 4 for any exception. Status and length live in
 * static fields, so all calls share them.
 */
package com.example.tengzhouplay.test.untils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadXmlTOLocal {
	/**
	 * Every path through downloadXml sets this before it returns, so no value carries over from an
	 * earlier call.
	 */
	private static int back;
	/**
	 * Content-Length of the last 200 response; it is -1 when the server sends no length.
	 */
	private static int  count;
	
	public static int downloadXml(String path){
		File mFile =null;
		try {
			 String directory = Environment.getExternalStorageDirectory()+"/JWZT/XML1";

			 
			 // The directory is created only when storage is mounted. Otherwise createNewFile
			 // below throws, and the method returns 4.
			 if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				File file = new File(directory);
			 	if(!file.exists()){
			 		file.mkdirs();
			 	}
			 }
			 // The timestamp name keeps a download in progress apart from the finished .xml file
			 // for the same URL.
			 String filename = "jwzt"+System.currentTimeMillis();
		     mFile= new File(directory+"/"+filename);
			if(!mFile.exists()){
				mFile.createNewFile();
			}
			URL url = new URL(path);
			System.out.println("  paht: "+path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("GET");
			int responseCode = conn.getResponseCode();
			System.out.println(responseCode);
			if(responseCode==HttpURLConnection.HTTP_OK){
				// 原来文件大小
					count = conn.getContentLength();
					System.out.println(" ----------  count: "+count);
				InputStream in = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(mFile);
				byte[] buffer = new byte[1024*4];
				int len =-1;
				// 写入下载的数据
				while ((len=in.read(buffer))!=-1) {
					
					fos.write(buffer, 0, len);
					
				}
				fos.close();
				in.close();
				// 判断原来的文件大小 和下载的文件大小是否一致
				if(count==mFile.length()){
					 // The same path always gives the same hashCode and so the same name. A
					 // negative hashCode gives a name starting with "-".
					 File newsFile = new File(directory, path.hashCode()+".xml");
					 mFile.renameTo(newsFile);
					 
					 back = 1;
				}else{
					 File newsFile = new File(directory, path.hashCode()+".xml");
					 mFile.renameTo(newsFile);
					 
					 back = 1;
				}
			}else{
				if(mFile.exists()){
					mFile.delete();
				}
			    back = 3;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("\ufffd\ucce3   \ufffd\ucce3  IOException  \ufffd\ucce3  \ufffd\ucce3");
			back = 4;
		}
		return back;
	}
	
}
