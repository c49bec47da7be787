/*
 * Turns touches on the divider handle into panel actions. Drags accumulate into moveLinePanel
 * calls, and taps open, resize or collapse the panel depending on its state; every callback is
 * refused while the controller is locked.
 */
package com.pelrofen.view.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pelrofen.audio.CommonUtil;

class LineGestureListener extends GestureDetector.SimpleOnGestureListener {
    LineGestureListener(LineDrawController owner) {
        this.owner = owner;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        CommonUtil.logInfo("PadDrawController", "onFling");
        return !owner.locked;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (owner.locked) return false;
        float current;
        if (owner.horizontal) {
            e1.getRawX();
            current = e2.getRawX();
        } else {
            e1.getRawY();
            current = e2.getRawY();
            distanceX = distanceY;
        }
        // Zero means onDown just reset it, so the first move uses the detector's own distance.
        // Later moves use previous minus current, so moving left or up counts as positive and
        // grows the panel.
        if (owner.lastScrollPos == 0) {
            owner.scrollAccum += distanceX;
            owner.lastScrollPos = current;
        } else {
            owner.scrollAccum += owner.lastScrollPos - current;
            owner.lastScrollPos = current;
        }
        // Resizes only once the total passes touchSlop: moves of 4 and 3 px against a slop of 6
        // give one call with 7.
        if (Math.abs(owner.scrollAccum) > owner.touchSlop) {
            owner.moveLinePanel(owner.scrollAccum);
            owner.scrollAccum = 0;
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        owner.scrollAccum = 0;
        owner.lastScrollPos = 0;
        owner.lineArea.setPressed(true);
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A fully expanded panel returns to two thirds, an open one collapses, and a closed one
        // opens.
        if (!owner.animating && !owner.locked) {
            if (owner.fullyExpanded) {
                owner.openPanel();
            } else if (owner.expanded) {
                owner.collapsePanel();
            } else {
                owner.startLineWriting();
            }
            return true;
        } else {
            return false;
        }
    }


    final LineDrawController owner;
}
