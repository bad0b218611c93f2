/*
 * Maps file-name extensions to integer media type codes and sorts those codes into audio, video or
 * image by numeric range. A static initializer fills one shared map when the class loads.
 * getFileType looks up the upper-cased text after the last dot. The is*FileType checks then test a
 * code against fixed inclusive ranges, so the -1 returned for an unknown extension fails all
 * three.
 */
package com.nd.teamfile.sdk.type;

import java.util.HashMap;

public class MediaFile {
    /**
     * Keys are upper-case extensions without the dot, and several keys can share one code: JPG and
     * JPEG both map to 31.
     */
    static final private HashMap<String, Integer> sFileTypeMap =
            new HashMap<String, Integer>();

    /**
     * Audio codes span 1 to 11 inclusive; codes 12 to 20 belong to no category, so every range
     * check rejects them.
     */
    private static final int FIRST_AUDIO_FILE_TYPE = 1;
    private static final int FILE_TYPE_MP3 = 1;
    private static final int FILE_TYPE_M4A = 2;
    private static final int FILE_TYPE_WAV = 3;
    private static final int FILE_TYPE_AMR = 4;
    private static final int FILE_TYPE_AWB = 5;
    private static final int FILE_TYPE_WMA = 6;
    private static final int FILE_TYPE_OGG = 7;
    private static final int FILE_TYPE_OGA = 8;
    private static final int FILE_TYPE_AAC = 9;
    private static final int FILE_TYPE_MKA = 10;
    private static final int FILE_TYPE_FLAC = 11;
    private static final int LAST_AUDIO_FILE_TYPE = FILE_TYPE_FLAC;

    /**
     * Video codes run 21 to 30 and image codes 31 to 36, so a code added at either end of a block
     * needs its FIRST or LAST bound moved too.
     */
    private static final int FIRST_VIDEO_FILE_TYPE = 21;
    private static final int FILE_TYPE_MP4 = 21;
    private static final int FILE_TYPE_M4V = 22;
    private static final int FILE_TYPE_3GPP = 23;
    private static final int FILE_TYPE_3GPP2 = 24;
    private static final int FILE_TYPE_WMV = 25;
    private static final int FILE_TYPE_ASF = 26;
    private static final int FILE_TYPE_MKV = 27;
    private static final int FILE_TYPE_MP2TS = 28;
    private static final int FILE_TYPE_AVI = 29;
    private static final int FILE_TYPE_WEBM = 30;
    private static final int LAST_VIDEO_FILE_TYPE = FILE_TYPE_WEBM;

    private static final int FIRST_IMAGE_FILE_TYPE = 31;
    private static final int FILE_TYPE_JPEG = 31;
    private static final int FILE_TYPE_GIF = 32;
    private static final int FILE_TYPE_PNG = 33;
    private static final int FILE_TYPE_BMP = 34;
    private static final int FILE_TYPE_WBMP = 35;
    private static final int FILE_TYPE_WEBP = 36;
    private static final int LAST_IMAGE_FILE_TYPE = FILE_TYPE_WEBP;

    /**
     * A later call with the same key overwrites the earlier value, so registering a key twice
     * leaves one entry.
     */
    static void addFileType(String extension, int fileType) {
        sFileTypeMap.put(extension, fileType);
    }

    static
    {
        addFileType("MP3", FILE_TYPE_MP3);
        addFileType("M4A", FILE_TYPE_M4A);
        addFileType("WAV", FILE_TYPE_WAV);
        addFileType("AMR", FILE_TYPE_AMR);
        addFileType("AWB", FILE_TYPE_AWB);
        addFileType("AWB", FILE_TYPE_AWB);

        addFileType("WMA", FILE_TYPE_WMA);
        addFileType("OGG", FILE_TYPE_OGG);
        addFileType("OGA", FILE_TYPE_OGA);
        addFileType("AAC", FILE_TYPE_AAC);
        addFileType("MKA", FILE_TYPE_MKA);

        // MPEG and MPG get the MP4 code, so they classify as video exactly like MP4.
        addFileType("MPEG", FILE_TYPE_MP4);
        addFileType("MPG", FILE_TYPE_MP4);
        addFileType("MP4", FILE_TYPE_MP4);
        addFileType("M4V", FILE_TYPE_M4V);
        addFileType("3GP", FILE_TYPE_3GPP);
        addFileType("3GPP", FILE_TYPE_3GPP);
        addFileType("3G2", FILE_TYPE_3GPP2);
        addFileType("3GPP2", FILE_TYPE_3GPP2);
        addFileType("WMV", FILE_TYPE_WMV);
        addFileType("ASF", FILE_TYPE_ASF);
        addFileType("MKV", FILE_TYPE_MKV);
        addFileType("WEBM", FILE_TYPE_WEBM);
        addFileType("TS", FILE_TYPE_MP2TS);
        addFileType("AVI", FILE_TYPE_AVI);

        addFileType("JPG", FILE_TYPE_JPEG);
        addFileType("JPEG", FILE_TYPE_JPEG);
        addFileType("GIF", FILE_TYPE_GIF);
        addFileType("PNG", FILE_TYPE_PNG);
        addFileType("BMP", FILE_TYPE_BMP);
        addFileType("WBMP", FILE_TYPE_WBMP);
        addFileType("WEBP", FILE_TYPE_WEBP);
    }

    public static boolean isVideoFileType(int fileType)
    {
        return ((fileType >= FIRST_VIDEO_FILE_TYPE) &&
                (fileType <= LAST_VIDEO_FILE_TYPE));
    }

    public static boolean isImageFileType(int fileType)
    {
        return ((fileType >= FIRST_IMAGE_FILE_TYPE) &&
                (fileType <= LAST_IMAGE_FILE_TYPE));
    }

    public static boolean isAudioFileType(int fileType)
    {
        return ((fileType >= FIRST_AUDIO_FILE_TYPE) &&
                (fileType <= LAST_AUDIO_FILE_TYPE));
    }

    // Returns -1 when the extension is missing or unknown
    public static int getFileType(String path) {
        // The path must be non-null, and any dot counts, so "dir.v2/readme" yields the extension
        // "V2/README", which is not a key.
        int lastDot = path.lastIndexOf(".");
        if (lastDot < 0)
            return -1;
        // Example: "photo.jpg" gives lastDot 5, extension "JPG" and code 31, and
        // isImageFileType(31) is true; "file." gives an empty extension and so -1.
        String extension = path.substring(lastDot + 1).toUpperCase();
        Integer value = sFileTypeMap.containsKey(path.substring(lastDot + 1)
                .toUpperCase()) ? sFileTypeMap.get(extension) : null;
        // The null check guards the unboxing, because an unknown key leaves value null.
        return value == null ? -1 : value;
    }
}
