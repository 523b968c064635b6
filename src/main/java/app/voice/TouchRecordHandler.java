/*
 * Turns a press and hold on a view into panel actions. Down sets the shared press flag, stops
 * parents from intercepting the gesture and runs the title action. Up runs the body action,
 * performs a click and releases the parents. Cancel runs the body action and releases the parents.
 * Every event is consumed.
 */
package app.voice;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import app.membership.MembershipAction;

public final class TouchRecordHandler implements View.OnTouchListener {
    public final P2.n_2 pressState;
    public final VoiceInputPanel panel;

    public TouchRecordHandler(P2.n_2 state, VoiceInputPanel voiceInputPanel) {
        this.pressState = state;
        this.panel = voiceInputPanel;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        VoiceInputPanel panel = this.panel;
        MembershipAction membershipAction = panel.bodyStyle;
        
        int actionMasked = event.getActionMasked();
        P2.n_2 boolCell = this.pressState;
		
        // actionMasked 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL; moves and other
        // actions change nothing and still return true.
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked == 3) {
                    membershipAction.c();
                    boolCell.a = false;
                    
                    ViewParent viewParent = v.getParent();
                    if (viewParent != null) {
                        viewParent.requestDisallowInterceptTouchEvent(false);
                        return true;
                    }
                }
            } else {
                membershipAction.c();
                // The press flag is still true when performClick runs, so a mode 1 ClickHandler
                // sharing this flag ignores this click.
                v.performClick();
                boolCell.a = false;
                
                ViewParent viewParent2 = v.getParent();
                if (viewParent2 != null) {
                    viewParent2.requestDisallowInterceptTouchEvent(false);
                }
            }
        } else {
            // The flag is set before the title action runs.
            boolCell.a = true;
            
            ViewParent viewParent3 = v.getParent();
            if (viewParent3 != null) {
                // Blocking interception keeps a scrolling parent from taking over the hold
                // gesture.
                viewParent3.requestDisallowInterceptTouchEvent(true);
            }
            panel.titleStyle.c();
        }
        
        return true;
    }
}
