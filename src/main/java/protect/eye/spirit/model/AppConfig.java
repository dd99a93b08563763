package protect.eye.spirit.model;

/**
 * One record of the app grid's list (see the README for the record format).
 */
public class AppConfig {
    /** Download address; the key of the AppState maps. */
    public String summary;
    /** Package name of the app. */
    public String icon;
    /** Id of the record: names its download and icon folder. */
    public int interval;
    /** Title. */
    public String url;
    /** Title shown when url is empty. */
    public String iconUrl;
    /** Address of the icon image. */
    public String sound;
    /** 2: the address is opened as a link instead of downloaded. */
    public int priority;
}
