/*
 * A named ArrayList of FileInfo, so the parsers and the adapter share one list type.
 */
package com.nd.teamfile.sdk.type;

import java.util.ArrayList;

/** The files of one group, in the order they were read. */
public class FileInfoList extends ArrayList<FileInfo> {
	private static final long serialVersionUID = 1L;
}
