/*
 * Runs one frame of a slide-back: lowers the slider's offset by speed times frame delay and, while
 * the offset is still non-negative, reposts slideBackTask after one frame delay and redraws.
 */
package com.torberix.download.service;

class SliderAnimator implements Runnable {
    final SliderRelativeLayout slider;

    SliderAnimator(SliderRelativeLayout slider) {
        this.slider = slider;
    }

    @Override
    public void run() {
        SliderRelativeLayout sl = this.slider;
        sl.offset -= (int)(SliderRelativeLayout.speed * SliderRelativeLayout.frameDelay);

        if (sl.offset >= 0) {
            sl.handler.postDelayed(sl.slideBackTask, SliderRelativeLayout.frameDelay);
            sl.invalidate();
        }
    }
}
