/**
 * What every screen and the MIDlet answer to: timer ticks, finished downloads, Back and the
 * actions that a page reports.
 */
public interface SpEventHandler {

    void task(int id);

    void results(int id);

    void back(int id);

    void action(int formId, int index, String text);
}
