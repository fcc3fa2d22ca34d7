/*
 * Turns touches on a TouchImageView into pinch zoom and one-finger panning by changing that view's
 * shared matrix and state fields. Every event reaches the view's scale detector first. mode then
 * tracks a drag from down to up, and after each event the matrix is applied and the view redrawn.
 */
package app.chat;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.quavoza.cbbackup.helper.TouchImageView;

public class ZoomTouchListener implements View.OnTouchListener {

	public final TouchImageView view;
	public ZoomTouchListener(TouchImageView view){

	this.view = view;

	}
	
	 @Override
	    public boolean onTouch(View v, MotionEvent rawEvent) {
		 
		 view.scaleDetector.onTouchEvent(rawEvent);	
		 
		    PointF curr = new PointF(rawEvent.getX(), rawEvent.getY());
		    
		    switch (rawEvent.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            view.last.set(rawEvent.getX(), rawEvent.getY());
	            view.start.set(view.last);
	             view.mode = 1; // dragging
	            break;

	        case MotionEvent.ACTION_MOVE:
	            if (view.mode == 1) {
	                float deltaX = curr.x - view.last.x;
	                float deltaY = curr.y - view.last.y;
	                // Panning works only along an axis where the scaled image is larger than the
	                // view. With origWidth 400 and saveScale 1.5, scaleWidth is 600, so in a
	                // 500-wide view horizontal moves go through.
	                float scaleWidth = view.origWidth * view.saveScale;
	                float scaleHeight = view.origHeight * view.saveScale;
	                // no panning along an axis where the image fits the view
	                if (scaleWidth <= view.viewWidth)
	                	deltaX = 0;
	                if (scaleHeight <= view.viewHeight)
	                	deltaY = 0;
	                view.matrix.postTranslate(deltaX, deltaY);
	                view.fixTranslation();
	                // last moves to the current point, so the next move adds only the new
	                // distance.
	                view.last.set(curr.x, curr.y);
	            }
	            break;

	        case MotionEvent.ACTION_UP:
	            view.mode = 0;
	            // The differences are truncated to int, so a drift of 2.9 pixels counts as 2 and
	            // still fires a click.
	            int xDiff = (int) Math.abs(curr.x - view.start.x);
	            int yDiff = (int) Math.abs(curr.y - view.start.y);
	            // a touch that barely moved counts as a click
	            if (xDiff < 3 && yDiff < 3)
	            	view.performClick();
	            break;

	        case MotionEvent.ACTION_POINTER_UP:
	        	view.mode = 0;
	            break;

	           
	    }
	    
	    view.setImageMatrix(view.matrix);
	    view.invalidate();                       
	    
		 
	        return true; // indicate event was handled
	    }

}
