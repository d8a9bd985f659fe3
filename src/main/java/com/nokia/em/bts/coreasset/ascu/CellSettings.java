package com.nokia.em.bts.coreasset.ascu;

import java.util.Hashtable;

/**
 * Class used to store site cell information.
 *
 */
public class CellSettings {

    /**
     * Constructor.
     *
     * @param configuration Site configuration.
     */
    protected CellSettings(Hashtable configuration) {
        // Get values.
        siteName = (String) configuration.get(strings[0]);
        host = (String) configuration.get(strings[2]);
        version = (String) configuration.get(strings[1]);
        user = (String) configuration.get(strings[4]);
        password = (String) configuration.get(strings[5]);
        path = (String) configuration.get(strings[3]);
        cellId = (String) configuration.get("cellId");
        cellName = (String) configuration.get("cellName");
        sectorId = (String) configuration.get("sectorId");
        band = (String) configuration.get("band");
        state = (String) configuration.get("state");
        result = (String) configuration.get("result");
    }

    /**
     * Create CellSettings object.
     */
    public CellSettings() {
    }

    /**
     * Get method for site name.
     *
     * @return site name.
     */
    public String getSiteName() {
        return siteName;
    }

    /**
     * Get method for ASCU server host name.
     *
     * @return ASCU server host name.
     */
    public String getHost() {
        return host;
    }

    /**
     * Get method for ASCU server version string.
     *
     * @return ASCU server version.
     */
    public String getVersion() {
        return version;
    }

    /**
     * Get method for user name.
     *
     * @return user name.
     */
    public String getUser() {
        return user;
    }

    /**
     * Get method for user password.
     *
     * @return user password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Get method for antenna file path.
     *
     * @return path name of antenna location file.
     */
    public String getPath() {
        return path;
    }

    /**
     * Get method for cell id.
     *
     * @return cell id.
     */
    public String getCellId() {
        return cellId;
    }

    /**
     * Get method for cell name.
     *
     * @return cell name.
     */
    public String getCellName() {
        return cellName;
    }

    /**
     * Get method for sector id.
     *
     * @return sector id.
     */
    public String getSectorId() {
        return sectorId;
    }

    /**
     * Get method for band.
     *
     * @return band.
     */
    public String getBand() {
        return band;
    }

    /**
     * Get method for state.
     *
     * @return state.
     */
    public String getState() {
        return state;
    }

    /**
     * Get method for result.
     *
     * @return result.
     */
    public String getResult() {
        return result;
    }

    /**
     * Sets site name.
     *
     * @param siteName site name.
     */
    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }
    /**
     * Sets ASCU server host.
     *
     * @param host host.
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Sets server version.
     *
     * @param version version.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Sets ASCU server user.
     *
     * @param user user.
     */
    public void setUser(String user) {
        this.user = user;
    }
    /**
     * Sets server user password.
     *
     * @param password password.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Sets file path.
     *
     * @param path file path.
     */
    public void setPath(String path) {
        this.path = path;
    }

// Variables *************************************************************************************
    /** Site name. */
    private String siteName = "";
    /** ASCU server host. */
    private String host = "";
    /** ASCU server version;  */
    private String version = "";
    /** ASCU server user. */
    private String user = "";
    /** ASCU server user password. */
    private String password = "";
    /** Antenna location file path name. */
    private String path = "";
    /** Cell id. */
    private String cellId = "";
    /** Cell name. */
    private String cellName = "";
    /** Sector id. */
    private String sectorId = "";
    /** Band. */
    private String band = "";
    /** Cell state. */
    private String state = "";
    /** Calibration result. */
    private String result = "";
    // Constants *************************************************************************************
    /** Configuration keys. */
    private static final String[] strings = {
        "",
        "",
        "",
        "",
        "",
        ""
    };
}
