package app.timer;

import android.os.CountDownTimer;

/**
 * One auto-play interval. When it finishes, the viewer turns a page and, unless auto play was
 * stopped meanwhile, the next interval starts.
 */
public final class Countdown extends CountDownTimer {
    public final CountdownController controller;

    public Countdown(CountdownController controller, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.controller = controller;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        if (controller.listener != null) {
            controller.listener.turnAutoPlayPage();
        }
        synchronized (controller) {
            if (controller.countdown == this) {
                start();
            }
        }
    }
}
