/*
 * Reusable title bar built from an inflated layout with a centred title, a back button and an
 * optional right-hand text action. The back button forwards to the hosting Activity's
 * onBackPressed, and the setters let each screen set the title, hide the back button and
 * configure, show, hide or disable the right-hand text.
 */
package com.valmevex.app.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmevex.app.store.R;

public class TitleBar extends LinearLayout {

    Context context;
    private TextView tv_title;
    private ImageButton ib_title_back;
    private TextView tv_title_mgr;

    /**
     * Only the XML constructor exists; the context must be an Activity because the back button
     * casts it to one.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_title_bar, this, true);
        this.context = context;
        initMemberVar();
    }

    private void initMemberVar() {
        this.tv_title = (TextView) this.findViewById(R.id.tv_title);
        this.ib_title_back = (ImageButton) this.findViewById(R.id.ib_title_back);
        this.tv_title_mgr = (TextView) this.findViewById(R.id.tv_title_mgr);
    	ib_title_back.setOnClickListener(new OnClickListener(){

    		@Override
    		public void onClick(View v) {
    			((Activity)(context)).onBackPressed();
    		}
    		
    	});
    }
    
    /**
     * 隐藏标题头的后退按钮
     * @param isBackFlag
     *         true 表示隐藏后退按钮
     */
    public void setBackVisible(boolean isBackFlag) {
    	// Only hides: passing false leaves the button as it is and never makes it visible again.
    	if( isBackFlag && ib_title_back != null )
    		ib_title_back.setVisibility(View.GONE);
    }

    /**
     * 设置中间标题栏的名字
     * @param title
     */
    public void setCenterTitle(String title) {
    	tv_title.setText(title);
    }
    

    /**
     * 设置title mgr的名称和点击事件
     * @param textSrc
     * @param listener
     */
    public void setTextView(String textSrc, OnClickListener listener) {
    	tv_title_mgr.setText(textSrc);
    	tv_title_mgr.setOnClickListener(listener);
    	// Setting text and listener also shows the right-hand text, so callers need not call
    	// setVisibilityTv as well.
    	tv_title_mgr.setVisibility(VISIBLE);
    }
    
    /**
     * 标题栏右边 文字 可见性控制
     * @param visibility
     */
    public void setVisibilityTv(int visibility) {
    	if( tv_title_mgr != null )
    		this.tv_title_mgr.setVisibility(visibility);
    }
    
    /**
     * 设置title mgr 是否可用
     * @param enabled
     *          true 表示可用
     *          false 不可用
     */
	public void setEnabledTv(boolean enabled) {
		if( tv_title_mgr != null ) {
			tv_title_mgr.setEnabled(enabled);
		}
	}
}
