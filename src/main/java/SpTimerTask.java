import java.util.TimerTask;

/**
 * A timer tick that calls its handler's task(id).
 */
public final class SpTimerTask extends TimerTask {

    public SpEventHandler handler;
    public int id;

    public SpTimerTask(SpEventHandler handler, int id) {
        this.handler = handler;
        this.id = id;
    }

    public final void run() {
        handler.task(id);
    }
}
