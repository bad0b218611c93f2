/*
 * Inflates a layout into this RelativeLayout and fills it from a shared score object: the avatar
 * for the uid held by ApplicationVariable, the level number and a grade progress bar. Each
 * constructor runs init, which binds and styles the views and then calls updateUI. updateUI reads
 * the score again on every call, so calling it later refreshes the display.
 */
package com.nd.android.u.tast.experience.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.OapScore;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.TaskGlobalVariable;
import com.nd.android.u.tast.experience.common.NDGradeProgressBar;
import com.nd.android.u.tast.taskInterfaceImpl.TaskCallOtherModel;
import com.nd.android.u.utils.HeadImageLoader;

public class PortraitLevel extends RelativeLayout 
{	
    private Context mContext;
    private TextView mLevel;
    private NDGradeProgressBar mPB;

    public PortraitLevel(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public PortraitLevel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public PortraitLevel(Context context, AttributeSet attrs, int defStyle)
    {
    	super(context, attrs, defStyle);
    	init();
    }
    
    private void init()
    {
    	// Passing this with attachToRoot true puts the inflated children directly inside this
    	// view, so the findViewById calls below can find them.
    	LayoutInflater.from(getContext()).inflate(R.layout.portrait_level, this, true);
    	ImageView portrait = (ImageView) findViewById(R.id.portrait);
    	
    	long uid = ApplicationVariable.INSTANCE.getOapUid();
    	HeadImageLoader.displayImage(uid, TaskCallOtherModel.toContactGetSysAvatarID(uid), portrait);
    	
    	//等级
    	mLevel = (TextView) findViewById(R.id.level_num);
    	//等级进度条
    	mPB = (NDGradeProgressBar) findViewById(R.id.pb);
    	mPB.setBarBackground(R.drawable.gradeprogressbar);
    	mPB.setTextColor(Color.WHITE);
    	mPB.setTextSize(10);
    	
        updateUI();	
    }
    
    public void updateUI()
    {
    	// mOapScore must already be set when this runs, including the first call from init, or the
    	// getters below throw a NullPointerException.
    	OapScore oapScore = TaskGlobalVariable.getInstance().mOapScore;
    	mLevel.setText(String.valueOf(oapScore.getLevel()));
    	int jiFen = oapScore.getTotalexp();
    	int thisGradeJF = oapScore.getMinscore();
    	int nextGradeJF = oapScore.getMaxscore();

    	int jf_a = jiFen - thisGradeJF;
		int jf_b = nextGradeJF - thisGradeJF;
        // Progress is the share of the current level's score range already covered. For example,
        // total 150, min 100 and max 300 give 50 of 200, so 25 percent, with "50" as the label.
        // The division is in doubles, so when max equals min it yields infinity or NaN, and the
        // int cast turns that into Integer.MAX_VALUE or 0 instead of throwing.
        int progress = (int)(jf_a * 100.0 / (jf_b * 1.0));
         
        mPB.setProgress(progress);
        mPB.setText(String.valueOf(jf_a));
    }

}
