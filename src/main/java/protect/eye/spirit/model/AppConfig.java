package protect.eye.spirit.model;

/**
 * One record of the app grid's list (see the README for the record format).
 */
public class AppConfig {
    /** Download address; the key of the AppState maps. */
    public String downloadUrl;
    /** Package name of the app. */
    public String packageName;
    /** Id of the record: names its download and icon folder. */
    public int id;
    /** Title. */
    public String title;
    /** Title shown when title is empty. */
    public String altTitle;
    /** Address of the icon image. */
    public String iconUrl;
    /** 2: the address is opened as a link instead of downloaded. */
    public int priority;
}
