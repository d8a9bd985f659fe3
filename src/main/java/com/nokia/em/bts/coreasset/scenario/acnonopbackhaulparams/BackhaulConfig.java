package com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utilities to parse and serialize BackhaulConfig object
 * 
 */
public class BackhaulConfig {

    private Map<BackhaulParam, String> settings;
    private Logger logger;

    /**
     * Shared state flag, toggled by {@link BackhaulScenario}.
     */
    public static boolean switchFlag;

    /**
     * Message texts, stored encoded and decoded when the class is loaded.
     */
    private static final String[] TEXTS = {
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    public Map<BackhaulParam, String> getSettings() {
        return settings;
    }

    /**
     * Instantiate and parse settings
     * 
     * @param params node whose child nodes hold the settings
     */
    public BackhaulConfig(final Node params) {
        logger = Logger.getLogger(getClass());
        this.settings = new HashMap<BackhaulParam, String>();
        parseChildren(params);
    }

    /**
     * Instantiate and parse settings
     * 
     * @param params settings to copy
     */
    public BackhaulConfig(final Map<BackhaulParam, String> params) {
        this.settings = new HashMap<BackhaulParam, String>();
        this.settings.putAll(params);
    }

    private void parseChildren(final Node params) {
        NodeList children = params.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            parseSetting(children.item(i));
        }
    }

    private void parseSetting(final Node node) {
        final String nodeName = node.getNodeName();
        for (BackhaulParam param : BackhaulParam.values()) {
            // nodes without a value are skipped
            if (nodeName.equals(param.getNodeName()) && node.getFirstChild() != null) {
                settings.put(param, node.getFirstChild().getTextContent());
                return;
            }
        }
        logger.debug(TEXTS[3] + nodeName);
    }

    /**
     * @return the backhaul primary ioms ip address
     */
    public String getPrimaryIomsIpAddress() {
        return getValue(BackhaulParam.PRIMARY_IOMS_IP_ADDRESS);
    }

    /**
     * @return the backhaul primary ioms fqdn address
     */
    public String getPrimaryIomsFqdn() {
        return getValue(BackhaulParam.PRIMARY_IOMS_FQDN);
    }

    /**
     * @return the backhaul secondary ioms ip address
     */
    public String getSecondaryIomsIpAddress() {
        return getValue(BackhaulParam.SECONDARY_IOMS_IP_ADDRESS);
    }

    /**
     * @return the backhaul secondary ioms fqdn address
     */
    public String getSecondaryIomsFqdn() {
        return getValue(BackhaulParam.SECONDARY_IOMS_FQDN);
    }

    /**
     * @return the primary init seg gateway ip address
     */
    public String getPrimaryInitSegwIpAddress() {
        return getValue(BackhaulParam.PRIMARY_INITSEGW_IP_ADDRESS);
    }

    /**
     * @return the primary init ssg gateway fqdn address
     */
    public String getPrimaryInitSegwFqdn() {
        return getValue(BackhaulParam.PRIMARY_INITSEGW_FQDN);
    }

    /**
     * @return the secondary init ssg gateway address
     */
    public String getSecondaryInitSegwIpAddress() {
        return getValue(BackhaulParam.SECONDARY_INITSEGW_IP_ADDRESS);
    }

    /**
     * @return the secondary init ssg gateway fqdn address
     */
    public String getSecondaryInitSegwFqdn() {
        return getValue(BackhaulParam.SECONDARY_INITSEGW_FQDN);
    }

    /**
     * @return the primary srv seg gateway ip address
     */
    public String getPrimarySrvSegwIpAddress() {
        return getValue(BackhaulParam.PRIMARY_SRVSEGW_IP_ADDRESS);
    }

    /**
     * @return the primary srv ssg gateway fqdn address
     */
    public String getPrimarySrvSegwFqdn() {
        return getValue(BackhaulParam.PRIMARY_SRVSEGW_FQDN);
    }

    /**
     * @return the secondary srv ssg gateway address
     */
    public String getSecondarySrvSegwIpAddress() {
        return getValue(BackhaulParam.SECONDARY_SRVSEGW_IP_ADDRESS);
    }

    /**
     * @return the secondary srv ssg gateway fqdn address
     */
    public String getSecondarySrvSegwFqdn() {
        return getValue(BackhaulParam.SECONDARY_SRVSEGW_FQDN);
    }

    /**
     * @return the cmp server ip
     */
    public String getCmpServerIpAddress() {
        return getValue(BackhaulParam.CMP_SERVER_IP_ADDRESS);
    }

    /**
     * @return the cmp server fqdn address
     */
    public String getCmpServerFqdn() {
        return getValue(BackhaulParam.CMP_SERVER_FQDN);
    }

    /**
     * @return the cmp server port
     */
    public String getCmpServerPort() {
        return getValue(BackhaulParam.CMP_SERVER_PORT);
    }

    /**
     * @return the config directory on cmp server
     */
    public String getCmpDirectory() {
        return getValue(BackhaulParam.CMP_DIRECTORY);
    }

    /**
     * @return CA subject name, if present. empty string otherwise
     */
    public String getCaSubjectName() {
        return getValue(BackhaulParam.CA_SUBJECT_NAME);
    }

    /**
     * @return XML representation of this object
     */
    public String toXml() {
        StringBuilder sb = new StringBuilder();

        for (BackhaulParam param : BackhaulParam.values()) {
            sb.append("");
            sb.append(param.getNodeName());
            sb.append("");
            sb.append(getValue(param));
            sb.append(TEXTS[0]);
            sb.append(param.getNodeName());
            sb.append("");
        }
        return sb.toString();
    }

    /**
     * @return XML representation of this object
     */
    public String toXmlAlt() {
        StringBuilder sb = new StringBuilder();

        for (BackhaulParam param : BackhaulParam.values()) {
            sb.append("");
            sb.append(param.getNodeName());
            sb.append("");
            sb.append(getValue(param));
            sb.append(TEXTS[2]);
            sb.append(param.getNodeName());
            sb.append(TEXTS[1]);
        }
        return sb.toString();
    }

    private String getValue(BackhaulParam param) {
        String value = this.settings.get(param);
        if (value == null) {
            value = "";
        }
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BackhaulConfig)) {
            return false;
        }
        BackhaulConfig other = (BackhaulConfig) obj;
        return this.settings.equals(other.settings);
    }

    @Override
    public int hashCode() {
        final int prime = 541;
        int result = 1;
        result = prime * result + ((settings == null) ? 0 : settings.hashCode());
        return result;
    }

    /**
     * Decodes a stored text by XOR-ing each character with a repeating five-value key.
     */
    private static String decode(final String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 121;
                    break;
                case 1:
                    mask = 117;
                    break;
                case 2:
                    mask = 62;
                    break;
                case 3:
                    mask = 123;
                    break;
                default:
                    mask = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
