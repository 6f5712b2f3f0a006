package jp.obtator.app.thshield.db;

// In the form that greenDAO 2.1.0's generator writes; no generator project is kept.
/**
 * Entity mapped to table "EXCLUDE_APPS".
 */
public class ExcludeApps {

    private Long id;
    private String pkg;

    public ExcludeApps() {
    }

    public ExcludeApps(Long id) {
        this.id = id;
    }

    public ExcludeApps(Long id, String pkg) {
        this.id = id;
        this.pkg = pkg;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

}
