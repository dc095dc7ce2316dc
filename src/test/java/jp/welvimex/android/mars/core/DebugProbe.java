package jp.welvimex.android.mars.core;

public final class DebugProbe {
    public static void turn(PagedSurfaceView v) {
        System.out.println("DBG moveByPage " + v.moveByPage(4, null) + " " + state(v));
        for (int i = 0; i < 30; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            System.out.println("DBG step " + i + " cur=" + v.pageNavigator.scroller.horizontal.current + " " + state(v));
        }
    }

    public static String state(PagedSurfaceView v) {
        ViewerCore c = v.core;
        PageNavigator n = v.pageNavigator;
        return "flag0=" + c.flagBit0 + " f6=" + c.flagBit6 + " f7=" + c.flagBit7 + " f14=" + c.flagBit14 + " f15=" + c.flagBit15
                + " trans=" + n.getEffectiveTransition() + " reflow=" + n.isReflowMode() + " vert=" + n.vertical
                + " view=" + n.viewWidth + "x" + n.viewHeight + " hoff=" + n.getHorizontalOffset() + " minH=" + n.getMinHorizontalOffset()
                + " nextH=" + n.canScrollNextHorizontal() + " prevH=" + n.canScrollPrevHorizontal()
                + " bounds=" + java.util.Arrays.toString(c.spreadBounds) + " scrollFinished=" + n.scroller.isFinished();
    }
}
