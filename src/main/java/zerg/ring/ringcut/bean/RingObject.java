package zerg.ring.ringcut.bean;

/**
 * One audio file of a list.
 */
public class RingObject {
    public long id;
    public String name;
    public String singer;
    public String path;
    /**
     * The duration, formatted by MediaHelper.formatDuration.
     */
    public String time;
    /**
     * The file's last modification time, in ms.
     */
    public long lasttime;
    public long ablumsId;
}
