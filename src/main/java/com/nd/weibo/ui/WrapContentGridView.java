package com.nd.weibo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nd.weibo.R;
import com.nd.weibo.buss.nd.parser.json.TopicInfoParser;
import com.nd.weibo.buss.type.Image;
import com.nd.weibo.buss.type.ImageList;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.util.RequestCode;
import com.nd.weibo.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 用以显示Grid View，根据图片的大小，高宽自适应
 */
public class WrapContentGridView extends GridView {
	
	
	
	public WrapContentGridView(Context context) {
		super(context);
	}

	public WrapContentGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WrapContentGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public ArrayList<String> bindImageData(final Context context, final TopicInfo ti, boolean isComment, int level){
		if (ti.image == null || ti.image.isEmpty()) {
			return null;
		}
		final ArrayList<String> imageUrls = new ArrayList<String>();
		final ArrayList<String> urls = new ArrayList<String>();
		ArrayList<String> imgExts = new ArrayList<String>();
		int imgWidth = 0;
    	int imgHeight = 0;
    	final float[] scales = new float[ti.image.size()];
    	float scale = 1;
    	ImageList imageList = ti.image;
		for (int i = 0; i < imageList.size(); i++)
		{
			final Image img = imageList.get(i);
			String url = img.image_original;
			url = TextUtils.isEmpty(url = img.image_original) ? "" : url;
			urls.add(url);
			imgExts.add(img.image_ext);
			if (Utils.isLocalTopic(ti))
			{
				url = img.image_original;
				url = TextUtils.isEmpty(url = img.image_original) ? "" : url;
				imageUrls.add(url);
			}
			else if (!ti.isOnlySina) {
				imgWidth = img.image_width;
		    	imgHeight = img.image_height;
		    	
		    	int[] resizeImageSize = resizerTweetImage(imgWidth, imgHeight);
		    	scales[i] = imgWidth * 1.0f / resizeImageSize[2];
				if (!isComment && (i == 0))
				{
					imgWidth = resizeImageSize[0];
			    	imgHeight = resizeImageSize[1];
				}
				scale = imgHeight * 1.0f / imgWidth;
				if (imgWidth >= 240 || imgHeight >= 240)
				{
					url = img.image_thumb;
					url = TextUtils.isEmpty(url) ? img.image_original : url;
					imageUrls.add(url);
				}
				else {
					imageUrls.add(img.image_original);
				}
			}
			else {
				if (isComment)
				{
					url = img.image_middle;
				}
				else {
					url = img.image_thumb;
				}
				url = TextUtils.isEmpty(url) ? img.image_original : url;
				imageUrls.add(url);
				url = img.image_original;
				url = TextUtils.isEmpty(url = img.image_original) ? "" : url;
				scales[0] = 1;
			}
			
		}//for
		
		//显示图片
    	DisplayMetrics dm = new DisplayMetrics();
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		
		boolean isLocalImag = Utils.isLocalTopic(ti);
		
		if (isLocalImag && 1 == imageUrls.size()) {
			
			String file = imageUrls.get(0);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file, options);

			imgWidth = options.outWidth;
			imgHeight = options.outHeight;

			int[] resizeImageSize = resizerTweetImage(imgWidth, imgHeight);
			scales[0] = imgWidth * 1.0f / resizeImageSize[2];
			imgWidth = resizeImageSize[0];
			imgHeight = resizeImageSize[1];

		}
		if (isComment)
    	{
			int parentMaxWidth = dm.widthPixels - ((int) context.getResources().getDimension(R.dimen.ui_margin) * 5* level);
			if (urls.size() == 1) {
				int fWidth = parentMaxWidth;
				if (imgWidth > 0 && imgWidth < parentMaxWidth >> 1)
				{
					fWidth = imgWidth;
				}
				int fHeight = (int) (fWidth * scale);
				initData(context, urls, imgExts, fWidth, 
						fHeight, 
						isLocalImag, 
						isComment);
			}
			else {
				initData(context, urls, imgExts, parentMaxWidth, imgHeight, isLocalImag, isComment);
			}
		}
		else {
			initData(context, imageUrls, imgExts, imgWidth, imgHeight, isLocalImag,  isComment);
		}
    	this.setVisibility(View.VISIBLE);
    	this.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startTweetFlowImageActivity(context, ti, urls, imageUrls, position, scales);
			}
		});
		return urls;
	}
	
	/**
	 * 启动原图浏览器
	 * 
	 * @param context
	 * @param urls 图片路径
	 * @param startIndex 起始图片索引
	 */
	protected void startTweetFlowImageActivity(Context context,
											   TopicInfo ti,
			                                   ArrayList<String> urls,
			                                   ArrayList<String> thumbnails,
			                                   int startIndex,
			                                   float[] scales) {
		if (urls != null || (ti != null && ti.image != null && !ti.image.isEmpty() )) {
			Intent intent = new Intent(context, TweetFlowImageActivity.class);
			intent.putExtra("position", startIndex);
			if (urls != null) {
				intent.putStringArrayListExtra("urls", urls);
			}
			if (scales != null) {
				intent.putExtra("scales", scales);
			}
			if (ti != null) {
				String jsonContent = "";
				try {
					jsonContent = new TopicInfoParser().toJSONObject(ti).toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtra("topicinfo", jsonContent);
			}
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, RequestCode.COMMENT_TO_IMAGE);
			}
			else {
				context.startActivity(intent);
			}
		}
	}
	
	public void initData(Context context, ArrayList<String> imgUrls, ArrayList<String> imgExts, int width, int height, boolean isLocalImg, boolean isLargerImg)
	{
		TweetImageAdapter adapter = (TweetImageAdapter) getAdapter();

		if (adapter == null) {
			adapter = new TweetImageAdapter(context);
		}
		adapter.setData(imgUrls, imgExts);
		adapter.setIsLocalImg(isLocalImg);
		int imgShowSize = -1;
		if (isLargerImg)
		{
			imgShowSize = (int) context.getResources().getDimension(R.dimen.thumbnail_high);
		}
		else {
			imgShowSize = (int) context.getResources().getDimension(R.dimen.thumbnail_width);
		}

		if (width > 0) {
			getLayoutParams().width = width;
		}
		else {
			getLayoutParams().width = imgShowSize;
		}
		if (imgUrls.size() == 1) {
			if (width > 0 && height > 0) {
				adapter.setImgSize(width, height);
			}
			else {
				adapter.setImgSize(imgShowSize, imgShowSize);
			}
			setNumColumns(1);
		} else if (imgUrls.size() == 4)
		{
			adapter.setImgSize(imgShowSize, imgShowSize);
			setNumColumns(2);
			if (isLargerImg)
			{
				getLayoutParams().width = (width / 3 ) * 2;
			}
			else {
				getLayoutParams().width = 
						(int) (imgShowSize * 2 + context.getResources().getDimension(R.dimen.thumbnail_spacing));
			}
		} else {
			adapter.setImgSize(imgShowSize, imgShowSize);
			setNumColumns(3);
			if (!isLargerImg)
			{
				getLayoutParams().width = 
						(int) (imgShowSize * 3 + context.getResources().getDimension(R.dimen.thumbnail_spacing)* 2);
			}
		}

		setAdapter(adapter);
	}
	
	/**
     * 缩放原图成清晰度较高的图片
     * @param oldwidth 原图宽
     * @param oldheight 原图高
     * @return 0 ： 新宽 ； 1 ： 新高； 2：最大宽; 3: 最大高
     */
    public static int[] resizerTweetImage(int oldwidth,int oldheight){
        int[] thumbSize = new int[4];
        
        int [] newSize = resizerImageview(oldwidth, oldheight);
        
        
        thumbSize[2] = newSize[0];
        thumbSize[3] = newSize[1];
        // 不超过原图尺寸
        int newwidth = oldwidth > newSize[0] ? newSize[0] : oldwidth;
        int newheight = oldheight > newSize[1] ? newSize[1] : oldheight; 
        
        thumbSize[0] = newwidth;
        thumbSize[1] = newheight;
        
        return thumbSize;
    }
    
    /**
     * 缩放在显示界面的图片
     * @param oldwidth 原图宽
     * @param oldheight 原图高
     * @return 0 ： 新宽 ； 1 ： 新高
     */
    public static int[] resizerImageview(int oldwidth,int oldheight){
        int topImgWidth = 240;
        int topImgHeight = 240;
        int ration =70;
        float weight = 3.4285714286f;
        int[] newSize = {oldwidth,oldheight};
        float flag = oldheight*1.0f/oldwidth;
        float flag2 = oldwidth*1.0f/oldheight;
        if ( oldwidth > topImgWidth || oldheight > topImgHeight  ) {
            if ( oldheight > oldwidth  ) {//长图片
                 if (flag <weight){
                     newSize[0] = topImgHeight * oldwidth / oldheight;
                     newSize[1] = topImgHeight;
                    
                 }else {
                     newSize[0] = ration;
                     newSize[1] = topImgHeight;
                    
                 }
            }else {
                if (flag2 < weight){
                    newSize[0] = topImgWidth;
                    newSize[1] = topImgWidth * oldheight / oldwidth;
                }else {
                    newSize[0] = topImgWidth;
                    newSize[1] = ration;
                    
                }
            }
        }
        return newSize;
    }
}
