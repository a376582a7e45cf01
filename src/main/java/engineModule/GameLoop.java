/*
 * Drives the frame cycle on its own thread. Each pass queues the Display2 to run serially on the
 * display's event thread, then sleeps so that passes are spaced about Display2.frameInterval
 * apart. The loop runs until halt clears the running flag, and that is only seen at the next loop
 * check.
 */
package engineModule;

import javax.microedition.lcdui.Display;

/**
 * 游戏循环
 */
public final class GameLoop extends Thread {

    /**
     * 画面显示
     */
    private Display2 game;
    /**
     * 窗口显示
     */
    private Display display;
    /**
     * 上次画面渲染的时间（毫秒）
     */
    private long lastFrameTime;
    /**
     * 本帧开始的时间（毫秒）
     */
    private long frameStart;

    private boolean running;

    /**
     * @param display 显示窗口
     * @param comp    画面显示
     */
    public GameLoop(Display display, Display2 comp) {
        this.display = display;
        this.game = comp;
        running = true;
    }

    /**
     * 循环向显示队列提交画面，并按帧间隔休眠
     */
    public final void run() {
        while (running) {
            // 发布事件
            display.callSerially(game);
            frameStart = System.currentTimeMillis();
            // This holds only when lastFrameTime is positive, so the first pass, with
            // lastFrameTime still 0, skips the sleep.
            if (frameStart - lastFrameTime < frameStart) {
                try {
                    // The sleep pads the pass up to the interval. If frameInterval were 50 and 20
                    // ms had passed, it sleeps 30. If more than the interval has passed, the
                    // argument is negative, sleep throws, and the catch skips the wait.
                    Thread.sleep(Display2.frameInterval - (frameStart - lastFrameTime));
                } catch (Exception e) {
                }
            }
            // This is taken after the sleep, so the next pass measures from the end of this wait.
            lastFrameTime = System.currentTimeMillis();

        }
    }

    /**
     * 停止线程
     */
    public final void halt() {
        running = false;
    }
}
