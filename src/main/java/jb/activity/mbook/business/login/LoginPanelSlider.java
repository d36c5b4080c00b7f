/*
 * Slides two login panels by animating layout margins. captureStartState records the current
 * margins as start values and picks target margins from the opened flag, and applyProgress
 * interpolates between them for each progress value the base animator supplies. open and close set
 * the flag, then capture the start state, then start the animation, so the targets exist before
 * the first frame. The top view moves by its top and right margins, the bottom-left view by its
 * top and left margins, and both share one top margin.
 */
package jb.activity.mbook.business.login;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.obvino.util.DensityUtil;

public class LoginPanelSlider extends PanelSlideAnimator {
    private int startLeft;
    private int endLeft;
    private int startTop;
    private int endTop;
    private int startRight;
    private int endRight;
    /**
     * Selects the targets in captureStartState: true aims for negative margins, false returns
     * every margin to zero.
     */
    private boolean opened = false;

    public LoginPanelSlider(View topView,View bottomLeftView,View topLeftBtn,View bottomLeftBtn,double depthScrollPrecent,Interpolator interpolator){
        super(topView,bottomLeftView,topLeftBtn,bottomLeftBtn,depthScrollPrecent,interpolator);
    }

    @Override
    protected void applyProgress(float progress) {
        ViewGroup.MarginLayoutParams topLayout = (ViewGroup.MarginLayoutParams) topView.getLayoutParams();
        ViewGroup.MarginLayoutParams bottomLeftLayout = (ViewGroup.MarginLayoutParams) bottomLeftView.getLayoutParams();
        int topMargin = computeTop(progress);
        int rightMarginForTop = computeRight(progress);
        int leftMarginForBottom = computeLeft(progress);
        
        topLayout.topMargin = topMargin;
        topLayout.rightMargin = rightMarginForTop;
        topView.setLayoutParams(topLayout);
        
        bottomLeftLayout.topMargin = topMargin;
        bottomLeftLayout.leftMargin = leftMarginForBottom;
        bottomLeftView.setLayoutParams(bottomLeftLayout);
    }
    
    private int computeTop(float progress){
    	// Linear interpolation truncated to int; e.g. start 0, end -120, progress 0.5 gives -60.
    	return (int) (startTop+(endTop-startTop)*progress);
    }
    private int computeRight(float progress){
    	return (int) (startRight+(endRight-startRight)*progress);
    }
    private int computeLeft(float progress){
    	return (int) (startLeft+(endLeft-startLeft)*progress);
    }

    @Override
    public void captureStartState() {
        super.captureStartState();
        ViewGroup.MarginLayoutParams topViewLayout = (ViewGroup.MarginLayoutParams) topView.getLayoutParams();
        ViewGroup.MarginLayoutParams bottomViewLayout = (ViewGroup.MarginLayoutParams) bottomLeftView.getLayoutParams();

        if(opened){
        	// Start values are read from the live layout params, so an animation reversed midway
        	// continues from where the panels currently sit.
        	startTop = topViewLayout.topMargin ;
            // Opening shifts the top view up by 40dp and right by 45dp, and the bottom-left view
            // left by 45dp, via negative margins.
            endTop = -DensityUtil.dpToPx(topView.getContext(), 40);
            
            startRight = topViewLayout.rightMargin;
            endRight = -DensityUtil.dpToPx(topView.getContext(), 45);
            
            startLeft = bottomViewLayout.leftMargin ;
            endLeft = -DensityUtil.dpToPx(topView.getContext(), 45);
        }else{
        	startTop = topViewLayout.topMargin ;
        	endTop = 0;
            
            startRight = topViewLayout.rightMargin;
            endRight = 0;
            
            startLeft = bottomViewLayout.leftMargin ;
            endLeft = 0;
        }
    }

    @Override
    public void showCloseButtons() {
        super.showCloseButtons();
        // The close buttons reappear only once the panels are in the closed state; open hides
        // them.
        if(!opened){
        	topLeftBtn.setVisibility(View.VISIBLE);
        	bottomLeftBtn.setVisibility(View.VISIBLE);
        }
    }

    public boolean isOpened(){
        return opened;
    }
    
    public void open(){
        opened = true ;
        if(opened){
        	// Hidden before the open animation starts so the buttons do not show while the panels
        	// move.
        	topLeftBtn.setVisibility(View.INVISIBLE);
        	bottomLeftBtn.setVisibility(View.INVISIBLE);
        }
        captureStartState();
        startAnimation();
    }

    public void close(){
        opened = false ;
        captureStartState();
        startAnimation();
    }
}
