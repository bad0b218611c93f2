/*
 * Static helpers for little-endian 2- and 4-byte conversion at a given array offset, formatting an
 * int as a dotted IPv4 string, and extracting the "SFS" entry from a '|'-separated byte range.
 */
package com.nd.android.u.ims.utils;

public class ReverseDataNarrow {
	
	/**
	 * Little-endian unsigned decode: bytes {0x34, 0x12} give 0x1234. The result is always
	 * 0..65535.
	 */
	public static int bytesToShort(byte[] args,int index){
		int result=0;
		if (args[index]>=0) result=args[index];
		else result=args[index]+256;
		
		if (args[index+1]>=0) result+=args[index+1]<<8;
		else result+=(args[index+1]+256)<<8;
		
		return result;
	}
	
	/**
	 * Little-endian decode. When the last byte is 0x80 or higher it shifts into the sign bit, so
	 * the result is negative.
	 */
	public static int bytesToInt(byte[] args,int index){
		int result=0;
		if (args[index]>=0) result=args[index];
		else result=args[index]+256;
		
		if (args[index+1]>=0) result+=args[index+1]<<8;
		else result+=(args[index+1]+256)<<8;
		
		if (args[index+2]>=0) result+=args[index+2]<<16;
		else result+=(args[index+2]+256)<<16;
		
		if (args[index+3]>=0) result+=args[index+3]<<24;
		else result+=(args[index+3]+256)<<24;
		
		return result;
	}
		
	/**
	 * Writes the low byte first, mirroring bytesToInt.
	 */
	public static void intToBytes(int args,byte[] buffer,int index){
		buffer[index]=(byte) (args&0xFF);
		buffer[index+1]=(byte) ((args>>8)&0xFF);
		buffer[index+2]=(byte) ((args>>16)&0xFF);;
		buffer[index+3]=(byte) ((args>>24)&0xFF);;
	}
	
	public static void shortToBytes(int args,byte[] buffer,int index){
		buffer[index]=(byte) (args&0xFF);
		buffer[index+1]=(byte) ((args>>8)&0xFF);
	}
	
	public static String longToIP(int longIp){  
        StringBuffer sb = new StringBuffer("");        
        // 直接右移24位  
        sb.append(String.valueOf((longIp & 0xff000000) >>> 24));  
        sb.append(".");  
        // 将高8位置0，然后右移16位  
        sb.append(String.valueOf((longIp & 0x00ff0000) >>> 16));  
        sb.append(".");  
        // 将高16位置0，然后右移8位  
        sb.append(String.valueOf((longIp & 0x0000ff00) >>> 8));  
        sb.append(".");  
        // 将高24位置0  
        sb.append(String.valueOf((longIp & 0x000000ff)));  
        return sb.toString();  
    }
	
	/**
	 * Decodes the range with the platform charset and returns the token after "SFS". For example,
	 * "A|SFS|x" gives "x". It returns null if there is no such token or "SFS" is last.
	 */
	public static String getSFSUrl(byte[] src,int offset,int len){
		String result = null;
        String format = new String(src,offset,len);
        String[] ip = format.split("\\|");
        if(ip == null)
        	return result;
        int index = 0;
        int cnt = ip.length; 
        if(ip == null || cnt <= 0) return result;
        for(int i=0;i<cnt;i++)
        {
            if(ip[i].equals("SFS"))
            {
            	 index = i +1;
            	 if(index < cnt)
            	 {
            		 result = ip[index];
            		 break;
            	 }
            		 
            }
        }
		return result;
	}
}
