/*
 * Reads a text file line by line into one string, and appends single lines to a file. Each line
 * ends with CRLF. A missing file or a file with no lines gives null rather than "". The reader in
 * use is kept in the static bufread.
 */
package com.nd.android.u.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ReadWriteFile {
	
	private static final String TAG = "ReadWriteFile";
	
	public static BufferedReader bufread;
	public static String readTxtFile(File file){
		// 读取文件
		String read = null;
		String readStr = null;	
		FileReader fileread;
			
		try {
			fileread = new FileReader(file);
			bufread =null;
			bufread=new BufferedReader(fileread);
		
			try {
				// 按行读取
				while((read = bufread.readLine()) != null){
					// Lines "a" and "b" give "a\r\nb\r\n". The null check stops a null start value
					// from being joined as text.
					readStr = (readStr == null ? "" : readStr) + read + "\r\n";	
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		} catch (FileNotFoundException fe) {
			fe.printStackTrace();
		}
			
		return readStr;
	}
	
	public static void writeTxtFile(File file, String newStr) throws IOException {
		// The true flag opens in append mode. A failure to open is thrown to the caller, while a
		// write failure is only printed.
		FileWriter fw = new FileWriter(file, true);
		String filein = newStr + "\r\n";
		
		try {
			fw.write(filein);
			fw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fw != null) {
				fw.close();
			}
		}
	}
}
