/*
 * Filled by FileExplorerFragment: Count is set only for folders, and fileSize and Selected only
 * for files.
 */
package com.nd.teamfile.sdk.type;

/** One row of the local file browser: a folder with its child count, or a file. */
public class FileExplorerInfo {
	public String fileName;
	public String filePath;
	public long fileSize;
	public boolean IsDir;
	public int Count;
	public long ModifiedDate;
	public boolean Selected;
}
